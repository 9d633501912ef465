package com.gardatec.contract;

import com.gardatec.network.FluidKey;
import com.gardatec.network.ItemKey;
import com.gardatec.network.LooseMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Plans a craft against a working copy of the stock: each input is drawn from stock
 * first, and the shortfall is crafted from the best known source or recorded as missing.
 * Caps recursion depth, node count and work so a huge tree can't stall it; whatever's
 * cut off reads as missing rather than hanging.
 */
public final class CraftPlanner {

    /** A contract the planner may run, with the machine that runs it. */
    public record Source(ContractData contract, Component machine) {}

    /** One craft requirement: item or fluid, needed vs already in stock, and any shortfall. A fluid row has
     *  {@code fluid} set, an item row {@code item} set. */
    public static final class Node {
        public ItemStack item;
        public final FluidStack fluid;
        public final long needed;
        public long fromStock;
        /** How much this node crafts; for items capped to {@code ops * perOp}. */
        public long crafted;
        public long missing;
        /** The source that makes this, or null to read the shortfall as missing. */
        @Nullable public Source source;
        /** How many crafts the source needs. */
        public int ops;
        public final int depth;
        public final List<Node> children = new ArrayList<>();
        Node(ItemStack item, FluidStack fluid, long needed, int depth) {
            this.item = item; this.fluid = fluid; this.needed = needed; this.depth = depth;
        }
        public boolean isFluid() {
            return !fluid.isEmpty();
        }
    }

    /** The whole plan, from the target down to its drawn stock. */
    public record Plan(Node root, Map<Object, Long> missing, List<Step> steps, boolean truncated,
                       Map<ItemKey, Long> claimItems, Map<FluidKey, Long> claimFluids) {
        public boolean complete() {
            return missing.isEmpty() && !truncated;
        }
    }

    /** How many times the given contract runs, for the ledger. */
    public record Step(ContractData contract, int ops) {}

    private final List<Source> sources;                 // only the sources the tree may use
    private final Map<ItemKey, Long> stock;    // working copy
    private final Map<FluidKey, Long> fluids;
    /**
     * Real stock only ever goes down. Claims are taken from it alone, so items crafted earlier in
     * the plan and added to the working copy are never claimed.
     */
    private final Map<ItemKey, Long> real;     // untouched stock, for claims
    private final Map<FluidKey, Long> realFluids;
    private final Map<ItemKey, Long> claimItems = new LinkedHashMap<>();
    private final Map<FluidKey, Long> claimFluids = new LinkedHashMap<>();
    private final int maxDepth;
    private final int maxNodes;
    private int nodes;
    private final Map<Object, Long> missing = new LinkedHashMap<>();
    /** Ops per produced contract, in order of first craft. */
    private final Map<ContractData, Integer> stepOps = new LinkedHashMap<>();
    /** The contracts that craft a contract's inputs, from every branch it is planned in. */
    private final Map<ContractData, Set<ContractData>> feeders = new HashMap<>();
    /** Produced contracts already on the current path; revisiting one would be a recipe cycle. */
    private final Set<ContractData> visiting = new HashSet<>();
    private int work;
    private boolean truncated;

    /** Caps for the client-side preview. */
    public static final int CLIENT_DEPTH = 16;
    public static final int CLIENT_NODES = 512;
    /**
     * Counts loop iterations in take() and bestSource(), not nodes.
     */
    private static final int WORK_LIMIT = 200_000;

    private CraftPlanner(List<Source> sources, Map<ItemKey, Long> stock, Map<FluidKey, Long> fluids,
                         int maxDepth, int maxNodes) {
        this.sources = sources;
        // Copies, so planning never changes the caller's maps. stock/fluids are drawn down and
        // refilled with crafted outputs; real/realFluids are only drawn down.
        this.stock = new HashMap<>(stock);
        this.fluids = new HashMap<>(fluids);
        this.real = new HashMap<>(stock);
        this.realFluids = new HashMap<>(fluids);
        this.maxDepth = maxDepth;
        this.maxNodes = maxNodes;
    }

    /** Plan making {@code ops} runs of {@code root}, drawing on {@code stock} as it goes. */
    public static Plan plan(Source root, int ops, List<Source> sources,
                             Map<ItemKey, Long> stock, Map<FluidKey, Long> fluids,
                             int maxDepth, int maxNodes) {
        CraftPlanner planner = new CraftPlanner(sources, stock, fluids, maxDepth, maxNodes);
        ContractData rc = root.contract();
        // Multiplied in long so a large ops times perOp can't overflow int. For example, 64 ops at
        // 4 per op need 256.
        Node node = rc.tracksFluid()
            ? new Node(ItemStack.EMPTY, rc.trackedFluid().copyWithAmount(1), (long) ops * rc.perOp(), 0)
            : new Node(rc.primaryOutput().copyWithCount(1), FluidStack.EMPTY, (long) ops * rc.perOp(), 0);
        // Set before craft() so that, once the root is crafted, exactly this amount leaves the
        // working stock.
        node.crafted = node.needed; // the root's whole output is the target
        // Counts the root; planItem/planFluid count each child.
        planner.nodes = 1;
        planner.craft(node, root, ops, List.of(node.item));
        List<Step> steps = new ArrayList<>();
        Set<ContractData> placed = new LinkedHashSet<>();
        planner.stepOps.keySet().forEach(c -> planner.place(c, placed));
        placed.forEach(c -> steps.add(new Step(c, planner.stepOps.get(c))));
        return new Plan(node, planner.missing, steps, planner.truncated, planner.claimItems, planner.claimFluids);
    }


    /** Add {@code c} after the contracts that feed it, so the ledger runs producers first. visiting
     *  marks the contracts being placed, so a cycle across branches ends instead of recursing. */
    private void place(ContractData c, Set<ContractData> placed) {
        if (placed.contains(c) || !visiting.add(c)) return;
        for (ContractData f : feeders.getOrDefault(c, Set.of())) place(f, placed);
        placed.add(c);
    }

    /** Stop growing the tree once it's big or the craft pass has worked hard enough. */
    private boolean overBudget() {
        if (nodes < maxNodes && work < WORK_LIMIT) return false;
        // Sticky: once set, every later shortfall is recorded as missing, and complete() stays
        // false.
        truncated = true;
        return true;
    }

    /** Fill {@code node}'s inputs and convert its outputs back into the ledger. */
    private void craft(Node node, Source source, int ops, List<ItemStack> made) {
        ContractData c = source.contract();
        node.source = source;
        node.ops = ops;
        // Only ancestors block reuse, since the contract is removed again after its children. The
        // same contract can still appear in sibling branches.
        visiting.add(c);
        List<List<ItemStack>> inputs = c.inputsFor(stock);
        for (int i = 0; i < inputs.size(); i++) {
            List<ItemStack> alts = inputs.get(i);
            // Inputs the machine keeps are neither drawn nor planned.
            if (alts.isEmpty() || ContractData.staysInMachine(alts)) continue;
            // A count of 0 is treated as 1. For example, 3 per op over 4 ops needs 12.
            long need = (long) Math.max(1, alts.get(0).getCount()) * ops;
            node.children.add(planItem(LooseMatch.widenOne(alts, stock.keySet()), c.tagFor(i), need, node.depth + 1));
        }
        for (FluidStack f : c.fluidInputs()) {
            node.children.add(planFluid(f, (long) f.getAmount() * ops, node.depth + 1));
        }
        visiting.remove(c);
        for (Node child : node.children)
            if (child.source != null) feeders.computeIfAbsent(c, k -> new LinkedHashSet<>()).add(child.source.contract());
        // Merging sums the ops when a contract is planned in several branches. The key keeps its
        // first insertion position; place() later puts the feeders of every branch before it.
        stepOps.merge(c, ops, Integer::sum); // children first
        // Every output, surplus included, goes into the working stock, so later siblings can draw
        // on leftovers.
        for (ItemStack o : c.outputs()) stock.merge(ItemKey.of(o), (long) o.getCount() * ops, Long::sum);
        for (FluidStack f : c.fluidOutputs()) fluids.merge(FluidKey.of(f), (long) f.getAmount() * ops, Long::sum);
        // The node's own output goes to its parent, so it leaves the working stock.
        if (!node.isFluid()) take(made, node.crafted, false);
        else fluids.merge(FluidKey.of(node.fluid), -node.crafted, Long::sum);
    }

    private Node planItem(List<ItemStack> alts, @Nullable TagKey<Item> tag, long need, int depth) {
        nodes++;
        ItemStack shown = mostPlentiful(alts);
        Node node = new Node(shown.copyWithCount(1), FluidStack.EMPTY, need, depth);
        node.fromStock = take(alts, need, true);
        long rest = need - node.fromStock;
        if (rest <= 0) return node;

        // The depth cutoff short-circuits before overBudget(), so it leaves truncated unset and
        // appears only through missing.
        Source best = (depth < maxDepth && !overBudget()) ? bestSource(alts, tag, null) : null;
        if (best == null) {
            node.missing = rest;
            // missing mixes ItemKey and FluidKey keys, so its key type is Object.
            missing.merge(ItemKey.of(shown), rest, Long::sum);
            return node;
        }
        ItemStack made = madeOf(best.contract(), alts, tag);
        // Shows the concrete item the source makes, for example one item filling a tag input.
        if (!made.isEmpty()) node.item = made.copyWithCount(1);
        long perOp = outputOf(best.contract(), alts, tag);
        // Ceiling division: rest 10 at perOp 4 gives 3 ops, which make 12. perOp is at least 1, so
        // this never divides by zero.
        int ops = (int) Math.min(Integer.MAX_VALUE, (rest + perOp - 1) / perOp);
        // craft() removes node.crafted from the working stock, so only the shortfall leaves. In
        // the example above, the 2 surplus items stay.
        node.crafted = rest;
        craft(node, best, ops, best.contract().outputs().stream().filter(o -> fills(o, alts, tag)).toList());
        // This differs from rest only when ops was clamped to Integer.MAX_VALUE.
        node.crafted = Math.min(node.crafted, (long) ops * perOp);
        return node;
    }

    private Node planFluid(FluidStack f, long need, int depth) {
        nodes++;
        Node node = new Node(ItemStack.EMPTY, f.copyWithAmount(1), need, depth);
        FluidKey key = FluidKey.of(f);
        // Negative working counts are read as zero.
        long have = Math.max(0, fluids.getOrDefault(key, 0L));
        node.fromStock = Math.min(have, need);
        fluids.put(key, have - node.fromStock);
        long realHave = Math.max(0, realFluids.getOrDefault(key, 0L));
        // Only the part still covered by real stock is claimed.
        long fromReal = Math.min(realHave, node.fromStock);
        if (fromReal > 0) {
            realFluids.put(key, realHave - fromReal);
            claimFluids.merge(key, fromReal, Long::sum);
        }
        long rest = need - node.fromStock;
        if (rest <= 0) return node;

        Source best = (depth < maxDepth && !overBudget()) ? bestSource(List.of(), null, f) : null;
        if (best == null) {
            node.missing = rest;
            missing.merge(key, rest, Long::sum);
            return node;
        }
        long perOp = 0;
        for (FluidStack o : best.contract().fluidOutputs())
            if (FluidStack.isSameFluidSameComponents(o, f)) perOp += o.getAmount();
        // At least 1, so the ceiling division below never divides by zero.
        perOp = Math.max(1, perOp);
        int ops = (int) Math.min(Integer.MAX_VALUE, (rest + perOp - 1) / perOp);
        node.crafted = rest;
        craft(node, best, ops, List.of());
        return node;
    }

    /** Draw from {@code stock}, biggest pile first. */
    private long take(List<ItemStack> alts, long need, boolean claim) {
        long got = 0;
        List<ItemStack> order = new ArrayList<>(alts);
        // Largest working pile first; absent keys count as 0. List.sort is stable, so ties keep
        // their alternative order.
        order.sort((a, b) -> Long.compare(stock.getOrDefault(ItemKey.of(b), 0L), stock.getOrDefault(ItemKey.of(a), 0L)));
        for (ItemStack alt : order) {
            work++;
            if (got >= need) break;
            ItemKey k = ItemKey.of(alt);
            long have = Math.max(0, stock.getOrDefault(k, 0L));
            long drawn = Math.min(have, need - got);
            if (drawn > 0) {
                stock.put(k, have - drawn);
                got += drawn;
                if (claim) {
                    long realHave = Math.max(0, real.getOrDefault(k, 0L));
                    // Example: the working stock holds 10, of which real covers 4, and 8 are
                    // taken; only 4 are claimed.
                    long fromReal = Math.min(realHave, drawn);
                    if (fromReal > 0) {
                        real.put(k, realHave - fromReal);
                        claimItems.merge(k, fromReal, Long::sum);
                    }
                }
            }
        }
        return got;
    }

    private ItemStack mostPlentiful(List<ItemStack> alts) {
        // Requires non-empty alts. Starting at -1 lets the first alternative win even at zero
        // stock; ties keep the earlier one.
        ItemStack best = alts.get(0);
        long most = -1;
        for (ItemStack alt : alts) {
            long have = stock.getOrDefault(ItemKey.of(alt), 0L);
            if (have > most) { most = have; best = alt; }
        }
        return best;
    }

    private static boolean fills(ItemStack output, List<ItemStack> alts, @Nullable TagKey<Item> tag) {
        // A tag match is enough; otherwise the item and its components must match an alternative
        // exactly.
        if (tag != null && output.is(tag)) return true;
        for (ItemStack alt : alts) if (ItemStack.isSameItemSameComponents(output, alt)) return true;
        return false;
    }

    /** The contract output that fills this input, or empty. */
    private static ItemStack madeOf(ContractData c, List<ItemStack> alts, @Nullable TagKey<Item> tag) {
        for (ItemStack o : c.outputs()) if (fills(o, alts, tag)) return o;
        return ItemStack.EMPTY;
    }

    /** Total items this contract yields toward this input per op. */
    private static long outputOf(ContractData c, List<ItemStack> alts, @Nullable TagKey<Item> tag) {
        long n = 0;
        for (ItemStack o : c.outputs()) if (fills(o, alts, tag)) n += o.getCount();
        // At least 1 so callers can divide by it.
        return Math.max(1, n);
    }

    /** The source making this input whose own inputs are best covered by stock, skipping ones already on the path. */
    @Nullable
    private Source bestSource(List<ItemStack> alts, @Nullable TagKey<Item> tag, @Nullable FluidStack fluid) {
        Source best = null;
        // Any candidate beats -1. The strict comparison below keeps the earliest source on a tie.
        double bestScore = -1;
        for (Source s : sources) {
            work++;
            ContractData c = s.contract();
            if (visiting.contains(c) || !makes(c, alts, tag, fluid)) continue;
            double covered = 0;
            int inputs = 0;
            for (List<ItemStack> options : c.inputs()) {
                if (ContractData.staysInMachine(options)) continue;
                inputs++;
                for (ItemStack alt : options) {
                    work++;
                    // An input is covered when any alternative has one op's worth (count 0 read as
                    // 1). ops is not considered.
                    if (stock.getOrDefault(ItemKey.of(alt), 0L) >= Math.max(1, alt.getCount())) { covered++; break; }
                }
            }
            for (FluidStack f : c.fluidInputs()) {
                inputs++;
                if (fluids.getOrDefault(FluidKey.of(f), 0L) >= f.getAmount()) covered++;
            }
            // For example, 2 of 3 inputs covered scores 0.667. A source with no inputs scores 1.
            double score = inputs == 0 ? 1 : covered / inputs;
            if (score > bestScore) { bestScore = score; best = s; }
        }
        return best;
    }

    /** Does this contract turn out the wanted thing? */
    private static boolean makes(ContractData c, List<ItemStack> alts, @Nullable TagKey<Item> tag, @Nullable FluidStack fluid) {
        // A fluid request ignores alts and tag.
        if (fluid != null) {
            for (FluidStack o : c.fluidOutputs())
                if (FluidStack.isSameFluidSameComponents(o, fluid)) return true;
            return false;
        }
        return !madeOf(c, alts, tag).isEmpty();
    }

    /** The tree flattened root-first, for one render pass. */
    public static List<Node> lines(Plan plan) {
        List<Node> out = new ArrayList<>();
        // Depth-first, parent before children.
        walk(plan.root(), out);
        return out;
    }

    private static void walk(Node n, List<Node> out) {
        out.add(n);
        for (Node c : n.children) walk(c, out);
    }
}
