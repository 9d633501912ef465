/*
 * Moves items, fluid and energy between the block this antenna faces and the network of a linked
 * Scrying Font. On the server each antenna adds its position to TransientRegistry on load and
 * removes it on removal or chunk unload. This lets a pulling antenna find every push antenna tied
 * to the same radio. serverTick runs each antenna on its own staggered tick, resolves the radio
 * through radio(), and then either pulls or pushes. Pulling first simulates how much push antennas
 * and the network can take, extracts only that, delivers it, and returns what is left. Link, radio
 * id and filter persist in NBT, travel on the dropped item as data components, and reach clients
 * through the update tag.
 */
package com.gardatec.block;

import com.gardatec.config.GardatecConfig;
import com.gardatec.network.BoundInventory;
import com.gardatec.network.PoolAccess;
import com.gardatec.network.RadioRegistry;
import com.gardatec.network.TarNetwork;
import com.gardatec.network.TransientRegistry;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * An antenna linked to a radio (Scrying Font). In pull mode it moves items, fluid and
 * energy from the block it faces into push antennas and the radio's network; in push
 * mode it feeds the faced block from the network.
 */
public class TransientAntennaBlockEntity extends BlockEntity {

    /**
     * Dimension and position of the linked radio. radio() rewrites it when the radio carrying
     * linkId is found at another position.
     */
    @Nullable private GlobalPos link;
    /**
     * UUID of the linked radio. When set, a font with a different id at the linked spot is
     * rejected. When null, it is filled in from the first font found at the linked position.
     */
    @Nullable private UUID linkId;
    /** A one-item copy naming the item or fluid to push. Empty pushes no items or fluid. */
    private ItemStack filter = ItemStack.EMPTY;

    public TransientAntennaBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRANSIENT_ANTENNA.get(), pos, state);
    }

    @Nullable
    public GlobalPos link() {
        return link;
    }

    // ----- Registration -----

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration is server-only, so client levels never appear in TransientRegistry.all and
        // pushers() only sees server antennas.
        if (level != null && !level.isClientSide) TransientRegistry.add(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        // Removed from the registry before the superclass tears down, matching the add in onLoad.
        if (level != null && !level.isClientSide) TransientRegistry.remove(level, worldPosition);
        super.setRemoved();
    }

    public void onChunkUnloaded() {
        // An unloaded antenna drops out of the registry too, so pushers() skips it until onLoad
        // adds it back.
        if (level != null && !level.isClientSide) TransientRegistry.remove(level, worldPosition);
    }

    // ----- Filter -----

    public ItemStack filter() {
        return filter;
    }

    /** Stores a single-count copy of the stack as the filter, or clears it. */
    public void setFilter(ItemStack stack) {
        // Only the item and its components matter, because matching uses isSameItemSameComponents,
        // which ignores count. For example, a stack of 64 is stored as one.
        filter = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        setChanged();
    }

    // ----- The ends -----

    /** Resolve #link against loaded chunks (keeping it fresh), or null if the link does
     *  not point anywhere live — whether that is another dimension, nothing loaded, or a
     *  stale address. */
    @Nullable
    private ScryingFontBlockEntity radio() {
        // A link into another dimension never resolves, so antennas only work within their own
        // level.
        if (level == null || link == null || !link.dimension().equals(level.dimension())) return null;
        // The registry lookup by id comes first, so a radio that has moved is still found. The
        // stored position is used only when there is no id or the registry has no entry for it.
        BlockPos at = linkId != null ? RadioRegistry.find(level, linkId) : null;
        if (at == null) at = link.pos();
        // Checking isLoaded first means an unloaded position is never read for its block entity.
        if (!level.isLoaded(at) || !(level.getBlockEntity(at) instanceof ScryingFontBlockEntity font)) {
            return null;
        }
        // A different radio now stands where this one was expected, so the link is treated as
        // dead.
        if (linkId != null && !linkId.equals(font.radioId())) return null;
        // This refreshes a moved or id-less link. For example, a radio found by id at a new
        // position rewrites link to that position and marks the antenna for saving.
        if (!at.equals(link.pos()) || linkId == null) {
            link = GlobalPos.of(level.dimension(), at);
            linkId = font.radioId();
            setChanged();
        }
        return font;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TransientAntennaBlockEntity antenna) {
        TransientAntennaBlock.Mode mode = state.getValue(TransientAntennaBlock.MODE);
        if (mode == TransientAntennaBlock.Mode.IDLE) return;
        // Antennas are staggered by position so they don't all work on the same tick.
        if ((level.getGameTime() + pos.asLong()) % GardatecConfig.SERVER.transientInterval.get() != 0L) return;
        BlockPos target = TransientAntennaBlock.target(pos, state);
        // An unloaded target is left alone rather than having its chunk touched.
        if (!level.isLoaded(target)) return;
        // The link is resolved again on every acting tick, which also keeps it fresh.
        ScryingFontBlockEntity radio = antenna.radio();
        if (radio == null) return;
        TarNetwork net = radio.network();
        Direction side = state.getValue(TransientAntennaBlock.FACING);
        if (mode == TransientAntennaBlock.Mode.PULL) {
            // Only pulling needs the list of push antennas. A pushing antenna draws straight from
            // the network using its own filter.
            pull(level, target, side, net, antenna.pushers(level, radio, target));
        } else {
            antenna.push(level, target, side, net);
        }
    }

    /**
     * Snapshot of one push antenna: the block it feeds, the face its capabilities are queried on,
     * and its filter.
     */
    private record Pusher(BlockPos target, Direction side, ItemStack filter) {}

    /** Every loaded push antenna linked to this radio, with its target and filter,
     *  except those aimed at the block being pulled from. */
    private List<Pusher> pushers(Level level, ScryingFontBlockEntity radio, BlockPos pullTarget) {
        // The list keeps TransientRegistry.all order, so earlier entries get first pick in every
        // route method.
        List<Pusher> out = new ArrayList<>();
        GlobalPos radioPos = GlobalPos.of(level.dimension(), radio.getBlockPos());
        for (BlockPos p : TransientRegistry.all(level)) {
            if (p.equals(worldPosition) || !level.isLoaded(p)) continue;
            BlockState st = level.getBlockState(p);
            if (!(st.getBlock() instanceof TransientAntennaBlock)
                    || st.getValue(TransientAntennaBlock.MODE) != TransientAntennaBlock.Mode.PUSH
                    || !(level.getBlockEntity(p) instanceof TransientAntennaBlockEntity other)
                    || !RadioRegistry.matches(other.link, other.linkId, radioPos, radio.radioId())) {
                continue;
            }
            BlockPos t = TransientAntennaBlock.target(p, st);
            // A push antenna aimed at the pulled block is skipped, so nothing is pulled out and
            // pushed straight back into the same block.
            if (t.equals(pullTarget) || !level.isLoaded(t)) continue;
            out.add(new Pusher(t, st.getValue(TransientAntennaBlock.FACING), other.filter));
        }
        return out;
    }

    /** Routes items to the push antennas whose filter matches, returning what is left.
     *  Simulates for capacity checks. */
    private static ItemStack routeItems(Level level, List<Pusher> pushers, ItemStack stack, boolean simulate) {
        // Works on a copy, so pull() can simulate with the offered stack and then reuse it
        // unchanged.
        ItemStack rest = stack.copy();
        for (Pusher p : pushers) {
            if (rest.isEmpty()) break;
            // A push antenna with an empty filter never receives items. One with a different item
            // or different components is skipped.
            if (p.filter().isEmpty() || !ItemStack.isSameItemSameComponents(p.filter(), rest)) continue;
            BlockState st = level.getBlockState(p.target());
            IItemHandler h = itemHandler(level, p.target(), st,
                    st.hasBlockEntity() ? level.getBlockEntity(p.target()) : null, p.side());
            // The remainder from one handler carries on to the next matching push antenna.
            if (h != null) rest = ItemHandlerHelper.insertItem(h, rest, simulate);
        }
        return rest;
    }

    /**
     * Returns how much was accepted. For example, 1000 offered with push antennas filling 600 and
     * then 400 returns 1000. If the first fills only 600 and no other matches, it returns 600.
     */
    private static int routeFluid(Level level, List<Pusher> pushers, FluidStack fluid, boolean simulate) {
        int left = fluid.getAmount();
        IFluidHandler.FluidAction action = simulate
                ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
        for (Pusher p : pushers) {
            if (left <= 0) break;
            // The filter has to be an item that contains fluid, such as a filled bucket. Filters
            // holding no fluid never take part.
            FluidStack wanted = p.filter().isEmpty()
                    ? FluidStack.EMPTY : FluidUtil.getFluidContained(p.filter()).orElse(FluidStack.EMPTY);
            if (wanted.isEmpty() || !FluidStack.isSameFluidSameComponents(wanted, fluid)) continue;
            BlockState st = level.getBlockState(p.target());
            IFluidHandler h = fluidHandler(level, p.target(), st,
                    st.hasBlockEntity() ? level.getBlockEntity(p.target()) : null, p.side());
            // Each fill is offered only what is still left, so no more than the original amount
            // can be placed.
            if (h != null) left -= h.fill(fluid.copyWithAmount(left), action);
        }
        return fluid.getAmount() - left;
    }

    /**
     * Energy ignores filters: every push antenna whose target can receive energy takes part, in
     * list order. It returns the total accepted.
     */
    private static int routeEnergy(Level level, List<Pusher> pushers, int amount, boolean simulate) {
        int left = amount;
        for (Pusher p : pushers) {
            if (left <= 0) break;
            IEnergyStorage e = energyHandler(level, p.target(), p.side());
            if (e != null && e.canReceive()) left -= e.receiveEnergy(left, simulate);
        }
        return amount - left;
    }

    /** Pull mode: take items, fluid and energy out of the target, sending them to push
     *  antennas first and into the network after. Targets that are part of the network
     *  are skipped for items and fluid. */
    private static void pull(Level level, BlockPos target, Direction side, TarNetwork net,
                             List<Pusher> pushers) {
        BlockState state = level.getBlockState(target);
        BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(target) : null;
        // A target that is itself a member of the network is not drained of items, so the network
        // never pulls from itself.
        boolean pooled = net.find(target) != null;

        IItemHandler items = itemHandler(level, target, state, be, side);
        if (items != null && !pooled) {
            // From a machine only finished output slots are drained.
            BoundInventory probe = BoundInventory.probe(level, target, state, side, false, PoolAccess.COMMUNE);
            // The machine check comes from a BoundInventory probe of the target. For any other
            // kind of inventory, every slot is drained.
            boolean machine = probe != null && probe.kind() == BoundInventory.Kind.MACHINE;
            // One item budget is shared across all slots on each acting tick.
            int budget = GardatecConfig.SERVER.transientItemsPerOp.get();
            for (int slot = 0; slot < items.getSlots() && budget > 0; slot++) {
                if (machine && !BoundInventory.isFinishedOutput(items, slot)) continue;
                // This is a simulated extract, used only to learn how much the slot could give.
                ItemStack offered = items.extractItem(slot, budget, true);
                // Push antennas get first pick, the network takes the rest; only as much
                // as fits somewhere is extracted.
                int direct = offered.isEmpty() ? 0
                        : offered.getCount() - routeItems(level, pushers, offered, true).getCount();
                int room = direct + (offered.isEmpty() ? 0
                        : net.fitCount(offered.copyWithCount(offered.getCount() - direct)));
                if (room <= 0) continue;
                ItemStack taken = items.extractItem(slot, Math.min(room, offered.getCount()), false);
                if (taken.isEmpty()) continue;
                // The budget is charged with what was actually extracted, which can be less than
                // room.
                budget -= taken.getCount();
                ItemStack rest = routeItems(level, pushers, taken, false);
                rest = rest.isEmpty() ? rest : net.insert(rest);
                // Leftovers try to go back into the slot they came from before being dropped.
                if (!rest.isEmpty()) rest = items.insertItem(slot, rest, false);
                if (!rest.isEmpty()) Block.popResource(level, target.relative(side), rest); // nothing wanted it
            }
        }

        IFluidHandler fluids = fluidHandler(level, target, state, be, side);
        // Tanks that belong to the network are not drained into it.
        if (fluids != null && !net.tanksAt(target)) {
            int budget = GardatecConfig.SERVER.transientFluidPerOp.get();
            for (int t = 0; t < fluids.getTanks() && budget > 0; t++) {
                FluidStack inTank = fluids.getFluidInTank(t);
                if (inTank.isEmpty()) continue;
                // Draining by fluid stack uses this tank's fluid type capped at the remaining
                // budget. The handler decides which of its tanks supply that fluid.
                FluidStack offered = fluids.drain(inTank.copyWithAmount(budget), IFluidHandler.FluidAction.SIMULATE);
                int direct = offered.isEmpty() ? 0 : routeFluid(level, pushers, offered, true);
                int room = offered.isEmpty() ? 0 : direct +
                        (offered.getAmount() > direct
                                ? net.insertFluid(offered.copyWithAmount(offered.getAmount() - direct), true) : 0);
                if (room <= 0) continue;
                // Only room is drained for real, so the later delivery should normally absorb it
                // all.
                FluidStack taken = fluids.drain(inTank.copyWithAmount(room), IFluidHandler.FluidAction.EXECUTE);
                if (taken.isEmpty()) continue;
                budget -= taken.getAmount();
                int in = routeFluid(level, pushers, taken, false);
                // The network receives only what push antennas did not take.
                if (in < taken.getAmount()) in += net.insertFluid(taken.copyWithAmount(taken.getAmount() - in), false);
                if (in < taken.getAmount()) {
                    // Put back what neither took.
                    fluids.fill(taken.copyWithAmount(taken.getAmount() - in), IFluidHandler.FluidAction.EXECUTE);
                }
            }
        }

        IEnergyStorage energy = energyHandler(level, target, side);
        // energyHandler returns null for a Scrying Font, so this never drains a radio.
        if (energy != null && energy.canExtract()) {
            IEnergyStorage bank = net.energy();
            int offered = energy.extractEnergy(GardatecConfig.SERVER.transientFePerOp.get(), true);
            // The energy math follows the items and fluid: simulate push antennas, add what the
            // bank can take of the rest, then extract just that.
            int direct = offered > 0 ? routeEnergy(level, pushers, offered, true) : 0;
            int room = offered > 0 ? direct + bank.receiveEnergy(offered - direct, true) : 0;
            if (room > 0) {
                int taken = energy.extractEnergy(room, false);
                int in = routeEnergy(level, pushers, taken, false);
                in += bank.receiveEnergy(taken - in, false);
                if (in < taken) energy.receiveEnergy(taken - in, false); // give the margin back
            }
        }
    }

    /** Push mode: fill the target with the filtered kind from the network, and feed it energy. */
    private void push(Level level, BlockPos target, Direction side, TarNetwork net) {
        BlockState state = level.getBlockState(target);
        BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(target) : null;

        // The filter decides what is pushed. An empty filter moves no items or fluid. A filter
        // that contains fluid pushes that fluid, and any other filter pushes copies of the item.
        if (!filter.isEmpty()) {
            FluidStack fluid = FluidUtil.getFluidContained(filter).orElse(FluidStack.EMPTY);
            if (!fluid.isEmpty()) {
                pushFluid(level, target, state, be, side, net, fluid);
            } else {
                pushItems(level, target, state, be, side, net);
            }
        }

        IEnergyStorage energy = energyHandler(level, target, side);
        // Energy is pushed whatever the filter, limited first by what the target would accept of
        // the per-operation amount.
        if (energy != null && energy.canReceive()) {
            IEnergyStorage bank = net.energy();
            int wanted = energy.receiveEnergy(GardatecConfig.SERVER.transientFePerOp.get(), true);
            int got = wanted > 0 ? bank.extractEnergy(wanted, false) : 0;
            if (got > 0) {
                int in = energy.receiveEnergy(got, false);
                // Energy the target refused after extraction is returned to the bank.
                if (in < got) bank.receiveEnergy(got - in, false);
            }
        }
    }

    private void pushItems(Level level, BlockPos target, BlockState state, @Nullable BlockEntity be,
                           Direction side, TarNetwork net) {
        IItemHandler items = itemHandler(level, target, state, be, side);
        // Targets that are network members are not filled from the network.
        if (items == null || net.find(target) != null) return;
        // For example, with a per-operation amount of 64 and a filter item that stacks to 16, at
        // most 16 are sent.
        int want = Math.min(GardatecConfig.SERVER.transientItemsPerOp.get(), filter.getMaxStackSize());
        ItemStack rest = ItemHandlerHelper.insertItem(items, filter.copyWithCount(want), true);
        // For example, if 16 are wanted and the simulated insert leaves 10, only 6 are requested
        // from the network.
        int fits = want - rest.getCount();
        if (fits <= 0) return;
        // The network may hand back fewer than requested, or nothing.
        ItemStack got = net.extract(filter, fits);
        if (got.isEmpty()) return;
        ItemStack left = ItemHandlerHelper.insertItem(items, got, false);
        if (!left.isEmpty()) {
            // Items the target refused go back to the network first, and are dropped only if the
            // network also refuses them.
            left = net.insert(left);
            if (!left.isEmpty()) Block.popResource(level, target.relative(side), left); // target didn't take it all
        }
    }

    private static void pushFluid(Level level, BlockPos target, BlockState state, @Nullable BlockEntity be,
                                  Direction side, TarNetwork net, FluidStack fluid) {
        // Tanks that are part of the network are skipped.
        IFluidHandler fluids = fluidHandler(level, target, state, be, side);
        if (fluids == null || net.tanksAt(target)) return;
        // This simulated fill caps the request at what the target would accept of the
        // per-operation amount.
        int want = fluids.fill(fluid.copyWithAmount(GardatecConfig.SERVER.transientFluidPerOp.get()),
                IFluidHandler.FluidAction.SIMULATE);
        int got = want > 0 ? net.drainFluid(fluid, want, false) : 0;
        if (got > 0) {
            int in = fluids.fill(fluid.copyWithAmount(got), IFluidHandler.FluidAction.EXECUTE);
            // Fluid the target did not accept for real is inserted back into the network.
            if (in < got) net.insertFluid(fluid.copyWithAmount(got - in), false);
        }
    }

    // ----- Capability plumbing -----

    @Nullable
    private static IItemHandler itemHandler(Level level, BlockPos pos, BlockState state,
                                            @Nullable BlockEntity be, Direction side) {
        IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, side);
        // The unsided capability is tried when the faced side exposes none, so blocks offering a
        // handler only without a side still work.
        return h != null ? h : level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, null);
    }

    @Nullable
    private static IFluidHandler fluidHandler(Level level, BlockPos pos, BlockState state,
                                              @Nullable BlockEntity be, Direction side) {
        IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, state, be, side);
        return h != null ? h : level.getCapability(Capabilities.FluidHandler.BLOCK, pos, state, be, null);
    }

    /** Energy storage at the position, falling back to the unsided one. A Scrying Font
     *  never counts, so the network's own energy isn't moved through antennas. */
    @Nullable
    private static IEnergyStorage energyHandler(Level level, BlockPos pos, Direction side) {
        if (level.getBlockEntity(pos) instanceof ScryingFontBlockEntity) return null;
        IEnergyStorage h = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, side);
        // The sided lookup falls back to unsided, as in itemHandler and fluidHandler, but here it
        // resolves the block entity itself.
        return h != null ? h : level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
    }

    // ----- Persistence -----

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        GlobalPos fromItem = input.get(ModDataComponents.RADIO_LINK.get());
        // The radio id is read only together with a link. If the item carries a link without an
        // id, linkId stays null until radio() fills it.
        if (fromItem != null) { // placed from an item that carries a link
            link = fromItem;
            linkId = input.get(ModDataComponents.RADIO_ID.get());
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Components are set only when a link exists, and the id is set only alongside it.
        if (link != null) {
            components.set(ModDataComponents.RADIO_LINK.get(), link);
            if (linkId != null) components.set(ModDataComponents.RADIO_ID.get(), linkId);
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Keeps the dropped item's saved tag from holding the link twice, once as NBT and once as
        // components. The filter stays in the tag.
        tag.remove("link");
        tag.remove("link_id");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (link != null) {
            CompoundTag l = new CompoundTag();
            // The dimension is stored as its resource-location string and the position as a packed
            // long. loadAdditional reverses both steps.
            l.putString("dimension", link.dimension().location().toString());
            l.putLong("pos", link.pos().asLong());
            tag.put("link", l);
            if (linkId != null) tag.putUUID("link_id", linkId);
        }
        // An empty filter writes nothing, and loading then restores it as EMPTY.
        if (!filter.isEmpty()) tag.put("filter", filter.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The link is cleared first, so a tag without one, or with an unparseable dimension,
        // leaves no old link behind. linkId is read independently of link.
        link = null;
        linkId = tag.hasUUID("link_id") ? tag.getUUID("link_id") : null;
        if (tag.contains("link", Tag.TAG_COMPOUND)) {
            CompoundTag l = tag.getCompound("link");
            ResourceLocation dim = ResourceLocation.tryParse(l.getString("dimension"));
            if (dim != null) {
                link = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim),
                        BlockPos.of(l.getLong("pos")));
            }
        }
        // A filter that fails to parse loads as empty, which stops item and fluid pushing.
        filter = tag.contains("filter", Tag.TAG_COMPOUND)
                ? ItemStack.parse(registries, tag.getCompound("filter")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client receives the full saved data, including link and filter.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag when a block update is sent.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
