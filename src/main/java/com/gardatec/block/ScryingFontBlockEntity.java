package com.gardatec.block;

import com.gardatec.config.GardatecConfig;
import com.gardatec.contract.ContractData;
import com.gardatec.contract.ContractJob;
import com.gardatec.contract.CraftOrder;
import com.gardatec.contract.CraftPlanner;
import com.gardatec.contract.CraftingContracts;
import com.gardatec.contract.StandingOrder;
import com.gardatec.network.BoundInventory;
import com.gardatec.network.FluidKey;
import com.gardatec.network.ItemKey;
import com.gardatec.network.MachineLoader;
import com.gardatec.network.RadioRegistry;
import com.gardatec.network.TarNetwork;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.spirit.Spirit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Controller of a Tar network: it caches the network scan, runs queued contract jobs and crafting
 * orders across the machines bound by Reliquaries, drains finished outputs back into the pool,
 * keeps standing orders buffered, and holds the font's Spirit and battery.
 */
public class ScryingFontBlockEntity extends BlockEntity {

    // How often the network is worked, and how much per pass, read from the server config.
    private static int idleInterval() { return GardatecConfig.SERVER.idleInterval.get(); }
    private static int jobInterval() { return GardatecConfig.SERVER.jobInterval.get(); }
    private static int opsPerPass() { return GardatecConfig.SERVER.opsPerPass.get(); }

    /** Queue bounds. */
    public static int maxJobs() { return GardatecConfig.SERVER.maxJobs.get(); }
    public static int maxOps() { return GardatecConfig.SERVER.maxOpsPerJob.get(); }

    /** Operations a standing order tries to keep buffered in each machine. */
    private static int standingBufferOps() { return GardatecConfig.SERVER.standingBufferOps.get(); }

    private final List<ContractJob> jobs = new ArrayList<>();
    private int nextJobId = 1;
    private final List<CraftOrder> orders = new ArrayList<>();
    private int nextOrderId = 1;
    private int roundRobin;

    /** Output counts at the last snapshot, so pushes that bypass the font get credited. */
    private final Map<ItemKey, Long> lastOutputCounts = new HashMap<>();
    /** Fluid amounts at the last snapshot, for fluid contracts that land in tanks. */
    private final Map<FluidKey, Long> lastFluidCounts = new HashMap<>();

    private TarNetwork cachedNetwork;
    private long cachedNetworkAt = Long.MIN_VALUE;

    /** This font's Spirit: earned by burning offerings, spent working contracts. */
    private int spirit;
    /** Burn the pool's offerings to feed this font. On by default; off, only offerings fed in by
     *  hand count. */
    private boolean burnFromPool = true;
    /** Last comparator level pushed out, so neighbour updates fire only when the level changes. */
    private int lastSignal = -1;
    /** Client mirror of the font's hunger, received through the update tag. */
    private boolean hungry;

    /** This font's battery charge, topped up from the network through {@link #refillBattery}. */
    private int energy;

    /** This font's Spirit total. */
    public int spirit() { return spirit; }

    /** The battery's capacity. */
    public static int batteryCapacity() { return GardatecConfig.SERVER.batteryCapacity.get(); }

    /** Current battery charge. */
    public int energy() { return Math.min(energy, batteryCapacity()); }

    /** Accept up to {@code amount} into the battery. Returns how much was accepted. */
    public int receiveBattery(int amount, boolean simulate) {
        // energy() clamps the stored charge to the current capacity. After capacity is lowered,
        // writing energy() + accept also brings the field down to the cap.
        int accept = Math.max(0, Math.min(amount, batteryCapacity() - energy()));
        if (!simulate && accept > 0) {
            energy = energy() + accept;
            setChanged();
        }
        return accept;
    }

    /** Give up to {@code amount} from the battery. Returns how much was taken. */
    public int extractBattery(int amount, boolean simulate) {
        int give = Math.max(0, Math.min(amount, energy()));
        if (!simulate && give > 0) {
            energy = energy() - give;
            setChanged();
        }
        return give;
    }

    /** The font's battery as an energy storage. */
    public IEnergyStorage battery() {
        return new IEnergyStorage() {
            @Override public int receiveEnergy(int toReceive, boolean simulate) {
                return receiveBattery(toReceive, simulate);
            }
            @Override public int extractEnergy(int toExtract, boolean simulate) {
                return extractBattery(toExtract, simulate);
            }
            @Override public int getEnergyStored() { return energy(); }
            @Override public int getMaxEnergyStored() { return batteryCapacity(); }
            @Override public boolean canExtract() { return true; }
            @Override public boolean canReceive() { return true; }
        };
    }

    /** Refill the battery bank through the network. */
    private void refillBattery(TarNetwork net) {
        net.refillBank();
    }

    /** True when burning the pool's offerings feeds this font (the default). */
    public boolean burnFromPool() { return burnFromPool; }

    /** Flip {@link #burnFromPool}. */
    public void toggleBurnFromPool() {
        burnFromPool = !burnFromPool;
        setChanged();
    }

    /** Starved: Spirit costs are on and the font has none left. On the client this reads the state
     *  the server sent rather than the live field. */
    public boolean hungry() {
        return level != null && level.isClientSide ? hungry : Spirit.costs() && spirit <= 0;
    }

    /** True when {@code cost} can be paid here: costs off, a free charge, or enough on hand. */
    public boolean canPay(int cost) {
        return cost <= 0 || !Spirit.costs() || spirit >= cost;
    }

    /** Deduct {@code cost} Spirit. Returns false without changing anything when the font cannot
     *  afford it. */
    public boolean pay(int cost) {
        if (cost <= 0 || !Spirit.costs()) return true;
        if (spirit < cost) return false;
        spirit -= cost;
        spiritChanged();
        return true;
    }

    /** How many of {@code stack} this font would feed in, capped by its capacity, except that an
     *  empty font always takes at least one. */
    public int feed(ItemStack stack, boolean simulate) {
        int per = Spirit.value(stack);
        if (per <= 0) return 0;
        int room = Spirit.capacity() - spirit;
        int n = Math.min(stack.getCount(), Math.max(0, room / per));
        if (n == 0 && spirit == 0) n = Math.min(1, stack.getCount());
        if (n > 0 && !simulate) {
            // Long arithmetic keeps count times value from overflowing. An empty font may
            // overshoot: with capacity 1000, value 1500 and spirit 0, one offering is taken and
            // spirit stops at 1000.
            spirit = (int) Math.min(Spirit.capacity(), spirit + (long) n * per);
            spiritChanged();
        }
        return n;
    }

    /** Credit raw Spirit, capped at capacity. */
    public void addSpirit(int amount) {
        if (amount <= 0) return;
        spirit = (int) Math.min(Spirit.capacity(), (long) spirit + amount);
        spiritChanged();
    }

    /** After spirit changes: persist it, update neighbours when the comparator level changes, and
     *  send a block update when hunger flips. Server only. */
    private void spiritChanged() {
        setChanged();
        // The hunger field doubles on the server as the last value sent, so a block update goes
        // out only on a change.
        if (level == null || level.isClientSide) return;
        int signal = comparatorSignal();
        // lastSignal starts at -1, so the first change after load always notifies neighbours.
        if (signal != lastSignal) {
            lastSignal = signal;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
        boolean nowHungry = hungry();
        if (nowHungry != hungry) {
            hungry = nowHungry;
            // Push the new hunger to the client so the block redraws.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** The comparator level from spirit fill: 0 when empty, otherwise 1 up to 15. */
    public int comparatorSignal() {
        int cap = Spirit.capacity();
        // Any nonzero fill reads at least 1. With capacity 1000, spirit 10 rounds to 0 but reports
        // 1, and a full font reports 15.
        return spirit <= 0 ? 0 : Math.max(1, Math.min(15, Math.round(15.0f * spirit / cap)));
    }

    /** Burn stocked offerings into Spirit while the font is below half full: at most eight per pass,
     *  and never past capacity unless the font is empty. */
    private void burnOfferings(TarNetwork net) {
        if (!burnFromPool || !Spirit.costs()) return;
        int cap = Spirit.capacity();
        if (spirit >= cap / 2) return;
        int burned = 0;
        for (var e : net.countContents().entrySet()) {
            int per = Spirit.value(e.getKey().proto());
            if (per <= 0) continue;
            // An offering is burned only if it fits under capacity, or the font is empty. For
            // example, cap 1000, spirit 450, value 100: one is burned, reaching 550, then burning
            // stops at half.
            while (burned < 8 && spirit < cap / 2 && (spirit + per <= cap || spirit == 0)) {
                var got = net.extract(e.getKey().proto(), 1);
                if (got.isEmpty()) break;
                spirit = Math.min(cap, spirit + per);
                burned++;
            }
            if (burned >= 8 || spirit >= cap / 2) break;
        }
        if (burned > 0) spiritChanged();
    }

    public ScryingFontBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCRYING_FONT.get(), pos, state);
    }

    /** This font's identity in the radio directory. Generated on first use and persisted. */
    @Nullable
    private UUID radioId;

    public UUID radioId() {
        if (radioId == null) {
            radioId = UUID.randomUUID();
            setChanged();
        }
        return radioId;
    }

    /** Register with the directory; when the id is already taken, take a fresh one. */
    private void register() {
        if (level == null || level.isClientSide) return;
        if (!RadioRegistry.add(level, radioId(), worldPosition)) {
            radioId = UUID.randomUUID();
            setChanged();
            // The result of the retry is not checked.
            RadioRegistry.add(level, radioId, worldPosition);
        }
    }

    private void unregister() {
        if (level != null && !level.isClientSide && radioId != null) {
            RadioRegistry.remove(level, radioId, worldPosition);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        register();
    }

    @Override
    public void setRemoved() {
        unregister();
        super.setRemoved();
    }

    /** Leave the directory when the chunk unloads. */
    public void onChunkUnloaded() {
        unregister();
    }

    // ---------- Components: Spirit, energy and the radio id travel with the item ----------

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        Integer placed = input.get(ModDataComponents.SPIRIT.get());
        if (placed != null) {
            spirit = Math.max(0, placed);
        }
        Integer placedEnergy = input.get(ModDataComponents.ENERGY.get());
        if (placedEnergy != null) {
            energy = Math.max(0, placedEnergy);
        }
        // An id carried by the item replaces the local one; re-register under the new id.
        UUID placedId = input.get(ModDataComponents.RADIO_ID.get());
        // The old id is unregistered before it is replaced. While level is still null this is a
        // no-op, and onLoad registers later.
        if (placedId != null && !placedId.equals(radioId)) {
            unregister();
            radioId = placedId;
            register();
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Stamp the id into the item so breaking and re-placing carries the same identity.
        components.set(ModDataComponents.RADIO_ID.get(), radioId());
        // Zero values are left out of the item; placing it then leaves the fresh entity's fields
        // at 0.
        if (spirit > 0) {
            components.set(ModDataComponents.SPIRIT.get(), spirit);
        }
        if (energy > 0) {
            components.set(ModDataComponents.ENERGY.get(), energy);
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These values travel as data components, so they stay out of the item's block entity tag.
        tag.remove("radio_id");
        tag.remove("spirit");
        tag.remove("energy");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the hunger bit goes to the client.
        CompoundTag tag = new CompoundTag();
        // On the server the field records the value sent, so spiritChanged pushes the next flip.
        hungry = hungry();
        tag.putBoolean("hungry", hungry);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The Font's view of the network, scanned at most once per server tick. */
    public TarNetwork network() {
        if (level == null || level.isClientSide) return TarNetwork.EMPTY;
        long now = level.getGameTime();
        // The cache is keyed on game time, so every caller in one tick shares a single scan.
        if (cachedNetwork == null || cachedNetworkAt != now) {
            cachedNetwork = TarNetwork.scan(level, worldPosition);
            cachedNetworkAt = now;
        }
        return cachedNetwork;
    }

    /** Forget the cached network. */
    public void invalidateNetwork() {
        cachedNetwork = null;
    }

    public List<ContractJob> jobs() {
        return Collections.unmodifiableList(jobs);
    }

    public ContractJob addJob(ContractData contract, int ops) {
        ContractJob job = new ContractJob(nextJobId++, contract, ops);
        jobs.add(job);
        setChanged();
        return job;
    }

    public void cancelJob(int id) {
        // Order work belongs to its order: cancel the whole order, which releases its claims.
        for (ContractJob j : jobs) {
            // Order id 0 marks a job that belongs to no order.
            if (j.id() == id && j.orderId() != 0) {
                cancelOrder(j.orderId(), null);
                return;
            }
        }
        if (jobs.removeIf(j -> j.id() == id)) setChanged();
    }

    public void cancelAllJobs() {
        // Iterates a copy, since cancelOrder removes from orders and drops the order's jobs.
        for (var o : List.copyOf(orders)) cancelOrder(o.id(), null);
        if (!jobs.isEmpty()) {
            jobs.clear();
            lastOutputCounts.clear();
            lastFluidCounts.clear();
            setChanged();
        }
    }

    // ---------- Orders ----------

    /** Work in use: one per order plus one per job that belongs to no order. */
    public int workInUse() {
        int n = orders.size();
        for (ContractJob j : jobs) if (j.orderId() == 0) n++;
        return n;
    }

    /** Orders outstanding. */
    public List<CraftOrder> orders() {
        return Collections.unmodifiableList(orders);
    }

    public boolean hasOrder(int id) {
        return order(id) != null;
    }

    /** Release every order's shade (back into the network when there is one) and drop all orders
     *  and their jobs. */
    public void releaseAllShades() {
        TarNetwork net = network();
        for (var o : List.copyOf(orders)) {
            ShadeBlockEntity shade = shadeFor(o);
            // With no network the shade is released with null.
            if (shade != null) shade.release(net.isEmpty() ? null : net);
        }
        orders.clear();
        jobs.removeIf(j -> j.orderId() != 0);
        setChanged();
    }

    /** Claim a plan's items and fluids from the network into the shade and queue its steps as the
     *  order's jobs. When the network falls short, the claims are released and nothing is queued. */
    public boolean startOrder(@Nullable UUID requester, ShadeBlockEntity shade, CraftPlanner.Plan plan, TarNetwork net) {
        // The id is taken even if the order then fails, and the shade is claimed first so
        // everything held is filed under it.
        int id = nextOrderId++;
        shade.claim(id);
        boolean shortOf = false;
        for (Map.Entry<ItemKey, Long> e : plan.claimItems().entrySet()) {
            ItemStack proto = e.getKey().proto();
            long need = e.getValue();
            while (need > 0) {
                // Items are taken in stack-sized chunks. The max(1, …) keeps a zero max stack size
                // from asking for nothing and looping forever.
                ItemStack got = net.extract(proto, (int) Math.min(need, Math.max(1, proto.getMaxStackSize())));
                if (got.isEmpty()) break;
                shade.hold(got);
                need -= got.getCount();
            }
            // A shortfall of one kind does not stop the others; all claims are made, then released
            // together if any fell short.
            shortOf |= need > 0;
        }
        for (Map.Entry<FluidKey, Long> e : plan.claimFluids().entrySet()) {
            int want = (int) Math.min(Integer.MAX_VALUE, e.getValue());
            int got = net.drainFluid(e.getKey().proto(), want, false);
            shade.holdFluid(e.getKey().proto().copyWithAmount(got));
            shortOf |= got < want;
        }
        if (shortOf) {
            shade.release(net);
            return false;
        }
        List<CraftPlanner.Step> steps = plan.steps();
        for (int i = 0; i < steps.size(); i++) {
            // Each step runs 1 to maxOps() operations. The flag passed is true for every step but
            // the last.
            addJob(steps.get(i).contract(), Math.max(1, Math.min(steps.get(i).ops(), maxOps())))
                    .forOrder(id, i < steps.size() - 1);
        }
        orders.add(new CraftOrder(id, shade.getBlockPos(), requester,
                plan.root().isFluid() ? ItemStack.EMPTY : plan.root().item.copyWithCount(1),
                plan.root().isFluid() ? plan.root().fluid.copyWithAmount(1) : FluidStack.EMPTY,
                plan.root().needed));
        setChanged();
        return true;
    }

    /** Drop an order and its jobs, and release its shade back into the network. */
    public void cancelOrder(int orderId, @Nullable ShadeBlockEntity known) {
        jobs.removeIf(j -> j.orderId() == orderId);
        CraftOrder order = order(orderId);
        if (order != null) orders.remove(order);
        ShadeBlockEntity shade = known != null ? known : order != null ? shadeFor(order) : null;
        // A shade now claimed by another order is left alone.
        if (shade != null && shade.orderId() == orderId) shade.release(network());
        setChanged();
    }

    @Nullable
    private CraftOrder order(int id) {
        for (CraftOrder o : orders) {
            if (o.id() == id) return o;
        }
        return null;
    }

    /** The order's shade, when it is loaded and still claimed by this order. */
    @Nullable
    private ShadeBlockEntity shadeFor(CraftOrder order) {
        if (level == null || !level.isLoaded(order.shadePos())) return null;
        return level.getBlockEntity(order.shadePos()) instanceof ShadeBlockEntity s && s.orderId() == order.id()
                ? s : null;
    }

    @Nullable
    private ShadeBlockEntity shadeFor(int orderId) {
        CraftOrder o = order(orderId);
        return o == null ? null : shadeFor(o);
    }

    /** Drop orders whose shade is loaded but gone or claimed by something else, with their jobs. */
    private void dropOrphanedOrders() {
        for (CraftOrder o : List.copyOf(orders)) {
            // Orders whose shade is unloaded are kept. Only a loaded position with no shade, or a
            // shade claimed otherwise, drops the order; nothing is released.
            if (level.isLoaded(o.shadePos()) && shadeFor(o) == null) {
                jobs.removeIf(j -> j.orderId() == o.id());
                orders.remove(o);
                setChanged();
            }
        }
    }

    /** Complete orders with no jobs left: release the shade into the network and tell the
     *  requester. Returns whether any order was removed. */
    private boolean finishOrders(TarNetwork net) {
        boolean changed = false;
        for (CraftOrder o : List.copyOf(orders)) {
            boolean running = false;
            for (ContractJob j : jobs) {
                if (j.orderId() == o.id()) {
                    running = true;
                    break;
                }
            }
            if (running) continue;
            ShadeBlockEntity shade = shadeFor(o);
            // An unloaded shade leaves the order waiting until it loads; a loaded but missing
            // shade just drops the order.
            if (shade == null && level.isLoaded(o.shadePos())) {
                orders.remove(o);
                changed = true;
                continue;
            }
            if (shade == null) continue;
            shade.release(net);
            orders.remove(o);
            changed = true;
            if (o.requester() != null && level.getServer() != null) {
                ServerPlayer who = level.getServer().getPlayerList().getPlayer(o.requester());
                if (who != null) {
                    who.sendSystemMessage((o.fluid().isEmpty()
                            ? Component.translatable("message.gardatec.order.done", o.amount(), o.name())
                            : Component.translatable("message.gardatec.order.done_fluid",
                                    String.format(Locale.ROOT, "%,d", o.amount()), o.name()))
                            .withStyle(ChatFormatting.DARK_AQUA));
                }
            }
        }
        return changed;
    }

    /** Move finished outputs of every live machine into the pool, fluid outputs included. */
    private void drainOutputs(TarNetwork net) {
        Set<ItemKey> noRoom = new HashSet<>();
        for (BoundInventory machine : net.machines()) {
            if (!machine.alive()) continue;
            drainFluidOutputs(net, machine);

            MachineGoods goods = machineGoods(machine);
            var made = goods.products();
            for (BoundInventory.SlotRef ref : machine.slots()) {
                ItemStack held = ref.stack();
                // Never sweep an input away from its own machine.
                if (!held.isEmpty() && goods.inputs().contains(ItemKey.of(held))) continue;
                // Drain finished-output slots, and any other slot that holds one of the machine's products.
                boolean reserved = BoundInventory.isFinishedOutput(ref.handler(), ref.slot());
                boolean product = !made.isEmpty() && !held.isEmpty() && made.contains(ItemKey.of(held));
                if (!reserved && !product) continue;
                ItemStack preview = ref.handler().extractItem(
                        ref.slot(), 64, true);
                if (preview.isEmpty()) continue;
                ItemKey key = ItemKey.of(preview);
                // One failed fit per kind is enough for the whole pass.
                int room = noRoom.contains(key) ? 0 : net.fitCount(preview);
                if (room <= 0) { noRoom.add(key); continue; }
                ItemStack grabbed =
                        ref.handler().extractItem(ref.slot(), room, false);
                if (grabbed.isEmpty()) continue;
                ItemStack rest = net.insert(grabbed);
                // Whatever the pool refuses goes back into the slot it came from. Only what
                // neither takes is dropped above the machine.
                if (!rest.isEmpty()) rest = ref.handler().insertItem(ref.slot(), rest, false);
                if (!rest.isEmpty()) {
                    // Neither the pool nor the slot took it: drop it at the machine.
                    Block.popResource(level, machine.pos().above(), rest);
                }
            }
        }
    }

    /** What a machine's contracts produce and what they consume. */
    private record MachineGoods(Set<ItemKey> products, Set<ItemKey> inputs) {}

    /** The kinds this machine's contracts produce and consume, with kinds listed as both left out
     *  of each set. A machine without a Reliquary has neither. */
    private MachineGoods machineGoods(BoundInventory machine) {
        if (ReliquaryBlock.reliquaryFor(level, machine.pos())
                instanceof ReliquaryBlockEntity r) {
            Set<ItemKey> outs = new HashSet<>();
            Set<ItemKey> ins = new HashSet<>();
            for (ContractData c : r.contractSlots()) {
                if (c == null) continue;
                for (ItemStack o : c.outputs()) outs.add(ItemKey.of(o));
                for (List<ItemStack> alts : c.inputs())
                    for (ItemStack i : alts) ins.add(ItemKey.of(i));
            }
            // Kinds listed both as a product and as an input go into neither set. If one contract
            // makes X and another consumes X, X is not protected as an input and is drained only
            // from finished-output slots.
            Set<ItemKey> onlyIn = new HashSet<>(ins);
            onlyIn.removeAll(outs);
            outs.removeAll(ins);
            return new MachineGoods(outs, onlyIn);
        }
        return new MachineGoods(Set.of(), Set.of());
    }

    /** Move a machine's fluid outputs into the network's tanks. Stations are skipped, and fluids
     *  that are also contract inputs stay in the machine. */
    private void drainFluidOutputs(TarNetwork net, BoundInventory machine) {
        if (net.tanks().isEmpty() || machine.isStation()) return;
        if (!(ReliquaryBlock.reliquaryFor(level, machine.pos())
                instanceof ReliquaryBlockEntity r)) return;
        Set<FluidKey> outs = new LinkedHashSet<>();
        Set<FluidKey> ins = new HashSet<>();
        for (ContractData c : r.contractSlots()) {
            if (c == null) continue;
            for (FluidStack f : c.fluidOutputs()) outs.add(FluidKey.of(f));
            for (FluidStack f : c.fluidInputs()) ins.add(FluidKey.of(f));
        }
        outs.removeAll(ins);
        if (outs.isEmpty()) return;
        IFluidHandler tanks = level.getCapability(Capabilities.FluidHandler.BLOCK, machine.pos(), null);
        if (tanks == null) return;
        for (var key : outs) {
            // Simulating a drain of Integer.MAX_VALUE shows how much of this fluid the machine
            // holds, without moving any.
            var preview = tanks.drain(key.proto().copyWithAmount(Integer.MAX_VALUE),
                    IFluidHandler.FluidAction.SIMULATE);
            if (preview.isEmpty()) continue;
            int room = net.insertFluid(preview, true); // probe capacity without inserting
            if (room <= 0) continue;
            var grabbed = tanks.drain(key.proto().copyWithAmount(room), IFluidHandler.FluidAction.EXECUTE);
            if (grabbed.isEmpty()) continue;
            // Put back whatever the pool did not take.
            int in = net.insertFluid(grabbed, false);
            // The drain has already happened, so any part the network refused is filled back into
            // the machine.
            if (in < grabbed.getAmount()) {
                tanks.fill(grabbed.copyWithAmount(grabbed.getAmount() - in), IFluidHandler.FluidAction.EXECUTE);
            }
        }
    }

    /** Credit queued jobs with what their tracked output gained in the pool since the last
     *  snapshot. */
    private void creditPoolGains(TarNetwork net) {
        var counts = net.countContents();
        var fluidCounts = net.countFluids();
        for (ContractJob job : List.copyOf(jobs)) {
            if (job.contract().tracksFluid()) {
                var key = FluidKey.of(job.contract().trackedFluid());
                Long before = lastFluidCounts.get(key);
                // A job queued since the last snapshot has no baseline, so the fluid's whole stock
                // is not mistaken for fresh output.
                if (before == null) continue;               // no baseline yet
                long gain = fluidCounts.getOrDefault(key, 0L) - before;
                if (gain > 0) {
                    creditFluid(net, key, gain);
                    // Advancing the baseline to the current amount means a second fluid job on the
                    // same key sees zero gain and cannot credit it again; creditFluid() has
                    // already spread it.
                    lastFluidCounts.put(key, before + gain);
                }
                continue;
            }
            ItemKey key = ItemKey.of(job.contract().primaryOutput());
            Long before = lastOutputCounts.get(key);
            // Without a baseline the job's whole stock would count as output, so this job waits
            // one pass.
            if (before == null) continue;                   // no baseline yet
            long gain = counts.getOrDefault(key, 0L) - before;
            if (gain <= 0) continue;
            credit(net, key.proto(), gain);
            // Advancing the baseline by the gain brings it up to the current count. A later job
            // tracking the same kind then sees no gain, so one increase is never credited twice;
            // credit() already spreads it across every matching job.
            lastOutputCounts.put(key, before + gain);
        }
    }

    /** Record current outputs of every queued job as the baseline for the next gain test. */
    private void snapshotOutputs(TarNetwork net) {
        var counts = net.countContents();
        var fluidCounts = net.countFluids();
        lastOutputCounts.clear();
        lastFluidCounts.clear();
        for (ContractJob job : jobs) {
            if (job.contract().tracksFluid()) {
                var key = FluidKey.of(job.contract().trackedFluid());
                lastFluidCounts.put(key, fluidCounts.getOrDefault(key, 0L));
            } else {
                ItemKey key = ItemKey.of(job.contract().primaryOutput());
                lastOutputCounts.put(key, counts.getOrDefault(key, 0L));
            }
        }
    }

    /** Distribute fluid credit across queued fluid jobs producing this fluid. */
    private void creditFluid(TarNetwork net, FluidKey key, long amount) {
        boolean changed = false;
        for (ContractJob job : jobs) {
            if (amount <= 0) break;
            if (job.contract().tracksFluid()
                    && FluidKey.of(job.contract().trackedFluid()).equals(key)) {
                // Each matching job takes what it can in queue order, and any remainder moves on.
                // Credit left over after all jobs is not recorded.
                long took = job.credit(amount);
                deliverToShade(net, job, took);
                amount -= took;
                changed |= took > 0;
            }
        }
        if (changed) setChanged();
    }

    /** Distribute item credit across queued item jobs in queue order. Order work delivers what it
     *  gains to its shade. */
    private void credit(TarNetwork net, ItemStack what, long amount) {
        boolean changed = false;
        for (ContractJob job : jobs) {
            if (amount <= 0) break;
            if (job.contract().tracksFluid()) continue;
            if (ItemStack.isSameItemSameComponents(job.contract().primaryOutput(), what)) {
                long took = job.credit(amount);
                deliverToShade(net, job, took);
                amount -= took;
                changed |= took > 0;
            }
        }
        if (changed) setChanged();
    }

    /** Move what an order job gained out of the pool into its order's shade. */
    private void deliverToShade(TarNetwork net, ContractJob job, long amount) {
        // Only jobs flagged to deliver move goods; with the shade unloaded or lost, the goods stay
        // in the pool.
        if (!job.deliverToShade() || amount <= 0) return;
        ShadeBlockEntity shade = shadeFor(job.orderId());
        if (shade == null) return;          // keep the wares in the pool
        if (job.contract().tracksFluid()) {
            FluidStack fluid = job.contract().trackedFluid();
            // The shade gets only what the network could actually drain, which may be less than
            // was credited.
            int got = net.drainFluid(fluid, (int) Math.min(Integer.MAX_VALUE, amount), false);
            shade.holdFluid(fluid.copyWithAmount(got));
            return;
        }
        ItemStack proto = job.contract().primaryOutput().copyWithCount(1);
        while (amount > 0) {
            ItemStack got =
                    net.extract(proto, (int) Math.min(amount, Math.max(1, proto.getMaxStackSize())));
            if (got.isEmpty()) break;
            shade.hold(got);
            amount -= got.getCount();
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ScryingFontBlockEntity font) {
        // Work only on the configured beat: the longer idle interval when there are no jobs and no
        // standing orders were pushed last pass.
        if ((level.getGameTime() + pos.asLong()) % (font.jobs.isEmpty() && !font.standingActive ? idleInterval() : jobInterval()) != 0) return;
        // The phase offset by position puts fonts sharing an interval on different ticks. Only a
        // zero remainder passes, so a negative sum still just skips the tick.
        TarNetwork net = font.network();
        if (!net.isEmpty()) {
            font.burnOfferings(net);
            font.refillBattery(net);
        }
        if (net.isEmpty() || net.machines().isEmpty()) {
            for (ContractJob job : font.jobs) job.setStatus(ContractJob.Status.NO_MACHINE);
            return;
        }
        // Outputs are swept into the pool before gains are credited, so this pass's sweep counts
        // against the baseline taken at the end of the last pass.
        font.drainOutputs(net);
        font.dropOrphanedOrders();
        boolean hasJobs = !font.jobs.isEmpty();
        if (hasJobs) {
            font.creditPoolGains(net);
            font.runJobs(level, net);
        } else {
            // No jobs: no baselines are kept.
            font.lastOutputCounts.clear();
            font.lastFluidCounts.clear();
            // Orders still complete while no jobs are queued.
            if (!font.orders.isEmpty() && font.finishOrders(net)) font.setChanged();
        }
        font.runStanding(level, net);
        // The snapshot comes after jobs and standing orders have drawn from the pool, so their own
        // withdrawals never read as losses next pass. It runs only when the pass began with jobs.
        if (hasJobs) font.snapshotOutputs(net);
    }

    /** Keep each machine whose Reliquary holds standing orders buffered with matching pool stock,
     *  widest stock first, paying Spirit for each push. Records whether anything was pushed. */
    private void runStanding(Level level, TarNetwork net) {
        boolean any = false;
        Map<ItemKey, Long> stock = null;
        for (BoundInventory m : net.machines()) {
            if (!(ReliquaryBlock.reliquaryFor(level, m.pos()) instanceof ReliquaryBlockEntity r)) continue;
            List<StandingOrder> pledges = r.standingOrders();
            if (pledges.isEmpty()) continue;
            for (var pledge : pledges) {
                // Operations' worth already sitting in the machine.
                long held = 0;
                for (BoundInventory.SlotRef ref : m.slots()) {
                    ItemStack in = ref.stack();
                    if (pledge.matches(in)) held += in.getCount();
                }
                // Room in whole operations. A buffer of 4, a pledge count of 16 and 40 held gives
                // 40 / 16 = 2, so room 2.
                long room = standingBufferOps() - held / pledge.count();
                if (room <= 0) continue;
                if (stock == null) stock = net.countContents();
                List<Map.Entry<ItemKey, Long>> candidates = new ArrayList<>();
                for (var e : stock.entrySet()) {
                    // A kind needs at least one operation's worth in stock to be pushed.
                    if (e.getValue() >= pledge.count() && pledge.matches(e.getKey().proto())) candidates.add(e);
                }
                // Widest stock first.
                candidates.sort(Map.Entry.<ItemKey, Long>comparingByValue().reversed());
                // The push cap applies per pledge, shared across all its candidate kinds.
                int limit = (int) Math.min(room, opsPerPass());
                int pushes = 0;
                for (var c : candidates) {
                    List<List<ItemStack>> inputs = List.of(
                            List.of(c.getKey().proto().copyWithCount(pledge.count())));
                    int cost = GardatecConfig.SERVER.standingOpCost.get();
                    // Pushing stops when Spirit can no longer cover the cost or the machine
                    // refuses the load; load returns null on success.
                    while (pushes < limit && canPay(cost)
                            && MachineLoader.load(level, m, inputs, List.of(),
                                    MachineLoader.pool(level, net, m.pos().above())) == null) {
                        pay(cost);
                        pushes++;
                    }
                    if (pushes >= limit) break;
                }
                if (pushes > 0) {
                    // The pool changed; count it again for the next order.
                    stock = null;
                    any = true;
                }
            }
        }
        // Read by serverTick: while set, the font keeps the job interval even with no jobs.
        standingActive = any;
    }

    /** Whether the last standing pass pushed anything; keeps the tick on the job interval. */
    private boolean standingActive;

    /** Stock for a job's inputs: the network's, plus the holdings of the shade being loaded from. */
    private Map<ItemKey, Long> stockFor(TarNetwork net, ContractJob job) {
        Map<ItemKey, Long> stock = new HashMap<>(net.countWithFillsFor(job.contract().inputs()));
        if (loadingShade != null) loadingShade.held().forEach((k, v) -> stock.merge(k, v, Long::sum));
        return stock;
    }

    /** The fluid equivalent of {@link #stockFor}. */
    private Map<FluidKey, Long> fluidsFor(TarNetwork net) {
        Map<FluidKey, Long> fluids = new HashMap<>(net.countFluids());
        if (loadingShade != null) loadingShade.heldFluids().forEach((k, v) -> fluids.merge(k, v, Long::sum));
        return fluids;
    }

    /** A loading source that takes from the shade first and then from the pool. Leftovers go back
     *  to the shade. */
    private static MachineLoader.Source shadeFirst(ShadeBlockEntity shade,
            TarNetwork net, MachineLoader.Source pool) {
        return new MachineLoader.Source() {
            @Override public Map<ItemKey, Long> snapshot() {
                Map<ItemKey, Long> m = new HashMap<>(pool.snapshot());
                shade.held().forEach((k, v) -> m.merge(k, v, Long::sum));
                return m;
            }
            @Override public Map<ItemKey, Long> snapshot(
                    List<List<ItemStack>> inputs) {
                Map<ItemKey, Long> m = new HashMap<>(pool.snapshot(inputs));
                shade.held().forEach((k, v) -> m.merge(k, v, Long::sum));
                return m;
            }
            @Override public int take(ItemStack proto, int amount) {
                int got = shade.take(proto, amount);
                // Takes from the shade first and the pool only for the shortfall. Leftovers go to
                // the shade, while returnToPool sends stock back to the pool.
                return got < amount ? got + pool.take(proto, amount - got) : got;
            }
            @Override public void giveBack(ItemStack stack) {
                shade.hold(stack);
            }
            @Override public void returnToPool(ItemStack stack) {
                pool.giveBack(stack);
            }
            @Override public long fluidAmount(FluidStack fluid) {
                return shade.heldFluids().getOrDefault(FluidKey.of(fluid), 0L)
                        + pool.fluidAmount(fluid);
            }
            @Override public int drainFluid(FluidStack fluid, int amount) {
                int got = shade.takeFluid(fluid, amount);
                return got < amount ? got + pool.drainFluid(fluid, amount - got) : got;
            }
            @Override public void giveBackFluid(FluidStack fluid) {
                shade.holdFluid(fluid);
            }
        };
    }

    /** Run every queued job once. Order jobs on stations get their shade's goods lent into the
     *  network for the pass and reclaimed afterwards; other order jobs load from the shade. */
    private void runJobs(Level level, TarNetwork net) {
        boolean changed = false;
        for (ContractJob job : List.copyOf(jobs)) {
            if (job.orderId() == 0) {
                changed |= runJob(level, net, job);
                continue;
            }
            ShadeBlockEntity shade = shadeFor(job.orderId());
            if (shade == null) {
                job.setStatus(ContractJob.Status.WAITING_INPUTS);
                continue;
            }
            // Goods are lent into the network only for a station run, because station crafting
            // draws from the network. Other machines load through shadeFirst. lentKeys and
            // loadingShade are set for runJob and cleared in the finally block, and anything lent
            // is reclaimed even if the run throws.
            Lent lent = !job.allPushed() && runsOnStations(level, net, job) ? lend(net, shade, job) : null;
            lentKeys = lent == null ? Set.of() : lent.items().keySet();
            loadingShade = lent == null ? shade : null;
            try {
                changed |= runJob(level, net, job);
            } finally {
                lentKeys = Set.of();
                loadingShade = null;
                if (lent != null) reclaim(net, shade, lent);
            }
        }
        changed |= jobs.removeIf(ContractJob::done);
        changed |= finishOrders(net);
        if (changed) setChanged();
    }

    /** Keys of what a shade lent into the network for the job being run. */
    private Set<ItemKey> lentKeys = Set.of();

    /** What was lent into the network: per key, the pool's count before lending and the amount put in. */
    private record Lent(Map<ItemKey, long[]> items, Map<FluidKey, long[]> fluids) {}

    /** The shade an order job loads from while it runs, when nothing was lent. */
    @Nullable
    private ShadeBlockEntity loadingShade;

    /** Move the shade's goods that fit the job's inputs, enough for one pass, into the network. */
    private Lent lend(TarNetwork net, ShadeBlockEntity shade, ContractJob job) {
        ContractData c = job.contract();
        // One pass's worth, at least 1. With 8 ops per pass, 20 total and 15 pushed, 5 operations
        // are lent.
        long ops = Math.max(1, Math.min(opsPerPass(), job.totalOps() - job.pushedOps()));
        Map<ItemKey, Long> want = new LinkedHashMap<>();
        List<List<ItemStack>> inputs = c.inputs();
        for (int i = 0; i < inputs.size(); i++) {
            List<ItemStack> alts = inputs.get(i);
            TagKey<Item> tag = c.tagFor(i);
            long per = alts.isEmpty() ? 1L : Math.max(1, alts.get(0).getCount());
            for (ItemKey k : shade.held().keySet()) {
                ItemStack proto = k.proto();
                // A held kind is wanted for every input slot it fits, either by the slot's tag or
                // by an alternative's item, and the amounts add up. Two slots needing 2 each over
                // 5 ops want 20.
                boolean fits = tag != null && proto.is(tag);
                for (ItemStack a : alts) fits |= a.is(proto.getItem());
                if (fits) want.merge(k, per * ops, Long::sum);
            }
        }
        Map<ItemKey, long[]> items = new LinkedHashMap<>();
        for (Map.Entry<ItemKey, Long> e : want.entrySet()) {
            ItemStack proto = e.getKey().proto();
            // The pool count from before lending is stored with the amount lent; reclaim() uses
            // both.
            long pre = net.countOf(e.getKey());
            int n = shade.take(proto, (int) Math.min(Integer.MAX_VALUE, e.getValue()));
            long in = 0;
            while (n > 0) {
                int chunk = Math.min(n, Math.max(1, proto.getMaxStackSize()));
                ItemStack rest = net.insert(proto.copyWithCount(chunk));
                in += chunk - rest.getCount();
                n -= chunk;
                if (!rest.isEmpty()) {
                    // The network is full: the rest stays with the shade.
                    shade.hold(e.getKey(), (long) rest.getCount() + n);
                    break;
                }
            }
            if (in > 0) items.put(e.getKey(), new long[]{pre, in});
        }
        Map<FluidKey, long[]> fluids = new LinkedHashMap<>();
        for (FluidStack f : c.fluidInputs()) {
            FluidKey key = FluidKey.of(f);
            // Only the first fluid input of each key is lent.
            if (fluids.containsKey(key)) continue;
            long pre = net.fluidAmount(f);
            int n = shade.takeFluid(f, (int) Math.min(Integer.MAX_VALUE, f.getAmount() * ops));
            int in = n > 0 ? net.insertFluid(f.copyWithAmount(n), false) : 0;
            if (in < n) shade.holdFluid(f.copyWithAmount(n - in));
            if (in > 0) fluids.put(key, new long[]{pre, in});
        }
        return new Lent(items, fluids);
    }

    /** Take back into the shade whatever of the lent goods is still in the network above its count
     *  before lending. */
    private void reclaim(TarNetwork net, ShadeBlockEntity shade, Lent lent) {
        for (Map.Entry<ItemKey, long[]> e : lent.items().entrySet()) {
            // Only the lent goods still above the pre-lend count come back. For example, pre 10,
            // lent 30, pool now 25: 15 return and the 15 used stay consumed. If the pool fell
            // below its pre-lend count, nothing returns.
            long back = Math.max(0, Math.min(e.getValue()[1], net.countOf(e.getKey()) - e.getValue()[0]));
            ItemStack proto = e.getKey().proto();
            while (back > 0) {
                ItemStack got = net.extract(proto, (int) Math.min(back, Math.max(1, proto.getMaxStackSize())));
                if (got.isEmpty()) break;
                shade.hold(got);
                back -= got.getCount();
            }
        }
        for (Map.Entry<FluidKey, long[]> e : lent.fluids().entrySet()) {
            FluidStack proto = e.getKey().proto();
            long back = Math.max(0, Math.min(e.getValue()[1], net.fluidAmount(proto) - e.getValue()[0]));
            if (back > 0) {
                int got = net.drainFluid(proto, (int) Math.min(Integer.MAX_VALUE, back), false);
                shade.holdFluid(proto.copyWithAmount(got));
            }
        }
    }

    /** True when a station on the network holds this job's contract. */
    private static boolean runsOnStations(Level level, TarNetwork net, ContractJob job) {
        for (BoundInventory m : net.machines()) {
            if (!m.isStation()) continue;
            if (ReliquaryBlock.reliquaryFor(level, m.pos()) instanceof ReliquaryBlockEntity r
                    && r.holds(job.contract())) return true;
        }
        return false;
    }

    /** True when an earlier job of the same order is still queued. */
    private boolean feedersRunning(ContractJob job) {
        for (ContractJob j : jobs) {
            if (j == job) return false;
            if (j.orderId() == job.orderId()) return true;
        }
        return false;
    }

    private boolean runJob(Level level, TarNetwork net, ContractJob job) {
        boolean changed = false;
        var fluids = fluidsFor(net);
        var stock = stockFor(net, job);

        if (job.allPushed()) {
            // Everything is pushed; pool gains finish the job. A fluid job waits while no tank has room.
            if (job.contract().tracksFluid() && job.received() < job.expected()
                    && net.insertFluid(job.contract().trackedFluid().copyWithAmount(1), true) <= 0) {
                // Waiting for tank room resets the stall clock, so a full tank never runs a job
                // into abandonment.
                job.resetStall();
                job.setStatus(ContractJob.Status.NO_TANK_ROOM);
                return changed;
            }
            // The config holds seconds; the stall clock counts ticks at 20 per second.
            long limit = GardatecConfig.SERVER.jobStallSeconds.get() * 20L;
            long stalled = job.stalledFor(level.getGameTime());
            // Order work still short of its output gets an extra operation after a while, up to a cap.
            if (job.deliverToShade() && job.received() < job.expected()
                    && stalled >= Math.min(200, limit / 2) && job.extraOps() < Math.max(2, job.totalOps() / 4)) {
                job.addOp();
                job.setStatus(ContractJob.Status.RUNNING);
                return true;
            }
            if (stalled >= limit) {
                job.abandon();
            } else {
                // Past half the window the status reads STALLED; at the full window the job is
                // abandoned.
                job.setStatus(stalled * 2 >= limit ? ContractJob.Status.STALLED
                        : ContractJob.Status.FINISHING);
            }
            return changed;
        }

        // The machines bound to this contract. A station is used only for a contract with a crafting
        // recipe, and any other machine only for one without.
        List<BoundInventory> machines = new ArrayList<>();
        Map<BlockPos, RecipeHolder<CraftingRecipe>> recipes = new HashMap<>();
        Map<BlockPos, Set<Item>> exactItems = new HashMap<>();
        for (BoundInventory m : net.machines()) {
            if (!(ReliquaryBlock.reliquaryFor(level, m.pos()) instanceof ReliquaryBlockEntity reliquary)) continue;
            if (!reliquary.holds(job.contract())) continue;
            RecipeHolder<CraftingRecipe> recipe = CraftingContracts.recipe(level,
                    reliquary.craftingRecipeFor(job.contract()));
            // Stations pair only with recipe contracts and other machines only with non-recipe
            // ones, so a null recipe here always means a non-station machine.
            if (m.isStation() != (recipe != null)) continue;
            if (recipe != null) {
                recipes.put(m.pos(), recipe);
                // An exact station crafts only with the contract's own items.
                if (reliquary.exactFor(job.contract())) {
                    Set<Item> only = new HashSet<>();
                    job.contract().inputs().forEach(alts -> alts.forEach(s -> only.add(s.getItem())));
                    exactItems.put(m.pos(), only);
                }
            }
            machines.add(m);
        }
        if (machines.isEmpty()) {
            job.setStatus(ContractJob.Status.NO_MACHINE);
            return changed;
        }
        if (!hasInputs(job.contract(), stock, fluids)) {
            job.setStatus(ContractJob.Status.WAITING_INPUTS);
            // Order work with no inputs and no earlier job of its order left gives up after the
            // stall window.
            if (job.orderId() != 0 && !feedersRunning(job)
                    && job.stalledFor(level.getGameTime()) >= GardatecConfig.SERVER.jobStallSeconds.get() * 20L) {
                job.abandon();
                return true;
            }
            return changed;
        }

        // Push operations round-robin across the machines, paying Spirit for each.
        List<List<ItemStack>> inputs = job.contract().inputsFor(stock);
        int pushes = 0;
        int failures = 0;
        boolean outputBlocked = false;    // a station craft found no room for its output
        boolean hungry = false;           // Spirit ran out during the pass
        Map<BlockPos, Integer> stationCrafts = new HashMap<>();
        int perStation = GardatecConfig.SERVER.stationCraftsPerPass.get();
        int stationCost = GardatecConfig.SERVER.stationCraftCost.get();
        int opCost = GardatecConfig.SERVER.jobOpCost.get();
        // Stops after opsPerPass pushes, once everything is pushed, or once every machine has
        // failed in a row. A success resets the failure count.
        while (pushes < opsPerPass() && !job.allPushed() && failures < machines.size()) {
            // The cursor carries across jobs and passes, and floorMod keeps the index in range
            // even after the counter overflows to negative.
            BoundInventory target = machines.get(Math.floorMod(roundRobin++, machines.size()));
            if (!canPay(target.isStation() ? stationCost : opCost)) { hungry = true; break; }
            boolean done;
            if (target.isStation()) {
                // At most the configured number of crafts per station per pass.
                int made = stationCrafts.getOrDefault(target.pos(), 0) < perStation
                        ? CraftingContracts.craftOnce(level, net, recipes.get(target.pos()), target.pos().above(), lentKeys, exactItems.get(target.pos()))
                        : 0;
                // A result of -1 means the craft's output found no room, and the whole pass ends.
                if (made == -1) { outputBlocked = true; break; }
                done = made > 0;
                // Station crafts are credited at once from the craft's result, not through pool
                // gains.
                if (done) { stationCrafts.merge(target.pos(), 1, Integer::sum); deliverToShade(net, job, job.credit(made)); }
            } else {
                // Order work loads from its shade before the pool.
                MachineLoader.Source source =
                        MachineLoader.pool(level, net, target.pos().above());
                if (loadingShade != null) source = shadeFirst(loadingShade, net, source);
                done = MachineLoader.load(level, target, inputs, job.contract().fluidInputs(), source) == null;
            }
            // Spirit is charged only after a push succeeds; canPay above only checks it
            // beforehand.
            if (done) { pay(target.isStation() ? stationCost : opCost); job.pushed(); pushes++; failures = 0; changed = true; }
            else failures++;
        }
        if (pushes > 0) {
            stock = stockFor(net, job);
            fluids = fluidsFor(net);
            job.setStatus(ContractJob.Status.RUNNING);
        } else {
            // When nothing was pushed the status is chosen in this order: HUNGRY, POOL_FULL,
            // MACHINE_BUSY when inputs exist, otherwise WAITING_INPUTS.
            job.setStatus(hungry ? ContractJob.Status.HUNGRY
                    : outputBlocked ? ContractJob.Status.POOL_FULL
                    : hasInputs(job.contract(), stock, fluids)
                            ? ContractJob.Status.MACHINE_BUSY
                            : ContractJob.Status.WAITING_INPUTS);
        }
        return changed;
    }

    /** True if the stock can supply at least one operation of this contract. */
    public static boolean hasInputs(ContractData contract, Map<ItemKey, Long> stock,
                                    Map<FluidKey, Long> fluids) {
        return maxOps(contract, stock, fluids) >= 1;
    }

    /** The most operations of this contract the given stock can supply. Each input counts its best
     *  alternative; inputs that stay in the machine are not counted. */
    public static long maxOps(ContractData contract, Map<ItemKey, Long> stock,
                              Map<FluidKey, Long> fluids) {
        // Fluids and items each cap the count. For example, 2500 stocked at 1000 per op gives 2,
        // and 10 items at 4 per op gives 2, so the result is 2.
        long ops = Long.MAX_VALUE;
        for (FluidStack f : contract.fluidInputs()) {
            ops = Math.min(ops, fluids.getOrDefault(FluidKey.of(f), 0L)
                    / Math.max(1, f.getAmount()));
        }
        for (List<ItemStack> alts : contract.inputsFor(stock)) {
            if (ContractData.staysInMachine(alts)) continue;
            long best = 0;
            for (ItemStack alt : alts) {
                long per = Math.max(1, alt.getCount());
                best = Math.max(best, stock.getOrDefault(ItemKey.of(alt), 0L) / per);
            }
            ops = Math.min(ops, best);
        }
        // A contract with no counted inputs, only inputs that stay in the machine and no fluids,
        // reports 0 and so never has inputs.
        return ops == Long.MAX_VALUE ? 0 : ops;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (ContractJob job : jobs) list.add(job.save(registries));
        tag.put("jobs", list);
        tag.putInt("nextJob", nextJobId);
        ListTag orderList = new ListTag();
        for (CraftOrder o : orders) orderList.add(o.save(registries));
        tag.put("orders", orderList);
        tag.putInt("next_order", nextOrderId);
        tag.putUUID("radio_id", radioId());
        tag.putInt("spirit", spirit);
        tag.putInt("energy", energy);
        tag.putBoolean("burn_from_pool", burnFromPool);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        jobs.clear();
        ListTag list = tag.getList("jobs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ContractJob job = ContractJob.load(list.getCompound(i), registries);
            if (job != null) jobs.add(job);
        }
        // A missing key reads 0, which becomes 1.
        nextJobId = Math.max(1, tag.getInt("nextJob"));
        orders.clear();
        ListTag orderList = tag.getList("orders", Tag.TAG_COMPOUND);
        for (int i = 0; i < orderList.size(); i++) {
            orders.add(CraftOrder.load(orderList.getCompound(i), registries));
        }
        nextOrderId = Math.max(1, tag.getInt("next_order"));
        if (tag.hasUUID("radio_id")) radioId = tag.getUUID("radio_id");
        // An update tag from the server carries only the hunger bit.
        if (tag.contains("hungry") && !tag.contains("nextJob")) {
            hungry = tag.getBoolean("hungry");
            return;
        }
        spirit = Math.max(0, tag.getInt("spirit"));
        energy = Math.max(0, tag.getInt("energy"));
        // A missing key reads as true, the default.
        burnFromPool = !tag.contains("burn_from_pool") || tag.getBoolean("burn_from_pool");
        // Hunger is recomputed from the loaded Spirit, not read from the tag.
        hungry = Spirit.costs() && spirit <= 0;
    }
}
