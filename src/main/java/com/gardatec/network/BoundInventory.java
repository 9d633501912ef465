package com.gardatec.network;

import com.gardatec.registry.ModTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A single adapted inventory as the pool sees it.
 *
 * <p><b>Storage</b> blocks are seen whole through one pool handler. <b>Machines</b> are also
 * listed slot by slot, each slot's role read from its contents and from probe stacks.
 */
public final class BoundInventory {

    /** What the adapter sees of the container's shape. */
    public enum Kind { STORAGE, MACHINE }

    /**
     * How a machine slot participates in the pool:
     * <ul>
     *   <li>{@code INPUT} — feedstock.</li>
     *   <li>{@code FUEL} — a slot that accepts coal but not cobblestone.</li>
     *   <li>{@code OUTPUT} — a slot holding a stack it would refuse, or an empty slot that
     *       refuses both probes.</li>
     * </ul>
     */
    public enum Role { INPUT, FUEL, OUTPUT }

    /** One concrete slot: a specific {@link IItemHandler} slot index. */
    public record SlotRef(IItemHandler handler, int slot) {
        public ItemStack stack() { return handler.getStackInSlot(slot); }
    }

    // probe stacks: coal tests for a fuel slot, cobblestone for a general input
    private static final ItemStack FUEL_PROBE = new ItemStack(Items.COAL);
    /**
     * These shared stacks are only passed to isItemValid and must never be modified.
     */
    private static final ItemStack NON_FUEL_PROBE = new ItemStack(Items.COBBLESTONE);

    private final BlockPos pos;
    private final BlockState state;
    private final Kind kind;
    /** The handler the pool moves items through; null for slotless frames and stations. */
    private final IItemHandler poolHandler;
    /** The individually listed slots; empty for storage. */
    private final List<SlotRef> slots;
    private final PoolAccess access;
    private final int priority;
    /** A crafting station listing with no live container. */
    private final boolean station;
    /** Whether the slots belong to a work surface beneath the block. */
    private final boolean surfaceBelow;
    /** The block entities backing this frame (primary, plus the other half of a double chest). */
    private final List<BlockEntity> owners;

    private BoundInventory(BlockPos pos, BlockState state, Kind kind, IItemHandler poolHandler,
                           List<SlotRef> slots, PoolAccess access, int priority, boolean station,
                           List<BlockEntity> owners) {
        this(pos, state, kind, poolHandler, slots, access, priority, station, owners, false);
    }

    private BoundInventory(BlockPos pos, BlockState state, Kind kind, IItemHandler poolHandler,
                           List<SlotRef> slots, PoolAccess access, int priority, boolean station,
                           List<BlockEntity> owners, boolean surfaceBelow) {
        this.pos = pos;
        this.state = state;
        this.kind = kind;
        this.poolHandler = poolHandler;
        this.slots = slots;
        this.access = access;
        this.priority = priority;
        this.station = station;
        this.owners = owners;
        this.surfaceBelow = surfaceBelow;
    }

    /** Whether every backing block entity is still in the world. */
    public boolean alive() {
        // Any removed owner ends the frame; with no owners, as for a station, it is always alive.
        for (int i = 0; i < owners.size(); i++) if (owners.get(i).isRemoved()) return false;
        return true;
    }

    /** A crafting station's listing — no container and no slots. */
    public static BoundInventory station(BlockPos pos, BlockState state) {
        return new BoundInventory(pos.immutable(), state, Kind.MACHINE, null, List.of(),
                PoolAccess.COMMUNE, 0, true, List.of());
    }

    /** Whether this frame's slots belong to a work surface beneath the block. */
    public boolean surfaceBelow() { return surfaceBelow; }

    public boolean isStation() { return station; }
    public int priority() { return priority; }

    public BoundInventory withPriority(int priority) {
        // An unchanged priority returns this same instance.
        return priority == this.priority ? this
                : new BoundInventory(pos, state, kind, poolHandler, slots, access, priority, station,
                owners, surfaceBelow);
    }

    /**
     * Adapt the block at {@code pos} into a frame, or {@code null} if it offers no item handler
     * (when reached via a reliquary, a slotless frame may be returned instead).
     *
     * <p><b>Storage</b> is detected when every face exposes the same slots. <b>Machines</b>
     * list the slots of each distinct face handler.
     */
    @Nullable
    public static BoundInventory probe(Level level, BlockPos pos, BlockState state,
                                       @Nullable Direction contact, boolean viaReliquary,
                                       PoolAccess access) {
        BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;

        // Handlers with zero slots count as absent.
        IItemHandler all = nonEmpty(level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, null));
        // Indexed by get3DDataValue, 0 to 5.
        IItemHandler[] byDir = new IItemHandler[6];
        boolean any = all != null;
        for (Direction d : Direction.values()) {
            byDir[d.get3DDataValue()] = nonEmpty(level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, d));
            any |= byDir[d.get3DDataValue()] != null;
        }
        if (!any) return viaReliquary ? slotless(level, pos, state, be) : null;

        WorldlyContainer worldly = be instanceof WorldlyContainer wc ? wc : null;
        // Anything reached through a reliquary is always treated as a machine.
        Kind kind = viaReliquary ? Kind.MACHINE : detectKind(worldly, all, byDir);

        // The pool's fallback face: the contact face's handler when there is one, otherwise
        // the first face that has a handler.
        IItemHandler pool = all;
        // The unsided handler, when present, is used before any face.
        if (pool == null) {
            IItemHandler contactHandler = contact == null ? null : byDir[contact.get3DDataValue()];
            pool = contactHandler != null ? contactHandler : firstNonNull(byDir);
        }

        List<SlotRef> slots = new ArrayList<>();
        if (kind == Kind.MACHINE) {
            // distinct face handlers only, so slots shared by several faces are listed once;
            // WorldlyContainer faces are compared by their slot sets
            List<IItemHandler> handlers = new ArrayList<>();
            // An unsided handler is listed alone and the face handlers are ignored, so its slots
            // are never listed twice.
            if (all != null) {
                handlers.add(all);
            } else {
                List<int[]> keys = new ArrayList<>();
                for (Direction d : Direction.values()) {
                    IItemHandler h = byDir[d.get3DDataValue()];
                    if (h == null) continue;
                    // Without a WorldlyContainer the key is null and sameView compares the
                    // handlers themselves.
                    int[] key = worldly == null ? null : slotKey(worldly, d);
                    boolean dup = false;
                    // handlers and keys are kept parallel: keys.get(i) belongs to handlers.get(i).
                    for (int i = 0; i < handlers.size() && !dup; i++) {
                        dup = sameView(h, key, handlers.get(i), keys.get(i));
                    }
                    if (!dup) {
                        handlers.add(h);
                        keys.add(key);
                    }
                }
            }
            // Slots are listed handler by handler, then by slot index; role(index) and the cached
            // probe bytes rely on this order.
            for (IItemHandler h : handlers) {
                for (int i = 0; i < h.getSlots(); i++) {
                    slots.add(new SlotRef(h, i));
                }
            }
        }

        List<BlockEntity> owners = new ArrayList<>(2);
        if (be != null) owners.add(be);
        // a double chest is backed by both halves
        if (state.getBlock() instanceof ChestBlock && state.hasProperty(ChestBlock.TYPE)
                && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            // The partner half may have no block entity; it is then simply left out.
            BlockEntity partner = level.getBlockEntity(pos.relative(ChestBlock.getConnectedDirection(state)));
            if (partner != null) owners.add(partner);
        }

        return new BoundInventory(pos.immutable(), state, kind, pool, List.copyOf(slots), access, 0, false,
                List.copyOf(owners));
    }

    /**
     * A frame for a block with no item handler: either the slots of a work surface one or two
     * blocks below it, or, for a fluid vessel, a frame with no slots. {@code null} if neither.
     */
    @Nullable
    private static BoundInventory slotless(Level level, BlockPos pos, BlockState state,
                                           @Nullable BlockEntity be) {
        List<BlockEntity> owners = new ArrayList<>(2);
        if (be != null) owners.add(be);
        // look two blocks down first, then one
        for (int drop = 2; drop >= 1; drop--) {
            BlockPos below = pos.below(drop);
            BlockState belowState = level.getBlockState(below);
            if (!belowState.is(ModTags.WORK_SURFACE)) continue;
            // prefer the surface's top face, then its unsided handler
            BlockEntity belowBe = belowState.hasBlockEntity() ? level.getBlockEntity(below) : null;
            IItemHandler surface = nonEmpty(level.getCapability(
                    Capabilities.ItemHandler.BLOCK, below, belowState, belowBe, Direction.UP));
            if (surface == null) surface = nonEmpty(level.getCapability(
                    Capabilities.ItemHandler.BLOCK, below, belowState, belowBe, null));
            if (surface != null) {
                // The surface's block entity joins the owners, so the frame dies when the surface
                // is removed.
                if (belowBe != null) owners.add(belowBe);
                List<SlotRef> slots = new ArrayList<>();
                for (int i = 0; i < surface.getSlots(); i++) slots.add(new SlotRef(surface, i));
                return new BoundInventory(pos.immutable(), state, Kind.MACHINE, null, List.copyOf(slots),
                        PoolAccess.COMMUNE, 0, false, List.copyOf(owners), true);
            }
        }
        // a fluid vessel holds no items but is still listed, without slots
        if (level.getCapability(Capabilities.FluidHandler.BLOCK, pos, state, be, null) != null) {
            return new BoundInventory(pos.immutable(), state, Kind.MACHINE, null, List.of(),
                    PoolAccess.COMMUNE, 0, false, List.copyOf(owners));
        }
        return null;
    }

    // ---- role: derived from contents and probes -------

    /**
     * How a slot participates: a present stack the slot refuses makes it OUTPUT; otherwise the
     * coal and cobblestone probes decide.
     */
    public static Role roleOf(IItemHandler h, int slot) {
        // Probes the handler on every call; role(int) uses the cached probe bytes instead.
        ItemStack in = h.getStackInSlot(slot);
        // a present stack the slot refuses is finished output
        if (!in.isEmpty() && !h.isItemValid(slot, in)) return Role.OUTPUT;
        return roleFromProbes(h.isItemValid(slot, FUEL_PROBE), h.isItemValid(slot, NON_FUEL_PROBE),
                in.isEmpty());
    }

    /** Coal accepted but cobblestone refused means FUEL; an empty slot that refuses both is
     *  OUTPUT; anything else is INPUT. */
    private static Role roleFromProbes(boolean coal, boolean cobble, boolean empty) {
        // A slot taking coal only is FUEL, one taking both is INPUT, an empty slot refusing both
        // is OUTPUT, and a filled slot refusing both probes but accepting its own stack is INPUT.
        if (coal && !cobble) return Role.FUEL;
        if (!coal && !cobble && empty) return Role.OUTPUT;
        return Role.INPUT;
    }

    /** Probe results per slot, cached per block: bit 1 accepts coal, bit 2 accepts cobblestone. A
     *  frame over a work surface keeps its own, since one block may stand over different surfaces. */
    private static final Map<Block, byte[]> PROBES = new HashMap<>();
    /** This frame's probe bytes, taken from the shared cache on first use. */
    @Nullable
    private byte[] probes;

    /** Role of a listed slot, using the cached probe results. */
    public Role role(int index) {
        SlotRef r = slots.get(index);
        ItemStack in = r.stack();
        // The refused-stack check reads the live stack, so this result never comes from the cache.
        if (!in.isEmpty() && !r.handler().isItemValid(r.slot(), in)) return Role.OUTPUT;
        byte p = probes()[index];
        return roleFromProbes((p & 1) != 0, (p & 2) != 0, in.isEmpty());
    }

    private byte[] probes() {
        if (probes == null) {
            byte[] cached = surfaceBelow ? null : PROBES.get(state.getBlock());
            // A cached array whose length differs from this frame's slot count is recomputed and
            // replaces the shared entry, e.g. 3 cached bytes for a frame listing 4 slots.
            if (cached == null || cached.length != slots.size()) {
                cached = new byte[slots.size()];
                for (int i = 0; i < cached.length; i++) {
                    SlotRef r = slots.get(i);
                    // Bit 1 for coal, bit 2 for cobblestone: coal-only is 1, both is 3, neither is
                    // 0.
                    cached[i] = (byte) ((r.handler().isItemValid(r.slot(), FUEL_PROBE) ? 1 : 0)
                            | (r.handler().isItemValid(r.slot(), NON_FUEL_PROBE) ? 2 : 0));
                }
                if (!surfaceBelow) PROBES.put(state.getBlock(), cached);
            }
            probes = cached;
        }
        return probes;
    }

    /** Whether the slot holds a stack it would refuse. */
    public static boolean isFinishedOutput(IItemHandler h, int slot) {
        ItemStack in = h.getStackInSlot(slot);
        return !in.isEmpty() && !h.isItemValid(slot, in);
    }

    @Nullable
    private static IItemHandler nonEmpty(@Nullable IItemHandler h) {
        return h != null && h.getSlots() > 0 ? h : null;
    }

    @Nullable
    private static IItemHandler firstNonNull(IItemHandler[] handlers) {
        for (IItemHandler h : handlers) if (h != null) return h;
        return null;
    }

    /**
     * Storage vs machine. A WorldlyContainer is storage when every face exposes all its slots;
     * otherwise every face must have a handler with the same slot count, matching the unsided
     * handler if there is one.
     */
    private static Kind detectKind(@Nullable WorldlyContainer worldly, @Nullable IItemHandler all,
                                   IItemHandler[] byDir) {
        // A WorldlyContainer is decided by its face slot sets alone; the handlers are not
        // consulted.
        if (worldly != null) {
            int size = worldly.getContainerSize();
            for (Direction d : Direction.values()) {
                if (worldly.getSlotsForFace(d).length != size) return Kind.MACHINE;
            }
            return Kind.STORAGE;
        }
        int count = -1;
        for (IItemHandler h : byDir) {
            // Any face without a handler makes the block a machine.
            if (h == null) return Kind.MACHINE;
            if (count == -1) count = h.getSlots();
            else if (h.getSlots() != count) return Kind.MACHINE;
        }
        // By here all six faces had handlers, so count is set; e.g. six faces of 27 slots plus an
        // unsided 27 is storage.
        if (all != null && all.getSlots() != count) return Kind.MACHINE;
        return Kind.STORAGE;
    }

    /** A face's slot set, sorted so two faces compare with {@link Arrays#equals(int[], int[])}. */
    private static int[] slotKey(WorldlyContainer worldly, Direction d) {
        // Cloned so sorting never reorders the container's own array.
        int[] slots = worldly.getSlotsForFace(d).clone();
        Arrays.sort(slots);
        return slots;
    }

    /** Whether two face handlers show the same slots: by slot set when both are keyed, else by
     *  identity or {@code equals}, and failing that by holding the very same stack objects with
     *  at least one non-empty, so two empty handlers never fuse. */
    private static boolean sameView(IItemHandler a, @Nullable int[] aKey,
                                    IItemHandler b, @Nullable int[] bKey) {
        // Both keyed compares slot sets only; a keyed and an unkeyed handler fall through to the
        // identity tests.
        if (aKey != null && bKey != null) return Arrays.equals(aKey, bKey);
        if (a == b || a.equals(b)) return true;
        int n = a.getSlots();
        if (n != b.getSlots()) return false;
        boolean sawItem = false;
        for (int i = 0; i < n; i++) {
            ItemStack sa = a.getStackInSlot(i);
            // Stacks are compared by reference, not contents, so two handlers holding equal but
            // distinct stacks are not fused.
            if (sa != b.getStackInSlot(i)) return false;
            sawItem |= !sa.isEmpty();
        }
        // All slots empty gives false, so two empty handlers stay separate.
        return sawItem;
    }

    public BlockPos pos() { return pos; }
    public BlockState state() { return state; }
    public Kind kind() { return kind; }

    /** This frame with another access tier. */
    public BoundInventory withAccess(PoolAccess access) {
        return access == this.access ? this
                : new BoundInventory(pos, state, kind, poolHandler, slots, access, priority, station,
                owners, surfaceBelow);
    }
    public PoolAccess access() { return access; }
    public IItemHandler poolHandler() { return poolHandler; }
    public List<SlotRef> slots() { return slots; }
}
