/*
 * Drives CraftPlanner.plan on in-memory contracts and stock maps, with no world placed. The
 * helpers build one-input, one-output sources and calls with no fluid stock, so each test names
 * only the goal, its ops, the usable contracts and the depth and node limits. Each test then
 * checks the plan's step order, op counts, claimed and missing stock and its complete and
 * truncated flags.
 */
package com.gardatec.contract;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.network.FluidKey;
import com.gardatec.network.ItemKey;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Rules under job 14: CraftPlanner draws stock, crafts shortfalls through the best contract, and stops at its limits. */
class CraftPlannerTest {
    @BeforeAll
    static void boot() { Host.boot(); }

    static CraftPlanner.Source src(Item in, int nIn, Item out, int nOut) {
        return new CraftPlanner.Source(ContractData.of(List.of(List.of(new ItemStack(in, nIn))), List.of(new ItemStack(out, nOut))), Component.empty());
    }

    static Map<ItemKey, Long> stock(Item i, long n) { return Map.of(ItemKey.of(new ItemStack(i)), n); }

    static CraftPlanner.Plan plan(CraftPlanner.Source goal, int ops, List<CraftPlanner.Source> sources, Map<ItemKey, Long> stock, int depth, int nodes) {
        return CraftPlanner.plan(goal, ops, sources, stock, Map.of(), depth, nodes);
    }

    /**
     * GLASS turns 5 stone into 1 glass per op, and STONE turns 1 cobblestone into 4 stone per op;
     * the worked numbers below follow from these ratios.
     */
    static final CraftPlanner.Source GLASS = src(Items.STONE, 5, Items.GLASS, 1), STONE = src(Items.COBBLESTONE, 1, Items.STONE, 4);

    @Test
    void craftsShortfallsThroughContractsProducersFirst() {
        // Two glass ops need 2 × 5 = 10 stone, and there is none in stock, so STONE covers it in
        // ceil(10 / 4) = 3 ops, drawing 3 of the 10 cobblestone.
        var plan = plan(GLASS, 2, List.of(GLASS, STONE), stock(Items.COBBLESTONE, 10), 16, 512);
        assertTrue(plan.complete());
        assertEquals(List.of(STONE.contract(), GLASS.contract()), plan.steps().stream().map(CraftPlanner.Step::contract).toList());
        assertEquals(3, plan.steps().get(0).ops(), "10 stone at 4 per op");
        assertEquals(Map.of(ItemKey.of(new ItemStack(Items.COBBLESTONE)), 3L), plan.claimItems());
        var lines = CraftPlanner.lines(plan);
        assertEquals(List.of(Items.GLASS, Items.STONE, Items.COBBLESTONE), lines.stream().map(n -> n.item.getItem()).toList());
        // Crafted is the 10 stone the glass needs, not the 12 that 3 STONE ops yield.
        assertEquals(10, lines.get(1).crafted);
        assertEquals(List.of(Items.GLASS, Items.STONE), List.of(plan.root().item.getItem(), plan.root().children.get(0).item.getItem()));
    }

    @Test
    void aContractPlannedAgainRunsAfterTheProducerItsLaterBranchNeeds() {
        var stone = src(Items.COBBLESTONE, 1, Items.STONE, 1);
        var glass = src(Items.STONE, 1, Items.GLASS, 1);
        var cobble = src(Items.DIRT, 1, Items.COBBLESTONE, 1);
        var book = new CraftPlanner.Source(ContractData.of(List.of(List.of(new ItemStack(Items.STONE)), List.of(new ItemStack(Items.GLASS))),
                List.of(new ItemStack(Items.BOOK))), Component.empty());
        // Book needs a stone and a glass. The stone branch runs stone for 1 op on the lone
        // cobblestone. The glass branch needs another stone and no cobblestone is left, so cobble
        // makes one from dirt. The expected order merges both stone requests into one 2-op step
        // that runs after cobble.
        var plan = CraftPlanner.plan(book, 1, List.of(stone, glass, cobble),
                Map.of(ItemKey.of(new ItemStack(Items.COBBLESTONE)), 1L, ItemKey.of(new ItemStack(Items.DIRT)), 5L), Map.of(), 16, 512);
        assertTrue(plan.complete());
        assertEquals(List.of(cobble.contract(), stone.contract(), glass.contract(), book.contract()),
                plan.steps().stream().map(CraftPlanner.Step::contract).toList());
        assertEquals(2, plan.steps().get(1).ops());
    }

    @Test
    void reportsWhatIsMissingAndStopsAtCycles() {
        // One glass needs 5 stone: 2 come from stock and 3 from one STONE op, whose 1 cobblestone
        // is absent, so 1 cobblestone is missing. No limit is hit, so truncated stays false.
        var plan = plan(GLASS, 1, List.of(GLASS, STONE), stock(Items.STONE, 2), 16, 512);
        assertFalse(plan.complete());
        assertFalse(plan.truncated());
        assertEquals(Map.of(ItemKey.of(new ItemStack(Items.COBBLESTONE)), 1L), plan.missing());
        assertEquals(Map.of(ItemKey.of(new ItemStack(Items.STONE)), 2L), plan.claimItems(), "stock is claimed even when short");

        var back = src(Items.STONE, 1, Items.COBBLESTONE, 1);
        // back closes a loop with STONE. With no stock, 5 stone need 2 STONE ops, and their 2
        // cobblestone need 2 back ops, which need 2 stone again. Stone is not planned under
        // itself, so those 2 stone are missing.
        var cyclic = plan(GLASS, 1, List.of(GLASS, STONE, back), Map.of(), 16, 512);
        assertFalse(cyclic.complete());
        assertEquals(Map.of(ItemKey.of(new ItemStack(Items.STONE)), 2L), cyclic.missing(), "stone is not made again under itself");
        assertEquals(3, cyclic.steps().size());
        // both takes 4 stone and a glass in separate inputs, and each branch runs STONE on its
        // own. That is 1 op plus 2 ops, well within the 10 cobblestone.
        var both = new CraftPlanner.Source(ContractData.of(List.of(List.of(new ItemStack(Items.STONE, 4)), List.of(new ItemStack(Items.GLASS))),
                List.of(new ItemStack(Items.BOOK))), Component.empty());
        assertTrue(plan(both, 1, List.of(GLASS, STONE), stock(Items.COBBLESTONE, 10), 16, 512).complete(), "a sibling may use a contract again");
    }

    @Test
    void choosesTheBestCoveredOfSeveralContracts() {
        var fromDirt = src(Items.DIRT, 1, Items.STONE, 1);
        // STONE has no cobblestone to draw on while fromDirt has its dirt, so fromDirt is chosen
        // and runs 5 ops for 5 stone.
        var plan = plan(GLASS, 1, List.of(STONE, fromDirt), stock(Items.DIRT, 5), 16, 512);
        assertTrue(plan.complete());
        assertEquals(fromDirt.contract(), plan.steps().get(0).contract());
        assertEquals(5, plan.steps().get(0).ops());
    }

    @Test
    void limitsDepthAndNodes() {
        // Depth 1 leaves no level to run STONE under GLASS, so all 5 stone read as missing,
        // although the 9 cobblestone could make them.
        var deep = plan(GLASS, 1, List.of(STONE), stock(Items.COBBLESTONE, 9), 1, 512);
        assertFalse(deep.complete());
        assertFalse(deep.truncated(), "the depth cut reads as missing");
        assertEquals(5L, deep.missing().get(ItemKey.of(new ItemStack(Items.STONE))));
        var small = plan(GLASS, 1, List.of(STONE), stock(Items.COBBLESTONE, 9), 16, 1);
        assertTrue(small.truncated());
        assertFalse(small.complete());
    }

    @Test
    void plansFluidsFromStockThenContracts() {
        var water = new FluidStack(Fluids.WATER, 1000);
        var goal = new CraftPlanner.Source(ContractData.of(List.of(), List.of(new ItemStack(Items.GLASS)), List.of(water), List.of()), Component.empty());
        var pump = new CraftPlanner.Source(ContractData.of(List.of(List.of(new ItemStack(Items.BUCKET))), List.of(),
                List.of(), List.of(new FluidStack(Fluids.WATER, 250))), Component.empty());
        // goal needs 1000 mB of water and pump yields 250 mB per bucket. The 300 mB in stock are
        // claimed, and the other 700 mB take ceil(700 / 250) = 3 ops.
        var plan = CraftPlanner.plan(goal, 1, List.of(pump), stock(Items.BUCKET, 64), Map.of(FluidKey.of(water), 300L), 16, 512);
        assertTrue(plan.complete());
        assertEquals(3, plan.steps().get(0).ops(), "700 mB at 250 per op");
        assertEquals(Map.of(FluidKey.of(water), 300L), plan.claimFluids());
    }
}
