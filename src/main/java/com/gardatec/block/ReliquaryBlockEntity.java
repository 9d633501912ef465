package com.gardatec.block;

import com.gardatec.config.GardatecConfig;
import com.gardatec.contract.ContractData;
import com.gardatec.contract.StandingOrder;
import com.gardatec.network.AntiMagnet;
import com.gardatec.network.RadioRegistry;
import com.gardatec.network.ReliquaryRegistry;
import com.gardatec.network.SpiritFire;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import com.gardatec.spirit.Spirit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A reliquary's block entity: holds contract scrolls and fires and powers the
 * machines it targets.
 */
public class ReliquaryBlockEntity extends BlockEntity {

    /** Hard cap on contract slots. The reliquary opens with one. */
    public static final int CONTRACT_SLOTS = 18;
    /** Saves without an unlock count open this many slots. */
    private static final int OLD_OPEN_SLOTS = 9;
    /** Max custom-name length (chars). */
    public static final int MAX_NAME_LENGTH = 32;
    /** Ticks between spirit-fire passes. */
    private static final int TEND_INTERVAL = 4;

    /** Slots currently open (1..18). Locked slots hold, pipe into, and serve nothing. */
    private int unlocked = 1;

    /**
     * Clamped view of the raw field, which can hold whatever an item component or save supplied: 0
     * reads as 1 and 40 reads as 18. The class reads the slot count through this.
     */
    public int unlocked() { return Math.max(1, Math.min(CONTRACT_SLOTS, unlocked)); }

    /** Opens the next slot; false = already full. */
    public boolean unlockSlot() {
        if (unlocked() >= CONTRACT_SLOTS) return false;
        // Builds on the clamped value, so an out-of-range raw field is normalized by the first
        // unlock.
        unlocked = unlocked() + 1;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    /** Locks the topmost open slot, returning its contents for the collector. */
    @Nullable
    public ItemStack lockSlot() {
        // Null means nothing was locked. An EMPTY stack means the top slot was locked but held no
        // scroll.
        if (unlocked() <= 1) return null; // the last slot stays
        int top = unlocked() - 1;
        // Copied before the slot is cleared, because clearing replaces the stack the handler held.
        ItemStack held = contracts.getStackInSlot(top).copy();
        contracts.setStackInSlot(top, ItemStack.EMPTY); // clears its pause, too
        // The count drops only after the slot is empty, so a locked slot never keeps a scroll.
        unlocked = top;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return held;
    }

    /** The contract codex, one slot per candle. Contract items only. */
    private final ItemStackHandler contracts = new ItemStackHandler(CONTRACT_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Locked slots refuse everything — pipes skip them, hoppers bounce off.
            return slot < unlocked() && isContract(stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1; // one contract per slot
        }

        @Override
        protected void onContentsChanged(int slot) {
            // This fires on every content change, including loads and spills, so any write to a
            // slot resets its pause flag.
            paused[slot] = false; // a new scroll in the slot isn't the old one
            setChanged();
        }
    };

    /** Per-slot pause flags — parallel to {@link #contracts}. A paused contract
     *  stays on the stand but isn't served until it's unpaused. */
    private final boolean[] paused = new boolean[CONTRACT_SLOTS];

    /** True for valid contracts and for scrolls carrying a standing order. */
    public static boolean isContract(ItemStack stack) {
        if (!stack.is(ModItems.SPIRIT_CONTRACT.get())) return false;
        ContractData c = stack.get(ModDataComponents.CONTRACT.get());
        // A scroll with a standing order counts even when its contract data is missing or invalid.
        return (c != null && c.isValid()) || stack.has(ModDataComponents.STANDING.get());
    }

    /** Custom name shown on the name plate; null when unnamed. */
    @Nullable
    private Component customName;

    /** Anti-magnet module state. Server-owned; clients mirror it in their local ward. */
    private boolean antiMagnet;

    /** Scrying font link: the font this reliquary's machines draw their spirit from.
     *  The linkId lets the font be found again through the radio registry. */
    @Nullable
    private GlobalPos link;
    @Nullable
    private UUID linkId;

    /** FE already paid for in spirit but not yet delivered. */
    private long feCredit;

    /** The candle's visual scale. */
    public static final float CANDLE_SCALE = 0.45f;

    /** Height of a candle's flame above its ring position. */
    public static final double CANDLE_HEIGHT = 0.18874999552965163;

    /** Radius of the candle ring. */
    private static final double RING_RADIUS = 0.62;

    /** Block-local position of a candle on the ring around the reliquary.
     *  @param i this candle's index; @param n how many open (they share the ring);
     *  @param time animation clock for the ring. */
    public static Vec3 candlePos(BlockState state, int i, int n, double time) {
        // Blocks without the ATTACH property fall back to Attach.DOWN.
        var attach = state.hasProperty(ReliquaryBlock.ATTACH)
                ? state.getValue(ReliquaryBlock.ATTACH) : ReliquaryBlock.Attach.DOWN;
        // A null dir counts as pointing up and away. The ring lies across the away axis, sitting
        // 0.1 out along it.
        Direction away = attach.dir == null ? Direction.UP : attach.dir.getOpposite();
        // Each flame drifts in its own seat on the ring, with a slight bob.
        double angle = time / 40.0 + i * (Math.PI * 2 / Math.max(1, n));
        // Example for the angle above: n=4, i=1, time=0 gives π/2, so ca=0 and sa=0.62; on the Y
        // axis the candle sits at x=0.5, z=1.12. The angle advances one radian per 40 time units,
        // a full turn in about 251. Math.max(1, n) keeps n=0 from dividing by zero.
        double bob = Math.sin(time / 15.0 + i * 1.7) * 0.04;
        double ca = Math.cos(angle) * RING_RADIUS, sa = Math.sin(angle) * RING_RADIUS;
        double x = 0.5, y = 0.35, z = 0.5;
        // The bob always lands on y, whichever axis the ring faces.
        switch (away.getAxis()) {
            case Y -> { x += ca; z += sa; y += away.getStepY() * 0.1 + bob; }
            case X -> { y += ca + bob; z += sa; x += away.getStepX() * 0.1; }
            case Z -> { x += ca; y += sa + bob; z += away.getStepZ() * 0.1; }
        }
        return new Vec3(x, y, z);
    }

    public ReliquaryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RELIQUARY.get(), pos, state);
    }

    public boolean antiMagnet() {
        return antiMagnet;
    }

    /** Toggles the anti-magnet module. It can't be switched on while the feature is disabled. */
    public void toggleAntiMagnet() {
        // Switching off is always allowed, even with the feature disabled, so a ward can't be
        // stranded on.
        if (!antiMagnet && !AntiMagnet.enabled()) return;
        antiMagnet = !antiMagnet;
        if (level != null) {
            AntiMagnet.setWard(level, worldPosition, antiMagnet);
            // Turning off also calls release for this position. Turning on only sets the ward.
            if (!antiMagnet) AntiMagnet.release(level, worldPosition);
        }
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** The scrying font feeding this reliquary, resolved fresh each use. uuid
     *  first, then the pos hint. A font wearing a DIFFERENT uuid is not the link. */
    @Nullable
    public ScryingFontBlockEntity radio() {
        // Returns null across dimensions before any lookup.
        if (level == null || link == null || !link.dimension().equals(level.dimension())) return null;
        // The uuid lookup wins, so a font that moved is still found. The stored pos is only a
        // fallback.
        BlockPos at = linkId != null ? RadioRegistry.find(level, linkId) : null;
        if (at == null) at = link.pos();
        // isLoaded comes first, so an unloaded font resolves to null without a block-entity
        // lookup.
        if (!level.isLoaded(at) || !(level.getBlockEntity(at) instanceof ScryingFontBlockEntity f)) return null;
        // With an id set, a font at the fallback pos wearing another id is rejected. With no id,
        // any font there counts.
        return linkId != null && !linkId.equals(f.radioId()) ? null : f;
    }

    @Nullable
    public GlobalPos link() {
        return link;
    }

    @Nullable
    public UUID linkId() {
        return linkId;
    }

    /** Sets the font link; dirties and syncs the client copy. */
    public void setLink(GlobalPos link, @Nullable UUID linkId) {
        this.link = link;
        this.linkId = linkId;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Registers with the reliquary registry (server only) and sets up the ward. */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null) {
            // Registry membership is server-only. The ward is set on both sides.
            if (!level.isClientSide) ReliquaryRegistry.add(level, worldPosition);
            // The ward matches the module as soon as the block entity is in the level.
            AntiMagnet.setWard(level, worldPosition, antiMagnet);
        }
    }

    /** Deregister on removal (breaking it). */
    @Override
    public void setRemoved() {
        // Same steps as onChunkUnloaded: deregister on the server and drop the ward on both sides,
        // before the base removal.
        if (level != null) {
            if (!level.isClientSide) ReliquaryRegistry.remove(level, worldPosition);
            AntiMagnet.setWard(level, worldPosition, false);
        }
        super.setRemoved();
    }

    /** The chunk unloaded: deregister and drop the ward. */
    public void onChunkUnloaded() {
        if (level != null) {
            if (!level.isClientSide) ReliquaryRegistry.remove(level, worldPosition);
            AntiMagnet.setWard(level, worldPosition, false);
        }
    }

    /** Client-side tick: mirrors the anti-magnet ward and emits candle flame particles. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ReliquaryBlockEntity be) {
        // The anti-magnet mirror runs every other tick, like the server.
        if (be.antiMagnet && (level.getGameTime() + pos.asLong()) % 2 == 0) {
            // The packed position is added to the game time so stands spread their ward passes
            // across ticks instead of all landing on the same one.
            AntiMagnet.apply(level, pos);
        }
        if (!GardatecConfig.CLIENT.reliquaryParticles.get()) return;
        // A sparse flame off a random open candle.
        if (level.random.nextInt(6) != 0) return;
        // About one tick in six reaches this point. The candle is picked among open slots only.
        int n = be.unlocked();
        // The modulo binds before the addition. Only the packed position is reduced, giving each
        // stand a fixed phase offset in (-400, 400).
        Vec3 p = candlePos(state, level.random.nextInt(n), n, level.getGameTime() + pos.asLong() % 400);
        level.addParticle(ParticleTypes.SMALL_FLAME,
                pos.getX() + p.x, pos.getY() + p.y + CANDLE_HEIGHT,
                pos.getZ() + p.z, 0.0, 0.002, 0.0);
    }

    // --- name plate ---

    @Nullable
    public Component customName() {
        return customName;
    }

    /** Renames the plate (sanitized: trimmed, capped at MAX_NAME_LENGTH chars).
     *  Blank/empty clears the name back to the plain block name. */
    public void setCustomName(@Nullable String name) {
        String clean = name == null ? "" : name.strip();
        // A 40-char name keeps its first 32. Stripping runs first, so edge spaces don't use up the
        // cap.
        if (clean.length() > MAX_NAME_LENGTH) clean = clean.substring(0, MAX_NAME_LENGTH);
        // An empty result after stripping, including from null input, clears the name.
        this.customName = clean.isEmpty() ? null : Component.literal(clean);
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** The plate contents for the rename screen's initial text (empty if unnamed). */
    public String customNameString() {
        return customName == null ? "" : customName.getString();
    }

    /** Exposed to hoppers/pipes so contracts can be loaded by automation, too. */
    public ItemStackHandler contractInventory() {
        return contracts;
    }

    /** The valid contracts by slot, empties as null. Locked slots read as empty. */
    public List<ContractData> contractSlots() {
        // Always 18 entries indexed by slot, so callers can map an entry back to its candle.
        List<ContractData> out = new ArrayList<>(CONTRACT_SLOTS);
        for (int i = 0; i < CONTRACT_SLOTS; i++) {
            ItemStack s = contracts.getStackInSlot(i);
            // Locked slots read null even if a scroll sits in them. A scroll accepted only for its
            // standing order also reads null here.
            var c = i < unlocked() && isContract(s) ? s.get(ModDataComponents.CONTRACT.get()) : null;
            out.add(c != null && c.isValid() ? c : null);
        }
        return out;
    }

    /** A standing order on a codex slot, with its pause state. */
    public record StandingSlot(int slot, StandingOrder order, boolean paused) {}

    /** The standing orders on the open slots, paused or not. */
    public List<StandingSlot> standingSlots() {
        List<StandingSlot> out = new ArrayList<>();
        // Open slots only. Paused orders are included with their flag; standingOrders drops them.
        for (int i = 0; i < unlocked(); i++) {
            ItemStack s = contracts.getStackInSlot(i);
            var o = s.is(ModItems.SPIRIT_CONTRACT.get()) ? s.get(ModDataComponents.STANDING.get()) : null;
            if (o != null) out.add(new StandingSlot(i, o, paused[i]));
        }
        return out;
    }

    /** The standing orders that are not paused. */
    public List<StandingOrder> standingOrders() {
        return standingSlots().stream().filter(s -> !s.paused()).map(StandingSlot::order).toList();
    }

    /** Flips a slot's pause; out-of-range slots are ignored. */
    public void togglePaused(int slot) {
        if (slot < 0 || slot >= CONTRACT_SLOTS) return;
        paused[slot] = !paused[slot];
        setChanged();
    }

    /** A crafting contract's recipe id, read from the codex slot holding the
     *  scroll. Null = not found. */
    @Nullable
    public ResourceLocation craftingRecipeFor(ContractData contract) {
        // The first matching slot wins when two scrolls share a contract.
        for (int i = 0; i < CONTRACT_SLOTS; i++) {
            ItemStack s = contracts.getStackInSlot(i);
            var c = isContract(s) ? s.get(ModDataComponents.CONTRACT.get()) : null;
            if (c != null && c.sameAs(contract)) return s.get(ModDataComponents.CRAFTING_RECIPE.get());
        }
        return null;
    }

    /** Whether the installed scroll for this contract asks for exact item matching. */
    public boolean exactFor(ContractData contract) {
        for (int i = 0; i < CONTRACT_SLOTS; i++) {
            ItemStack s = contracts.getStackInSlot(i);
            var c = isContract(s) ? s.get(ModDataComponents.CONTRACT.get()) : null;
            // A matching scroll without the EXACT_ITEMS component reads false. The first match
            // wins.
            if (c != null && c.sameAs(contract)) return s.getOrDefault(ModDataComponents.EXACT_ITEMS.get(), false);
        }
        return false;
    }

    /** Whether this stand holds a contract matching the given one. */
    public boolean holds(ContractData contract) {
        // Goes through contractSlots, so only open slots with valid contracts count.
        for (ContractData c : contractSlots()) if (c != null && c.sameAs(contract)) return true;
        return false;
    }

    /** Spills the codex (breaking the stand). */
    public void dropContents(Level level, BlockPos pos) {
        for (int i = 0; i < CONTRACT_SLOTS; i++) {
            ItemStack s = contracts.getStackInSlot(i);
            if (!s.isEmpty()) {
                // Copied before clearing. The clear also resets the slot's pause flag.
                Block.popResource(level, pos, s.copy());
                contracts.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    /** Target machines, re-scanned at most once a second, and their energy caches. */
    private List<BlockPos> targets = List.of();
    /**
     * Long.MIN_VALUE marks "never scanned".
     */
    private long targetsAt = Long.MIN_VALUE;
    private final Map<BlockPos, BlockCapabilityCache<IEnergyStorage, Direction>> energyCaches = new HashMap<>();

    /** Forces a re-scan on next use and drops the energy caches. */
    public void targetsChanged() {
        targetsAt = Long.MIN_VALUE;
        energyCaches.clear();
    }

    /** The machines this stand serves, re-scanned every 20 ticks. */
    public List<BlockPos> targets() {
        if (level == null) return List.of();
        long now = level.getGameTime();
        // The explicit sentinel test is needed because now - Long.MIN_VALUE overflows. For
        // example, now=100 wraps to Long.MIN_VALUE + 100, a negative number that would never reach
        // 20.
        if (now - targetsAt >= 20 || targetsAt == Long.MIN_VALUE) {
            targetsAt = now;
            targets = ReliquaryBlock.targets(level, worldPosition, getBlockState());
            // Drops caches for machines no longer targeted. New caches are created lazily in
            // serverTick.
            energyCaches.keySet().retainAll(targets);
        }
        return targets;
    }

    /** Every TEND_INTERVAL ticks, kindles spirit fire in machines that want it
     *  (paid from the linked font when costs are on); every other tick applies the
     *  anti-magnet ward; every tick feeds FE to the machines. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ReliquaryBlockEntity be) {
        // Fetched once per tick so the fire and power passes agree.
        List<BlockPos> targets = be.targets(); // shared by every pass below
        // Adding the packed position staggers stands. A negative sum still hits 0 once every
        // TEND_INTERVAL ticks.
        if ((level.getGameTime() + pos.asLong()) % TEND_INTERVAL == 0
                && GardatecConfig.SERVER.spiritFire.get()) {
            for (BlockPos target : targets) {
                if (!SpiritFire.wantsFire(level, target)) continue;
                // With costs on, the fire only strikes if the font pays for it.
                boolean paid;
                if (Spirit.costs()) {
                    // The font is resolved per machine, so each kindled machine pays its own cost.
                    // An unpaid machine is skipped until a later pass.
                    ScryingFontBlockEntity font = be.radio();
                    paid = font != null
                            && font.pay(GardatecConfig.SERVER.spiritFireCost.get());
                } else paid = true;
                if (paid) SpiritFire.kindle(level, target);
            }
        }
        if (be.antiMagnet && (level.getGameTime() + pos.asLong()) % 2 == 0) {
            AntiMagnet.apply(level, pos);
        }
        if (level instanceof ServerLevel serverLevel
                && GardatecConfig.SERVER.machinePower.get()) {
            for (BlockPos target : targets) {
                // The machine face pointing toward the stand.
                Direction face = Direction.getNearest(
                        pos.getX() - target.getX(), pos.getY() - target.getY(),
                        pos.getZ() - target.getZ());
                // The cache is keyed by position alone, so the face computed above only matters
                // when a target's cache is first made. Example: a stand at (0,64,0) and a machine
                // at (3,64,1) give (-3,0,-1), nearest WEST.
                var cache = be.energyCaches
                        .computeIfAbsent(target, t -> BlockCapabilityCache.create(
                                Capabilities.EnergyStorage.BLOCK,
                                serverLevel, t, face));
                powerMachine(be, cache.getCapability());
            }
        }
    }

    private static void powerMachine(ReliquaryBlockEntity be, @Nullable IEnergyStorage energy) {
        // Zero or a negative value disables power in both modes.
        int fe = GardatecConfig.SERVER.freeFePerTick.get();
        if (fe <= 0) return;
        if (energy == null || !energy.canReceive()) return;
        // Forward at most what the machine will accept (simulated first).
        int accepted = energy.receiveEnergy(fe, true);
        if (accepted <= 0) return;
        if (!Spirit.costs()) { // free mode — FE flows, nobody pays
            // Free mode offers the full amount, and the machine caps what it takes.
            energy.receiveEnergy(fe, false);
            return;
        }

        // Paid mode: draw from the font's battery first, then from FE credit
        // bought with spirit at the fe-per-spirit rate.
        ScryingFontBlockEntity font = be.radio();
        // Paid mode pays only for what the simulation said the machine will take.
        int need = accepted;
        if (font != null && font.energy() > 0) {
            // The battery draw is simulated, then delivered, and only what actually landed is
            // extracted. A machine that takes less never drains the font for nothing.
            int drawn = font.extractBattery(need, true);
            int got = energy.receiveEnergy(drawn, false);
            font.extractBattery(got, false);
            need -= got;
        }
        // At most one spirit is bought per machine per tick, and only when credit can't cover the
        // need.
        if (need > 0 && be.feCredit < need && font != null && font.pay(1)) {
            // Example: fePerSpirit 1000, need 200, credit 50. One spirit brings credit to 1050,
            // 200 is delivered and 850 carries over. Credit is shared by all of this stand's
            // machines.
            be.feCredit += GardatecConfig.SERVER.fePerSpirit.get();
        }
        // The cast can't overflow because the minimum is at most need, an int. If the font can't
        // pay, the remaining credit still delivers a part.
        int give = (int) Math.min(need, be.feCredit); // under-deliver, never guess
        // Credit drops by what was received, not by what was offered.
        if (need > 0 && give > 0) be.feCredit -= energy.receiveEnergy(give, false);
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput in) {
        super.applyImplicitComponents(in);
        this.customName = in.get(DataComponents.CUSTOM_NAME);
        // A font link stored on the item carries over to the placed block.
        var fromItem = in.get(ModDataComponents.RADIO_LINK.get());
        if (fromItem != null) {
            this.link = fromItem;
            // Read only alongside a link, so an id without a link on the item is ignored.
            this.linkId = in.get(ModDataComponents.RADIO_ID.get());
        }
        // The slot count stored on the item.
        var n = in.get(ModDataComponents.CONTRACT_SLOTS.get());
        // Stored raw. unlocked() clamps it on read.
        if (n != null) this.unlocked = n;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The slot count is always written below, even at one slot.
        if (customName != null) components.set(DataComponents.CUSTOM_NAME, customName);
        // The font link rides the item, so breaking and re-placing keeps it.
        if (link != null) {
            components.set(ModDataComponents.RADIO_LINK.get(), link);
            if (linkId != null) components.set(ModDataComponents.RADIO_ID.get(), linkId);
        }
        // Capacity rides too — breaking and re-placing keeps the opened slots.
        components.set(ModDataComponents.CONTRACT_SLOTS.get(), unlocked());
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These four keys travel as item components, so they are stripped from the block-entity
        // data saved on the item, leaving one source for each.
        tag.remove("unlocked"); // carried as an item component instead
        tag.remove("CustomName");
        tag.remove("link");
        tag.remove("link_id");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("contracts", contracts.serializeNBT(registries));
        tag.putInt("unlocked", unlocked());
        byte[] p = new byte[CONTRACT_SLOTS];
        // One byte per slot, all 18 regardless of how many are open.
        for (int i = 0; i < CONTRACT_SLOTS; i++) p[i] = (byte) (paused[i] ? 1 : 0);
        tag.putByteArray("paused", p);
        tag.putBoolean("anti_magnet", antiMagnet);
        if (link != null) {
            var lt = new CompoundTag();
            lt.putString("dimension", link.dimension().location().toString());
            lt.putLong("pos", link.pos().asLong());
            tag.put("link", lt);
            if (linkId != null) tag.putUUID("link_id", linkId);
        }
        if (customName != null) {
            tag.putString("CustomName", Component.Serializer.toJson(customName, registries));
        }
    }

    /** Client sync: anti-magnet state, capacity, font link and custom name. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Contracts and pause flags stay out of the sync tag. The client copy only learns
        // capacity, link, name and the anti-magnet flag.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("anti_magnet", antiMagnet);
        tag.putInt("unlocked", unlocked());
        if (link != null) {
            var lt = new CompoundTag();
            lt.putString("dimension", link.dimension().location().toString());
            lt.putLong("pos", link.pos().asLong());
            tag.put("link", lt);
            if (linkId != null) tag.putUUID("link_id", linkId);
        }
        if (customName != null) {
            tag.putString("CustomName", Component.Serializer.toJson(customName, registries));
        }
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, which sendBlockUpdated pushes after each change above.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A sync tag has no contracts, so the client's slots are left as they are.
        if (tag.contains("contracts")) {
            // Resize-safe: read into a default-size handler, then copy the overlap.
            var saved = new ItemStackHandler(CONTRACT_SLOTS);
            // The saved size may differ from 18. Only the overlap is copied; extra saved slots are
            // dropped and missing ones are emptied.
            saved.deserializeNBT(registries, tag.getCompound("contracts"));
            for (int i = 0; i < CONTRACT_SLOTS; i++)
                contracts.setStackInSlot(i, i < saved.getSlots()
                        ? saved.getStackInSlot(i) : ItemStack.EMPTY);
        }
        // Saves without an unlock count open OLD_OPEN_SLOTS slots.
        unlocked = tag.contains("unlocked") ? tag.getInt("unlocked") : OLD_OPEN_SLOTS;
        // On the client, a changed anti-magnet flag from a sync re-seats the ward.
        boolean was = antiMagnet;
        // A missing key reads false, which turns the module off.
        antiMagnet = tag.getBoolean("anti_magnet");
        if (level != null && level.isClientSide && was != antiMagnet) {
            AntiMagnet.setWard(level, worldPosition, antiMagnet);
            if (!antiMagnet) AntiMagnet.release(level, worldPosition);
        }
        // Read after the contracts, because writing them above reset each slot's pause flag. A tag
        // without this key keeps the flags as they now stand.
        if (tag.contains("paused")) {
            byte[] p = tag.getByteArray("paused");
            for (int i = 0; i < CONTRACT_SLOTS; i++) paused[i] = i < p.length && p[i] != 0;
        }
        // Reset first so a tag without a link, including a sync, clears the old one.
        link = null;
        linkId = tag.hasUUID("link_id") ? tag.getUUID("link_id") : null; // null = no id
        if (tag.contains("link", Tag.TAG_COMPOUND)) {
            CompoundTag lt = tag.getCompound("link");
            var dim = ResourceLocation.tryParse(lt.getString("dimension"));
            // An unparseable dimension leaves no link, though the id may still be set.
            if (dim != null) {
                link = GlobalPos.of(
                        ResourceKey.create(Registries.DIMENSION, dim),
                        BlockPos.of(lt.getLong("pos")));
            }
        }
        customName = tag.contains("CustomName") ? parseCustomNameSafe(tag.getString("CustomName"), registries) : null;
    }
}
