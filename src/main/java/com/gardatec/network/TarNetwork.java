package com.gardatec.network;

import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ScryingFontBlock;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.block.TarAntennaBlock;
import com.gardatec.config.GardatecConfig;
import com.gardatec.registry.ModFluids;
import com.gardatec.registry.ModTags;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidActionResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A scan of one Radio's network: the tar body, the inventories and tanks bound to it — by touching
 * the body, standing beside an in-range antenna, or being bound through a reliquary — and their
 * contents pooled into one inventory. The scrying font at the scan origin adds its battery as essence.
 */
public final class TarNetwork {
    /** The most tar blocks one scan collects. */
    public static int maxTarBlocks() {
        // Read from the config on every call, and the scan calls it for each added block.
        return GardatecConfig.SERVER.maxTarBlocks.get();
    }

    /** The radius around the radio that seeds the body and reaches antennas. */
    public static int reach() {
        return GardatecConfig.SERVER.radioReach.get();
    }

    /** No network at all. */
    public static final TarNetwork EMPTY =
            new TarNetwork(List.of(), List.of(), 0, 0, 0, false, false);

    private final List<BoundInventory> bound;
    private final List<BoundInventory> storage;
    /** {@link #storage} in pull order: lowest priority first. */
    private final List<BoundInventory> extractOrder;
    private final List<BoundInventory> machines;
    private final int outOfRange;
    private final int unbound;
    private final int tarBlocks;
    /** The body outgrew {@link #maxTarBlocks()} and the scan stopped growing it. */
    private final boolean truncated;
    /** A crafting table touches the body or an antenna. */
    private final boolean craftingTable;

    /** Every pooled tank, highest insert tier first. */
    private final List<FluidStore> tanks;
    /** {@link #tanks} in drain order: lowest priority first. */
    private final List<FluidStore> tankDrainOrder;

    private TarNetwork(List<BoundInventory> bound, List<FluidStore> tanks, int outOfRange, int unbound,
                       int tarBlocks, boolean truncated, boolean craftingTable) {
        this.bound = bound;
        // Stream.sorted is stable here, so within one insert tier the tanks keep the nearest-first
        // order that scan built.
        this.tanks = tanks.stream()
                .sorted(Comparator.<FluidStore>comparingInt(FluidStore::insertTier).reversed())
                .toList();
        this.tankDrainOrder = tanks.stream()
                .sorted(Comparator.comparingInt(FluidStore::priority))
                .toList();
        this.storage = bound.stream()
                .filter(b -> b.kind() == BoundInventory.Kind.STORAGE)
                .sorted(Comparator.<BoundInventory>comparingInt(TarNetwork::insertTier).reversed())
                .toList();
        this.extractOrder = bound.stream()
                .filter(b -> b.kind() == BoundInventory.Kind.STORAGE)
                .sorted(Comparator.comparingInt(BoundInventory::priority))
                .toList();
        this.machines = bound.stream()
                .filter(b -> b.kind() == BoundInventory.Kind.MACHINE)
                .toList();
        this.outOfRange = outOfRange;
        this.unbound = unbound;
        this.tarBlocks = tarBlocks;
        this.truncated = truncated;
        this.craftingTable = craftingTable;
    }

    /** Where {@link #insert} tries a bank first: by priority, and within one priority a bank that can
     *  also be extracted from ranks above an insert-only one. */
    private static int insertTier(BoundInventory b) {
        // Gives a strict order with the extract bit as a tiebreak inside one priority. Priority 3
        // extractable is 7 and priority 3 insert-only is 6, and both rank above priority 2
        // extractable at 5. Storage is sorted by this descending, so banks of one tier sit next to
        // each other, and insert relies on that.
        return b.priority() * 2 + (b.access().canExtract() ? 1 : 0);
    }

    /** Any tar fluid state, source or flowing. */
    public static boolean isTar(FluidState state) {
        return !state.isEmpty() && state.getType().isSame(ModFluids.TAR.get());
    }

    /** Anything the body is made of: tar fluid, and blocks tagged as tar conduits. */
    public static boolean isTarBody(BlockState state) {
        return isTar(state.getFluidState()) || state.is(ModTags.TAR_CONDUITS);
    }

    /** The scanned body, keyed by {@link BlockPos#asLong}. */
    private LongSet tarBody = new LongOpenHashSet();

    /** {@link #walkContents}, once walked; kept in step with this network's own extracts and inserts. */
    @Nullable
    private Map<ItemKey, Long> counts;

    /** {@link #fluidCountsMap}, once walked; kept in step with this network's own fills and drains. */
    @Nullable
    private Map<FluidKey, Long> fluidCounts;

    /** The scrying font at the scan origin, if any; its battery counts as essence. */
    @Nullable
    private ScryingFontBlockEntity bank;

    // -------- membership ---------------------------------------------------------- //

    /** Is this position part of the scanned body? */
    public boolean holdsTar(BlockPos pos) {
        return tarBody.contains(pos.asLong());
    }

    /** A block found beside the body, an antenna or through a reliquary, awaiting its probe. */
    private record Candidate(BlockPos pos, BlockState state, @Nullable Direction contact,
                             boolean viaReliquary, @Nullable PoolAccess access, int priority) {
    }

    /** Offers a candidate under a key. A key already offered keeps the stricter access and the higher
     *  priority, unless it came through a reliquary or was already refused. */
    private static void offerStorage(Map<Long, Candidate> candidates, long key, Candidate c) {
        Candidate old = candidates.get(key);
        // The first offer under a key fixes the position, state and contact side. Later offers can
        // only tighten access and raise priority.
        if (old == null) {
            candidates.put(key, c);
        } else if (!old.viaReliquary() && old.access() != null) {
            candidates.put(key, new Candidate(old.pos(), old.state(), old.contact(), false,
                    PoolAccess.stricter(old.access(), c.access()), Math.max(old.priority(), c.priority())));
        }
    }

    // -------- construction -------------------------------------------------------- //

    /**
     * Walk the network rooted at the scrying font's block. The body is seeded with the tar within
     * {@link #reach()} of the origin and beside in-range antennas, then flood-filled up to
     * {@link #maxTarBlocks()}. Containers and tanks touching the body, bound through a reliquary tuned
     * to the origin, or standing beside an in-range antenna are probed and pooled.
     */
    public static TarNetwork scan(Level level, BlockPos origin) {
        LongSet tar = new LongOpenHashSet();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        boolean truncated = false;
        boolean craftingTable = false;
        List<AntennaRegistry.Column> tuned = AntennaRegistry.tunedTo(level, origin);
        List<AntennaRegistry.Column> antennas = inRange(origin, tuned);
        // Tuned antennas that no chain of reach connects to the origin.
        int outOfRange = tuned.size() - antennas.size();

        seedTar(level, origin, reach(), tar, queue);
        // Tar touching any piece of an in-range antenna seeds the body too.
        for (AntennaRegistry.Column a : antennas) {
            for (BlockPos piece : a.pieces()) {
                for (Direction d : Direction.values()) {
                    BlockPos n = piece.relative(d);
                    if (level.isLoaded(n) && isTarBody(level.getBlockState(n))
                            && tar.size() < maxTarBlocks() && tar.add(n.asLong())) {
                        queue.add(n);
                    }
                }
            }
        }

        // Non-tar neighbours of the body, each looked at once.
        LongSet touched = new LongOpenHashSet();
        // Containers, keyed by canonical position so both halves of a double chest share one entry.
        Map<Long, Candidate> candidates = new HashMap<>();
        // Tanks, keyed by position.
        Map<Long, Candidate> fluidCandidates = new HashMap<>();

        while (!queue.isEmpty()) {
            BlockPos tarPos = queue.poll();
            for (Direction dir : Direction.values()) {
                BlockPos n = tarPos.relative(dir);
                long key = n.asLong();
                // The origin is never added to the body or probed, so the font never pools itself.
                if (n.equals(origin) || tar.contains(key) || !level.isLoaded(n)) continue;
                if (isTarBody(level.getBlockState(n))) {
                    // Past the cap the extra tar is not added. Its own neighbours are then never
                    // looked at, so containers touching only that part of the body stay out.
                    if (tar.size() >= maxTarBlocks()) {
                        truncated = true;
                    } else {
                        tar.add(key);
                        queue.add(n);
                    }
                    continue;
                }
                // Each non-tar neighbour is probed once, through the first face the flood reached
                // it by. Later contacts on other faces are ignored.
                if (!touched.add(key)) continue;
                BlockState state = level.getBlockState(n);
                // This is flagged before the NEVER_POOLED check, so a crafting table counts even
                // when it is never pooled.
                if (state.is(Tags.Blocks.PLAYER_WORKSTATIONS_CRAFTING_TABLES)) craftingTable = true;
                if (state.getBlock() instanceof ReliquaryBlock || state.getBlock() instanceof ScryingFontBlock)
                    continue;
                Direction contact = dir.getOpposite();
                if (state.is(ModTags.NEVER_POOLED)) continue;
                // The contact side is tried first and then unsided. Either one makes the block a
                // candidate.
                if (level.getCapability(Capabilities.ItemHandler.BLOCK, n, state, null, contact) != null
                        || level.getCapability(Capabilities.ItemHandler.BLOCK, n, state, null, null) != null)
                    offerStorage(candidates, canonicalKey(n, state),
                            new Candidate(n, state, contact, false, PoolAccess.COMMUNE, 0));
                // Tanks are keyed by their own position. Unlike containers, the two halves of a
                // chest-like block are not merged.
                if (fluidHandler(level, n, state, null, contact) != null)
                    offerStorage(fluidCandidates, n.asLong(),
                            new Candidate(n.immutable(), state, contact, false, PoolAccess.COMMUNE, 0));
            }
        }

        // Machines bound through reliquaries tuned to this origin; these override any other offer.
        Set<Long> boundMachines = new HashSet<>();
        for (BlockPos reliquaryPos : ReliquaryRegistry.tunedTo(level, origin)) {
            BlockState reliquaryState = level.getBlockState(reliquaryPos);
            // The registry can list a position whose block is no longer a reliquary, so such
            // entries are passed over.
            if (!(reliquaryState.getBlock() instanceof ReliquaryBlock)) continue;
            for (BlockPos machine : ReliquaryBlock.targets(level, reliquaryPos, reliquaryState)) {
                if (!level.isLoaded(machine)) continue;
                // A machine listed by several reliquaries binds only through the one
                // reliquaryPosFor names, so it joins at most one network by this route.
                if (!reliquaryPos.equals(ReliquaryBlock.reliquaryPosFor(level, machine))) continue;
                BlockState state = level.getBlockState(machine);
                // Recorded before the reliquary and font skip below, so any target this reliquary
                // owns has its tank candidate dropped, even when it is not bound itself.
                boundMachines.add(machine.asLong());

                if (state.getBlock() instanceof ReliquaryBlock || state.getBlock() instanceof ScryingFontBlock)
                    continue;
                // A plain put, so a reliquary binding replaces any offer from the body or an
                // antenna, a refused one included. offerStorage then leaves it untouched.
                candidates.put(canonicalKey(machine, state),
                        new Candidate(machine.immutable(), state, null, true, PoolAccess.COMMUNE, 0));
            }
        }

        // Blocks beside in-range antennas, offered at the antenna's access and priority.
        for (AntennaRegistry.Column a : antennas) {
            List<BlockPos> pieces = a.pieces();
            for (BlockPos piece : pieces) {
                for (Direction dir : Direction.values()) {
                    BlockPos n = piece.relative(dir);
                    // Other pieces of the same column are skipped. Pieces of other antennas are
                    // skipped by the block check below.
                    if (pieces.contains(n) || n.equals(origin) || !level.isLoaded(n)) continue;
                    BlockState st = level.getBlockState(n);
                    if (st.is(Tags.Blocks.PLAYER_WORKSTATIONS_CRAFTING_TABLES)) craftingTable = true;
                    if (st.getBlock() instanceof ReliquaryBlock || st.getBlock() instanceof TarAntennaBlock
                            || st.getBlock() instanceof ScryingFontBlock) continue;
                    if (st.is(ModTags.NEVER_POOLED)) continue;
                    // Fetched once and shared by the item and fluid probes.
                    BlockEntity be = st.hasBlockEntity() ? level.getBlockEntity(n) : null;
                    if (hasItems(level, n, st, be))
                        offerStorage(candidates, canonicalKey(n, st),
                                new Candidate(n.immutable(), st, dir.getOpposite(), false, a.access(), a.priority()));
                    if (fluidHandler(level, n, st, be, dir.getOpposite()) != null)
                        offerStorage(fluidCandidates, n.asLong(),
                                new Candidate(n.immutable(), st, dir.getOpposite(), false, a.access(), a.priority()));
                }
            }
        }

        // Probe the candidates nearest first.
        List<Candidate> ordered = new ArrayList<>(candidates.values());
        // Closest to the origin first. The sorts in dedupeStorage and the constructor are stable,
        // so among ties the nearer entry keeps its place and is the one kept.
        ordered.sort(Comparator.comparingDouble(c -> c.pos().distSqr(origin)));

        List<BoundInventory> bound = new ArrayList<>();
        int unbound = 0;
        for (Candidate c : ordered) {
            // A candidate refused during offering is never probed.
            if (c.access() == null) continue;
            // A crafting table bound through a reliquary joins as a station.
            if (c.viaReliquary() && c.state().is(Tags.Blocks.PLAYER_WORKSTATIONS_CRAFTING_TABLES)) {
                bound.add(BoundInventory.station(c.pos(), c.state()));
                continue;
            }
            BoundInventory b = BoundInventory.probe(level, c.pos(), c.state(), c.contact(), c.viaReliquary(), c.access());
            if (b == null) continue;
            b = b.withPriority(c.priority());

            // A machine reached only by touch or antenna is counted as unbound. Its tank candidate
            // is dropped too, so it adds nothing to the pool.
            if (!c.viaReliquary() && b.kind() == BoundInventory.Kind.MACHINE) {
                // Machines only join through a reliquary; their tanks are not pooled either.
                unbound++;
                fluidCandidates.remove(c.pos().asLong());
                continue;
            }
            bound.add(b);
        }

        // Reliquary-bound machines never pool their tanks.
        fluidCandidates.keySet().removeAll(boundMachines);
        List<FluidStore> tanks = new ArrayList<>();
        List<Candidate> fluidOrdered = new ArrayList<>(fluidCandidates.values());
        fluidOrdered.sort(Comparator.comparingDouble(c -> c.pos().distSqr(origin)));
        for (Candidate c : fluidOrdered) {
            if (c.access() == null) continue;
            BlockEntity be = c.state().hasBlockEntity() ? level.getBlockEntity(c.pos()) : null;
            IFluidHandler h = fluidHandler(level, c.pos(), c.state(), be, c.contact());
            if (h == null) continue;
            tanks.add(new FluidStore(c.pos(), h, c.access(), c.priority(),
                    be == null ? List.of() : List.of(be)));
        }

        TarNetwork net = new TarNetwork(
                Collections.unmodifiableList(dedupeStorage(bound)),
                dedupeTanks(tanks),
                outOfRange, unbound, tar.size(), truncated, craftingTable);
        // Assigned after construction because the body set is built during the scan and is not a
        // constructor argument.
        net.tarBody = tar;
        // The battery counts only when the origin block itself is a font. Otherwise bank stays
        // null and every battery branch is skipped.
        net.bank = level.getBlockEntity(origin) instanceof ScryingFontBlockEntity font ? font : null;
        return net;
    }

    /**
     * The fluid handler at a block: the given side's first, the unsided one behind it. A handler
     * with no tanks counts as none.
     */
    @Nullable
    private static IFluidHandler fluidHandler(Level level, BlockPos pos, BlockState state,
                                              @Nullable BlockEntity be, @Nullable Direction side) {
        IFluidHandler h = side == null ? null
                : level.getCapability(Capabilities.FluidHandler.BLOCK, pos, state, be, side);
        if (h == null) h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, state, be, null);
        return h == null || h.getTanks() <= 0 ? null : h;
    }

    /**
     * Drops tanks that repeat another: the same handler seen twice, or a handler whose every fluid
     * stack (by reference) is already held by a larger one.
     */
    private static List<FluidStore> dedupeTanks(List<FluidStore> tanks) {
        if (tanks.size() < 2) return tanks;
        List<FluidStore> bySize = new ArrayList<>(tanks);
        bySize.sort(Comparator.<FluidStore>comparingInt(t -> t.handler().getTanks()).reversed());
        Map<IFluidHandler, FluidStore> kept = new IdentityHashMap<>();
        Set<FluidStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<FluidStore> dropped = Collections.newSetFromMap(new IdentityHashMap<>());
        for (FluidStore t : bySize) {
            if (kept.containsKey(t.handler())) {
                dropped.add(t);
                continue;
            }
            List<FluidStack> stacks = new ArrayList<>();
            for (int i = 0; i < t.handler().getTanks(); i++) {
                FluidStack f = t.handler().getFluidInTank(i);
                if (!f.isEmpty()) stacks.add(f);
            }
            // Tanks showing no fluid are never dropped by containment, only as a repeat of the
            // same handler.
            if (!stacks.isEmpty() && seen.containsAll(stacks)) {
                dropped.add(t);
                continue;
            }
            kept.put(t.handler(), t);
            seen.addAll(stacks);
        }
        // Unchanged input comes back as is, so the nearest-first order survives into the
        // constructor's stable sorts.
        if (dropped.isEmpty()) return tanks;
        List<FluidStore> out = new ArrayList<>();
        for (FluidStore t : tanks) {
            if (!dropped.contains(t)) out.add(t);
        }
        return out;
    }

    /**
     * Drops storage that repeats another: the same handler seen twice, or a handler whose every stack
     * (by reference) is already held by a larger one. Largest handlers are kept first. A repeated
     * handler merges into the kept one with the stricter access and the higher priority; when the two
     * accesses have no common ground, both are dropped.
     */
    private static List<BoundInventory> dedupeStorage(List<BoundInventory> bound) {
        List<BoundInventory> storage = new ArrayList<>();
        for (BoundInventory b : bound)
            if (b.kind() == BoundInventory.Kind.STORAGE) storage.add(b);
        // With fewer than two storage entries nothing can repeat. Machines and stations always
        // pass through unchanged.
        if (storage.size() < 2) return bound;
        List<BoundInventory> bySize = new ArrayList<>(storage);
        bySize.sort(Comparator.<BoundInventory>comparingInt(b -> b.poolHandler().getSlots()).reversed());
        Map<IItemHandler, BoundInventory> kept = new IdentityHashMap<>();
        Set<ItemStack> seenStacks = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<BoundInventory> dropped = Collections.newSetFromMap(new IdentityHashMap<>());
        // Kept entries whose access or priority changed through a merge.
        Map<BoundInventory, BoundInventory> replaced = new IdentityHashMap<>();
        for (BoundInventory b : bySize) {
            IItemHandler h = b.poolHandler();
            // Identity lookup. Two entries count as the same handler only when they are one
            // object.
            BoundInventory first = kept.get(h);
            if (first != null) {
                dropped.add(b);
                BoundInventory current = replaced.getOrDefault(first, first);
                PoolAccess access = PoolAccess.stricter(current.access(), b.access());
                // When the two accesses share nothing, both the kept entry and this one leave. A
                // later repeat of the same handler is still dropped, because its handler stays in
                // kept.
                if (access == null) {
                    dropped.add(first);
                    continue;
                }
                BoundInventory merged = current.withAccess(access)
                        .withPriority(Math.max(current.priority(), b.priority()));
                if (merged != current) replaced.put(first, merged);
                continue;
            }
            List<ItemStack> stacks = new ArrayList<>();
            for (int slot = 0, n = h.getSlots(); slot < n; slot++) {
                ItemStack s = h.getStackInSlot(slot);
                if (!s.isEmpty()) stacks.add(s);
            }
            // Stacks are compared by reference, so this catches a second view that returns the
            // very same ItemStack objects. A handler with only empty slots is never dropped this
            // way.
            if (!stacks.isEmpty() && seenStacks.containsAll(stacks)) {
                dropped.add(b); // a view onto an inventory already kept
                continue;
            }
            kept.put(h, b);
            seenStacks.addAll(stacks);
        }
        // Returns the same list object when nothing changed. The output keeps the original
        // nearest-first order, not the size order.
        if (dropped.isEmpty() && replaced.isEmpty()) return bound;
        List<BoundInventory> out = new ArrayList<>(bound.size());
        for (BoundInventory b : bound) {
            if (dropped.contains(b)) continue;
            out.add(replaced.getOrDefault(b, b));
        }
        return out;
    }

    /** Is the antenna based at {@code base} tuned to this radio and within reach of it? */
    public static boolean antennaInRange(Level level, BlockPos radio, BlockPos base) {
        for (AntennaRegistry.Column c : inRange(radio, AntennaRegistry.tunedTo(level, radio))) {
            if (c.base().equals(base)) return true;
        }
        return false;
    }

    /**
     * The tuned antennas reachable from the origin: directly, by the larger of the radio's and the
     * antenna's reach, or chained through antennas already reached.
     */
    private static List<AntennaRegistry.Column> inRange(BlockPos origin, List<AntennaRegistry.Column> tuned) {
        List<AntennaRegistry.Column> reached = new ArrayList<>();
        List<AntennaRegistry.Column> pending = new ArrayList<>(tuned);
        ArrayDeque<AntennaRegistry.Column> frontier = new ArrayDeque<>();
        for (Iterator<AntennaRegistry.Column> it = pending.iterator(); it.hasNext();) {
            AntennaRegistry.Column a = it.next();
            // Uses Chebyshev distance, with the larger of the two reaches. With a radio reach of
            // 16, an antenna at distance 20 with reach 24 is reached because 20 ≤ 24.
            if (chebyshev(origin, a.base()) <= Math.max(reach(), a.reach())) { it.remove(); reached.add(a); frontier.add(a); }
        }
        // Breadth first from each newly reached antenna. It stops when nothing new was reached or
        // every tuned antenna is placed. Each step is a linear pass over pending.
        while (!frontier.isEmpty() && !pending.isEmpty()) {
            AntennaRegistry.Column from = frontier.poll();
            for (Iterator<AntennaRegistry.Column> it = pending.iterator(); it.hasNext();) {
                AntennaRegistry.Column a = it.next();
                if (chebyshev(from.base(), a.base()) <= Math.max(from.reach(), a.reach())) { it.remove(); reached.add(a); frontier.add(a); }
            }
        }
        return reached;
    }

    private static int chebyshev(BlockPos a, BlockPos b) {
        return Math.max(Math.abs(a.getX() - b.getX()),
                Math.max(Math.abs(a.getY() - b.getY()), Math.abs(a.getZ() - b.getZ())));
    }

    /**
     * Seed the scan with every body block within {@code r} of {@code centre} in loaded chunks. A
     * section whose palette can hold no body block is skipped without reading its blocks.
     */
    private static void seedTar(Level level, BlockPos centre, int r, LongSet tar, ArrayDeque<BlockPos> queue) {
        int x0 = centre.getX() - r, x1 = centre.getX() + r;
        // y is clamped to the build height, so the section index below stays valid.
        int y0 = Math.max(level.getMinBuildHeight(), centre.getY() - r);
        int y1 = Math.min(level.getMaxBuildHeight() - 1, centre.getY() + r);
        int z0 = centre.getZ() - r, z1 = centre.getZ() + r;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int cx = SectionPos.blockToSectionCoord(x0); cx <= SectionPos.blockToSectionCoord(x1); cx++) {
        for (int cz = SectionPos.blockToSectionCoord(z0); cz <= SectionPos.blockToSectionCoord(z1); cz++) {
            // getChunkNow gives null for chunks that are not loaded and never loads them, so the
            // seed covers loaded chunks only.
            LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
            if (chunk == null) continue;
            for (int sy = SectionPos.blockToSectionCoord(y0); sy <= SectionPos.blockToSectionCoord(y1); sy++) {
                LevelChunkSection section = chunk.getSection(chunk.getSectionIndexFromSectionY(sy));
                // hasOnlyAir is checked first because it is the cheapest test. maybeHas rules a
                // section out from its palette before any block is read.
                if (section.hasOnlyAir() || !section.maybeHas(TarNetwork::isTarBody)) continue;
                int bx0 = Math.max(x0, SectionPos.sectionToBlockCoord(cx));
                int bx1 = Math.min(x1, SectionPos.sectionToBlockCoord(cx, 15));
                int by0 = Math.max(y0, SectionPos.sectionToBlockCoord(sy));
                int by1 = Math.min(y1, SectionPos.sectionToBlockCoord(sy, 15));
                int bz0 = Math.max(z0, SectionPos.sectionToBlockCoord(cz));
                int bz1 = Math.min(z1, SectionPos.sectionToBlockCoord(cz, 15));
                for (int x = bx0; x <= bx1; x++) {
                for (int y = by0; y <= by1; y++) {
                for (int z = bz0; z <= bz1; z++) {
                    // The mask gives in-section coordinates for negative positions too. For
                    // example, x = -1 gives 15 in section -1.
                    if (isTarBody(section.getBlockState(x & SectionPos.SECTION_MASK, y & SectionPos.SECTION_MASK, z & SectionPos.SECTION_MASK))
                            && tar.size() < maxTarBlocks() && tar.add(BlockPos.asLong(x, y, z)))
                        queue.add(p.set(x, y, z).immutable());
                }}}
            }
        }}
    }

    /** Does the block expose an item handler on any side, or unsided? */
    private static boolean hasItems(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be) {
        if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, null) != null) return true;
        for (Direction d : Direction.values()) {
            if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, d) != null) return true;
        }
        return false;
    }

    /** The lesser of a double chest's halves, so either half finds the one entry. */
    private static long canonicalKey(BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof ChestBlock && state.hasProperty(ChestBlock.TYPE)
                && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            // The smaller packed long of the two halves. Both halves compute it alike and so land
            // on one key.
            return Math.min(pos.asLong(), partner.asLong());
        }
        return pos.asLong();
    }

    // -------- queries ------------------------------------------------------------- //

    public List<BoundInventory> bound() { return bound; }

    /** The bound machines. */
    public List<BoundInventory> machines() { return machines; }

    /** The bound storage, highest insert tier first. */
    public List<BoundInventory> storage() { return storage; }

    /** The bound entry at this position, if any. */
    @Nullable
    public BoundInventory find(BlockPos pos) {
        for (BoundInventory b : bound) {
            BlockState s = b.state();
            if (b.pos().equals(pos) || s.getBlock() instanceof ChestBlock && s.hasProperty(ChestBlock.TYPE)
                    && s.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                    && b.pos().relative(ChestBlock.getConnectedDirection(s)).equals(pos)) return b;
        }
        return null;
    }

    public int outOfRange() { return outOfRange; }
    public int unbound() { return unbound; }
    public boolean hasCraftingTable() { return craftingTable; }

    /**
     * Only storage counts. A network of machines or tanks alone reports empty.
     */
    public boolean isEmpty() { return storage.isEmpty(); }

    /** Everything pooled in extractable storage, merged by kind. Returns a copy. */
    public Map<ItemKey, Long> countContents() {
        if (counts == null) counts = walkContents();
        return new LinkedHashMap<>(counts);
    }

    /** One kind's pooled count. */
    public long countOf(ItemKey key) {
        if (counts == null) counts = walkContents();
        return counts.getOrDefault(key, 0L);
    }

    /** Keep the cached counts true to a move of this network's own. */
    private void adjustCount(ItemStack proto, long delta) {
        // Before the first walk there is nothing to keep in step; the next read walks fresh.
        if (counts == null || delta == 0) return;
        ItemKey key = ItemKey.of(proto);
        long now = counts.getOrDefault(key, 0L) + delta;
        // A count that reaches zero or below is removed, so the cache never holds empty kinds.
        if (now > 0) counts.put(key, now); else counts.remove(key);
    }

    /** Reads every live, extractable storage's occupied slots, in storage order. */
    private Map<ItemKey, Long> walkContents() {
        Map<ItemKey, Long> totals = new LinkedHashMap<>();
        for (BoundInventory b : storage) {
            if (!b.access().canExtract() || !b.alive()) continue;
            IItemHandler h = b.poolHandler();
            int n = h.getSlots();
            for (int slot = 0; slot < n; slot++) {
                ItemStack stack = h.getStackInSlot(slot);
                if (!stack.isEmpty())
                    totals.merge(ItemKey.of(stack), (long) stack.getCount(), Long::sum);
            }
        }
        return totals;
    }

    // -------- items ---------------------------------------------------------------- //

    /**
     * Pull up to {@code amount} of the prototype's kind from the pool, lowest priority first. A
     * shortfall is made up by filling pooled empty containers with pooled fluid, when the kind is a
     * filled container.
     */
    public ItemStack extract(ItemStack proto, int amount) {
        if (proto.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        int remaining = amount;
        for (BoundInventory b : extractOrder) {
            if (!b.access().canExtract() || !b.alive()) continue;
            IItemHandler h = b.poolHandler();
            for (int slot = 0, n = h.getSlots(); slot < n && remaining > 0; slot++) {
                ItemStack inSlot = h.getStackInSlot(slot);
                if (inSlot.isEmpty() || !ItemStack.isSameItemSameComponents(inSlot, proto)) continue;
                ItemStack got = h.extractItem(slot, remaining, false);
                if (!got.isEmpty()) remaining -= got.getCount();
            }
            if (remaining <= 0) break;
        }
        int taken = amount - remaining;
        // This must come before makeFilled below. makeFilled extracts the empty and drains the
        // fluid through this same network, and those calls adjust the cached counts themselves.
        // The filled containers it makes never sat in storage, so they are not subtracted here.
        adjustCount(proto, -taken);
        if (remaining > 0) {
            Filled info = filledInfo(proto);
            // Makes one container per round. The first failure ends the loop, because nothing
            // changed that would let a second try succeed.
            while (info != null && remaining > 0 && !makeFilled(proto, info).isEmpty()) {
                remaining--;
                taken++;
            }
        }
        return taken > 0 ? proto.copyWithCount(taken) : ItemStack.EMPTY;
    }

    /**
     * Push into the pool: returns the remainder. Storage is filled tier by tier; within a tier,
     * partial stacks are topped up first, then empty slots are used.
     */
    public ItemStack insert(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack proto = stack.copyWithCount(1);
        ItemStack rest = stack.copy();
        long seen = 0;
        for (int tierStart = 0; tierStart < storage.size() && !rest.isEmpty(); ) {
            int tier = insertTier(storage.get(tierStart));
            int tierEnd = tierStart;
            while (tierEnd < storage.size() && insertTier(storage.get(tierEnd)) == tier) tierEnd++;
            for (int pass = 0; pass < 2 && !rest.isEmpty(); pass++) {
                for (int i = tierStart; i < tierEnd && !rest.isEmpty(); i++) {
                    BoundInventory b = storage.get(i);
                    if (!b.access().canInsert() || !b.alive()) continue;
                    int before = rest.getCount();
                    // Pass 0 tops up matching stacks in every bank of the tier, and pass 1 then
                    // fills empty slots, before the next lower tier is tried.
                    rest = insertInto(b.poolHandler(), rest, pass == 0);
                    // Only extractable storage is counted.
                    if (b.access().canExtract()) seen += before - rest.getCount();
                }
            }
            tierStart = tierEnd;
        }
        adjustCount(proto, seen);
        return rest;
    }

    /** How many of the stack would land in the pool, by simulated inserts; nothing is moved. */
    public int fitCount(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        ItemStack rest = stack.copy();
        for (int pass = 0; pass < 2 && !rest.isEmpty(); pass++)
            for (int i = 0; i < storage.size() && !rest.isEmpty(); i++) {
                BoundInventory b = storage.get(i);
                if (!b.access().canInsert() || !b.alive()) continue;
                IItemHandler h = b.poolHandler();
                for (int slot = 0, n = h.getSlots(); slot < n && !rest.isEmpty(); slot++) {
                    ItemStack inSlot = h.getStackInSlot(slot);
                    boolean target = pass == 0
                            ? !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, rest)
                            : inSlot.isEmpty();
                    if (target) rest = h.insertItem(slot, rest, true);
                }
            }
        // Only simulated inserts are made; every slot is left as it was.
        return stack.getCount() - rest.getCount();
    }

    /** Would every stack fit, by simulated inserts? A slot used by one stack is not offered to another. */
    public boolean canFitAll(List<ItemStack> stacks) {
        IdentityHashMap<IItemHandler, BitSet> used = new IdentityHashMap<>();
        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) continue;
            ItemStack rest = stack.copy();
            for (int pass = 0; pass < 2 && !rest.isEmpty(); pass++)
                for (int i = 0; i < storage.size() && !rest.isEmpty(); i++) {
                    BoundInventory b = storage.get(i);
                    if (!b.access().canInsert() || !b.alive()) continue;
                    IItemHandler h = b.poolHandler();
                    // Keyed by handler identity, so two entries sharing one handler share the used
                    // slots.
                    BitSet taken = used.computeIfAbsent(h, k -> new BitSet());
                    for (int slot = 0, n = h.getSlots(); slot < n && !rest.isEmpty(); slot++) {
                        if (taken.get(slot)) continue;
                        ItemStack inSlot = h.getStackInSlot(slot);
                        boolean target = pass == 0
                                ? !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, rest)
                                : inSlot.isEmpty();
                        if (!target) continue;
                        ItemStack after = h.insertItem(slot, rest, true);
                        // A simulated insert leaves the slot unchanged. Marking it keeps a later
                        // stack from counting the same room twice.
                        if (after.getCount() < rest.getCount()) { taken.set(slot); rest = after; }
                    }
                }
            if (!rest.isEmpty()) return false;
        }
        return true;
    }

    // -------- fluid ------------------------------------------------------------------ //

    /** Is this position one of the pooled tanks? */
    public boolean tanksAt(BlockPos pos) {
        for (FluidStore t : tanks) if (t.pos().equals(pos)) return true;
        return false;
    }

    /** The pooled tanks, highest insert tier first. */
    public List<FluidStore> tanks() { return tanks; }

    private static boolean isEssence(FluidStack f) {
        return !f.isEmpty() && f.getFluid().isSame(ModFluids.ESSENCE.get());
    }

    /**
     * The pool's essence as an {@link IEnergyStorage}: one unit of energy per unit of essence, moved
     * through {@link #insertFluid} and {@link #drainFluid}, the bank's battery included.
     */
    public IEnergyStorage energy() {
        return new IEnergyStorage() {
            @Override
            public int receiveEnergy(int toReceive, boolean simulate) {
                if (toReceive <= 0) return 0;
                return insertFluid(ModFluids.essence(toReceive), simulate);
            }

            @Override
            public int extractEnergy(int toExtract, boolean simulate) {
                // A one-unit essence stack serves only as the kind; toExtract sets the amount.
                return drainFluid(ModFluids.essence(1), toExtract, simulate);
            }

            @Override
            public int getEnergyStored() {
                // The pool can hold more than an int, so the long total is clamped.
                return (int) Math.min(Integer.MAX_VALUE, fluidAmount(ModFluids.essence(1)));
            }

            @Override
            public int getMaxEnergyStored() {
                // free room, probed by a simulated insert
                long room = insertFluid(ModFluids.essence(Integer.MAX_VALUE / 2), true);
                return (int) Math.min(Integer.MAX_VALUE, getEnergyStored() + room);
            }

            @Override
            public boolean canExtract() {
                return true;
            }

            @Override
            public boolean canReceive() {
                return true;
            }
        };
    }

    /**
     * Everything pooled in extractable tanks, merged by kind, with the bank's battery as essence.
     * Returns a copy.
     *
     * @see #countContents()
     */
    public Map<FluidKey, Long> countFluids() {
        return new LinkedHashMap<>(fluidCountsMap());
    }

    /** One kind's pooled amount. */
    public long fluidAmount(FluidStack fluid) {
        return fluid.isEmpty() ? 0 : fluidCountsMap().getOrDefault(FluidKey.of(fluid), 0L);
    }

    private Map<FluidKey, Long> fluidCountsMap() {
        if (fluidCounts == null) {
            Map<FluidKey, Long> totals = new LinkedHashMap<>();
            for (FluidStore t : tanks) {
                if (!t.access().canExtract() || !t.alive()) continue;
                for (int tank = 0, n = t.handler().getTanks(); tank < n; tank++) {
                    FluidStack f = t.handler().getFluidInTank(tank);
                    if (!f.isEmpty()) totals.merge(FluidKey.of(f), (long) f.getAmount(), Long::sum);
                }
            }
            // The bank's battery counts as essence.
            if (bank != null && bank.energy() > 0) totals.merge(FluidKey.of(ModFluids.essence(1)), (long) bank.energy(), Long::sum);
            fluidCounts = totals;
        }
        return fluidCounts;
    }

    private void adjustFluid(FluidStack proto, long delta) {
        if (fluidCounts == null || delta == 0) return;
        FluidKey key = FluidKey.of(proto);
        long now = fluidCounts.getOrDefault(key, 0L) + delta;
        if (now > 0) fluidCounts.put(key, now); else fluidCounts.remove(key);
    }

    /**
     * Push a fluid into the pool: returns the amount that landed. Essence goes to the bank's battery
     * first. Then two passes over the tanks: first those already holding this fluid, then the rest.
     */
    public int insertFluid(FluidStack stack, boolean simulate) {
        if (stack.isEmpty()) return 0;
        IFluidHandler.FluidAction action = simulate
                ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
        int left = stack.getAmount();
        long seen = 0; // only what the cached counts include
        if (bank != null && isEssence(stack)) {
            // Battery intake counts toward the cache because fluidCountsMap counts the battery as
            // essence.
            int in = bank.receiveBattery(left, simulate);
            left -= in;
            seen += in;
        }
        for (int pass = 0; pass < 2 && left > 0; pass++)
            for (FluidStore t : tanks) {
                if (left <= 0) break;
                if (!t.access().canInsert() || !t.alive()
                        || holds(t.handler(), stack) != (pass == 0)) continue;
                int in = t.handler().fill(stack.copyWithAmount(left), action);
                left -= in;
                // Only extractable tanks are in the cache, so only their intake is added.
                if (t.access().canExtract()) seen += in;
            }
        // Simulated fills leave the cache alone.
        if (!simulate) adjustFluid(stack, seen);
        return stack.getAmount() - left;
    }

    /** Does any of the handler's tanks already hold this fluid? */
    private static boolean holds(IFluidHandler h, FluidStack fluid) {
        for (int tank = 0, n = h.getTanks(); tank < n; tank++)
            if (FluidStack.isSameFluidSameComponents(h.getFluidInTank(tank), fluid)) return true;
        return false;
    }

    /**
     * Drain a fluid from the pool: returns the amount drained. Tanks go first; a shortfall of essence
     * is taken from the bank's battery.
     */
    public int drainFluid(FluidStack fluid, int amount, boolean simulate) {
        int taken = drainTanks(fluid, amount, simulate);
        if (taken < amount && bank != null && isEssence(fluid)) {
            int more = bank.extractBattery(amount - taken, simulate);
            // drainTanks adjusted for its own share; this adjusts for the battery's share.
            if (!simulate) adjustFluid(fluid, -more);
            taken += more;
        }
        return taken;
    }

    /**
     * Top up the bank's battery with essence drained from the tanks. What the battery doesn't take
     * goes back into the pool.
     *
     * @return essence moved into the battery
     */
    public int refillBank() {
        if (bank == null || tanks.isEmpty()) return 0;
        // Drains no more than the battery can take now, so normally nothing has to go back.
        int room = ScryingFontBlockEntity.batteryCapacity() - bank.energy();
        if (room <= 0) return 0;
        FluidStack essence = ModFluids.essence(1);
        int got = drainTanks(essence, room, false);
        int in = bank.receiveBattery(got, false);
        // the battery counts as essence too
        adjustFluid(essence, in);
        // insertFluid offers essence to the battery first again, then to the tanks. Whatever fits
        // neither is not returned.
        if (in < got) insertFluid(essence.copyWithAmount(got - in), false);
        return in;
    }

    /** Drain a fluid from the tanks only, lowest priority first: returns the amount drained. */
    public int drainTanks(FluidStack fluid, int amount, boolean simulate) {
        if (fluid.isEmpty() || amount <= 0) return 0;
        IFluidHandler.FluidAction action = simulate
                ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
        int left = amount;
        for (FluidStore t : tankDrainOrder) {
            if (left <= 0) break;
            if (!t.access().canExtract() || !t.alive()) continue;
            // Lowest priority first, and nearest first within one priority.
            left -= t.handler().drain(fluid.copyWithAmount(left), action).getAmount();
        }
        int taken = amount - left;
        if (!simulate) adjustFluid(fluid, -taken);
        return taken;
    }

    /**
     * A drain-only handler presenting one fluid as one tank holding whatever the pool holds of it.
     */
    public IFluidHandler source(FluidStack fluid) {
        FluidStack proto = fluid.copyWithAmount(1);
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                return 1;
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                // The amount comes from the cached counts, battery included for essence, clamped
                // to an int.
                return proto.copyWithAmount((int) Math.min(Integer.MAX_VALUE, fluidAmount(proto)));
            }

            @Override
            public int getTankCapacity(int tank) {
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) {
                return FluidStack.isSameFluidSameComponents(stack, proto);
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                return 0;
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                if (!FluidStack.isSameFluidSameComponents(resource, proto)) return FluidStack.EMPTY;
                return drain(resource.getAmount(), action);
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                // Drains through drainFluid, so the bank's battery backs essence here too.
                int got = drainFluid(proto, maxDrain, action.simulate());
                return got <= 0 ? FluidStack.EMPTY : proto.copyWithAmount(got);
            }
        };
    }

    /** A fill-only handler that pushes every fill into the pool. */
    public IFluidHandler sink() {
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                return 1;
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                // Reports no content, so callers see an empty tank that accepts any fluid.
                return FluidStack.EMPTY;
            }

            @Override
            public int getTankCapacity(int tank) {
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) {
                return true;
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                // Fills go through insertFluid, so essence reaches the battery first.
                return insertFluid(resource, action.simulate());
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                return FluidStack.EMPTY;
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                return FluidStack.EMPTY;
            }
        };
    }

    // -------- filled containers ---------------------------------------------------- //

    /** A filled container: the empty it comes from and the fluid it holds. */
    public record Filled(ItemStack empty, FluidStack fluid) {
    }

    /** {@link #computeFilledInfo} per kind, cached. */
    private static final Map<ItemKey, Optional<Filled>> FILLED = new ConcurrentHashMap<>();

    /** What this kind of filled container is, when it is one the pool can make; null otherwise. */
    @Nullable
    public static Filled filledInfo(ItemStack proto) {
        if (proto.isEmpty()) return null;
        ItemKey key = ItemKey.of(proto);
        Optional<Filled> known = FILLED.get(key);
        if (known == null) {
            // Shared by every network. Past 20000 kinds the whole map is cleared instead of
            // evicting single entries.
            if (FILLED.size() > 20000) FILLED.clear(); // keeps the cache bounded
            // A kind that is not a fillable container is cached as empty, so it is not recomputed
            // on later calls.
            known = Optional.ofNullable(computeFilledInfo(proto));
            FILLED.put(key, known);
        }
        return known.orElse(null);
    }

    @Nullable
    private static Filled computeFilledInfo(ItemStack proto) {
        FluidStack fluid = FluidUtil.getFluidContained(proto).orElse(FluidStack.EMPTY);
        if (fluid.isEmpty()) return null;
        // A container with a crafting remainder uses it as its empty. Otherwise a single copy is
        // drained through its own handler to find the empty.
        ItemStack empty = proto.getCraftingRemainingItem();
        if (empty.isEmpty()) // no crafting remainder: drain a copy through its own fluid handler
            empty = FluidUtil.getFluidHandler(proto.copyWithCount(1))
                    .map(h -> { h.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE); return h.getContainer(); })
                    .orElse(ItemStack.EMPTY);
        // Null also when the drain leaves the item unchanged, so a container the pool cannot empty
        // is never offered as makeable.
        return empty.isEmpty() || ItemStack.isSameItemSameComponents(empty, proto)
                ? null // nothing left, or draining did not change the item
                : new Filled(empty.copyWithCount(1), fluid);
    }

    /** How many of this filled container the pool could make now from its empties and fluid. */
    public long fillable(ItemStack proto) {
        if (counts == null) counts = walkContents();
        return fillable(proto, counts, fluidCountsMap());
    }

    /** {@link #fillable} against counts already walked. */
    public static long fillable(ItemStack proto, Map<ItemKey, Long> items, Map<FluidKey, Long> fluids) {
        Filled info = filledInfo(proto);
        if (info == null) return 0;
        long empties = items.getOrDefault(ItemKey.of(info.empty()), 0L);
        // Whole fills only, the fewer of empties and fluid. For example, 5 empties and 2500 fluid
        // at 1000 per fill make 2. The max keeps a zero-amount fluid from dividing by zero.
        return Math.min(empties, fluids.getOrDefault(FluidKey.of(info.fluid()), 0L)
                / Math.max(1, info.fluid().getAmount()));
    }

    /** {@link #countContents} plus what {@link #fillable} could make of each wanted kind. */
    public Map<ItemKey, Long> countWithFills(Iterable<ItemStack> wanted) {
        // countContents returns a copy, so the in-place adds leave the cache alone.
        return withFills(countContents(), fluidCountsMap(), wanted);
    }

    /** {@link #countWithFills} over a recipe's flattened inputs. */
    public Map<ItemKey, Long> countWithFillsFor(List<List<ItemStack>> inputs) {
        return countWithFills(flatten(inputs));
    }

    /** Adds to {@code stock}, in place, what {@link #fillable} could make of each wanted kind. */
    public static Map<ItemKey, Long> withFills(Map<ItemKey, Long> stock,
            Map<FluidKey, Long> fluids, Iterable<ItemStack> wanted) {
        // With no fluid nothing can be filled, so stock comes back untouched.
        if (fluids.isEmpty()) return stock;
        // Each wanted kind is judged against the full stock. Two kinds sharing an empty or a fluid
        // each count it in full.
        Map<ItemKey, Long> base = new HashMap<>(stock); // fills are judged against the stock before any adds
        Set<ItemKey> done = new HashSet<>();
        for (ItemStack w : wanted) {
            ItemKey key = ItemKey.of(w);
            // A kind listed again among the alternatives is added only once.
            if (!done.add(key)) continue;
            long extra = fillable(w, base, fluids);
            if (extra > 0) stock.merge(key, extra, Long::sum);
        }
        return stock;
    }

    /** All alternatives of all inputs in one list. */
    public static List<ItemStack> flatten(List<List<ItemStack>> inputs) {
        List<ItemStack> all = new ArrayList<>();
        for (List<ItemStack> alts : inputs) all.addAll(alts);
        return all;
    }

    /**
     * Make one filled container: an empty taken from the pool, filled from the pool's fluid. If the
     * fill would not produce the wanted kind, the empty goes back into the pool.
     */
    private ItemStack makeFilled(ItemStack proto, Filled info) {
        // Checked before taking an empty, so a fill that cannot complete never moves an empty out.
        // For essence this includes the battery.
        if (fluidAmount(info.fluid()) < info.fluid().getAmount()) return ItemStack.EMPTY;
        ItemStack empty = extract(info.empty(), 1);
        if (empty.isEmpty()) return ItemStack.EMPTY;
        // Simulate first: the result must be exactly the wanted kind.
        FluidActionResult result = FluidUtil.tryFillContainer(empty, source(info.fluid()),
                info.fluid().getAmount(), null, false);
        if (result.isSuccess() && ItemStack.isSameItemSameComponents(result.getResult(), proto)) {
            result = FluidUtil.tryFillContainer(empty, source(info.fluid()),
                    info.fluid().getAmount(), null, true);
            return result.isSuccess() ? result.getResult() : ItemStack.EMPTY;
        }
        // The empty was already taken through extract, so it goes back through insert and both
        // counts stay true.
        insert(empty);
        return ItemStack.EMPTY;
    }

    /** One insert pass over a handler's slots: top-ups of matching stacks ({@code mergeOnly}) or
     *  placements into empty slots. */
    private static ItemStack insertInto(IItemHandler h, ItemStack rest, boolean mergeOnly) {
        for (int slot = 0, n = h.getSlots(); slot < n && !rest.isEmpty(); slot++) {
            ItemStack inSlot = h.getStackInSlot(slot);
            boolean target = mergeOnly
                    ? !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, rest)
                    : inSlot.isEmpty();
            if (target) rest = h.insertItem(slot, rest, false);
        }
        return rest;
    }
}
