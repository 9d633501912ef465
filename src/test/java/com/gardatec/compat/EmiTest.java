/*
 * Uses the EMI host to check the + fill action and drag-and-drop. The + fill puts a recipe into
 * the scrying font's crafting grid from its pool, into a furnace bound to the font, or into a
 * scribing lectern's draft. A drop writes into a lectern cell. Recipes and pool setups come from
 * JeiTest's helpers and data pack, which is written once before all tests. Server results are read
 * after a couple of ticks. It also checks that the font is an EMI crafting workstation and that
 * the shared search text reads from EMI when no JEI bridge is set. Tests that change static EMI or
 * search state restore it in a finally block.
 */
package com.gardatec.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.client.ScribingLecternScreen;
import com.gardatec.menu.ScribingLecternMenu;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.neoforge.NeoForgeEmiStack;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.host.EmiHost;
import dev.emi.emi.host.HostEmiRecipe;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 33: EMI's + fills the font grid, a machine or the lectern; drops onto lectern cells; workstations; search. */
class EmiTest {
    @TempDir static Path pack;
    Host host;

    @BeforeAll
    static void data() throws Exception {
        Host.boot().addPack(JeiTest.writePack(pack));
    }

    EmiRecipe recipe(String id) {
        // Looks up the recipe by id through JeiTest and wraps it as an EMI recipe.
        return EmiHost.recipe(JeiTest.recipe(host, id));
    }

    /**
     * Reads the server side of the open menu, which is where a fill takes effect.
     */
    ItemStack serverSlot(int i) {
        return host.player.containerMenu.getSlot(i).getItem();
    }

    @Test
    void plusFillsFontGridFromPool() {
        host = Host.boot();
        // The true flag puts a crafting table on the tar, and the pool chest holds ten oak planks.
        JeiTest.openFont(host, true, new ItemStack(Items.OAK_PLANKS, 10));
        assertTrue(EmiApi.getRecipeManager().getWorkstations(VanillaEmiRecipeCategories.CRAFTING).stream()
                .anyMatch(w -> w.getEmiStacks().get(0).getItemStack().is(ModItems.SCRYING_FONT.get())));
        // The 2x2 crafting table recipe fills grid slots 1, 2, 4 and 5 of the nine grid slots.
        assertTrue(EmiHost.fill(recipe("crafting_table"), 1));
        host.tick(2);
        for (int i = 1; i <= 9; i++) assertEquals(i == 1 || i == 2 || i == 4 || i == 5 ? 1 : 0, serverSlot(i).getCount(), "grid " + i);
        // Four planks move, leaving 10 - 4 = 6 in the pool chest.
        assertEquals(6, ((Container) host.level.getBlockEntity(JeiTest.CHEST)).getItem(0).getCount());
    }

    @Test
    void fontFillRefusesOrBatches() {
        host = Host.boot();
        JeiTest.openFont(host, false, new ItemStack(Items.OAK_PLANKS, 10));
        assertFalse(EmiHost.canFill(recipe("crafting_table"), 1), "no crafting table on the tar");
        host = Host.boot();
        JeiTest.openFont(host, true, new ItemStack(Items.OAK_PLANKS, 3));
        assertFalse(EmiHost.fill(recipe("crafting_table"), 1), "three planks for four cells");
        host = Host.boot();
        JeiTest.openFont(host, true, new ItemStack(Items.OAK_PLANKS, 10));
        // Asking for 64 crafts with 10 planks over 4 cells gives 10 / 4 = 2 per cell.
        assertTrue(EmiHost.fill(recipe("crafting_table"), 64));
        host.tick(2);
        assertEquals(2, serverSlot(5).getCount(), "shift fills as many crafts as the scarcest cell allows");
    }

    @Test
    void plusFillsBoundFurnace() {
        host = Host.boot();
        // With no crafting table, the bound furnace is the target, and the pool holds five
        // cobblestone.
        JeiTest.openFont(host, false, new ItemStack(Items.COBBLESTONE, 5));
        EmiRecipe stone = recipe("stone");
        EmiIngredient water = NeoForgeEmiStack.of(new FluidStack(Fluids.WATER, 250));
        assertFalse(EmiHost.canFill(new HostEmiRecipe(stone.getCategory(), null, List.of(water), stone.getOutputs(), null), 1),
                "the pool holds no water");
        assertFalse(EmiHost.fill(new HostEmiRecipe(VanillaEmiRecipeCategories.SMOKING, null, stone.getInputs(), stone.getOutputs(), null), 1),
                "no smoker is bound");
        // The stone recipe sends cobblestone to the furnace's input slot.
        assertTrue(EmiHost.fill(stone, 1));
        host.tick(2);
        assertTrue(((Container) host.level.getBlockEntity(JeiTest.FURNACE)).getItem(0).is(Items.COBBLESTONE));
    }

    @Test
    void plusOnEmiRecipeScreenFillsFurnace() {
        host = Host.boot();
        JeiTest.openFont(host, false, new ItemStack(Items.OAK_LOG, 5));
        // handledScreen points EMI at the font's screen while another screen is open over it. The
        // finally block resets this static.
        EmiHost.handledScreen = (AbstractContainerScreen<?>) host.minecraft.screen;
        host.minecraft.setScreen(new Screen(Component.literal("EMI recipes")) {}); // EMI's recipe screen over the font's
        try {
            assertTrue(EmiHost.fill(new HostEmiRecipe(VanillaEmiRecipeCategories.SMELTING, null, List.of(EmiStack.of(Items.OAK_LOG)),
                    List.of(EmiStack.of(Items.CHARCOAL)), null), 1));
        } finally {
            EmiHost.handledScreen = null;
        }
        host.tick(2);
        assertTrue(((Container) host.level.getBlockEntity(JeiTest.FURNACE)).getItem(0).is(Items.OAK_LOG));
    }

    @Test
    void plusAndDropWriteLecternDraft() {
        host = Host.boot();
        BlockPos pos = new BlockPos(2, 1, 2);
        host.level.setBlock(pos, ModBlocks.SCRIBING_LECTERN.get().defaultBlockState(), 3);
        // An empty-hand click opens the lectern, and the ticks open its menu and screen on the
        // client.
        host.use(pos, Direction.UP, ItemStack.EMPTY);
        host.tick(2);
        ScribingLecternMenu menu = (ScribingLecternMenu) host.localPlayer.containerMenu;
        ScribingLecternScreen screen = (ScribingLecternScreen) host.minecraft.screen;
        assertTrue(EmiHost.fill(recipe("crafting_table"), 1));
        // The crafting table recipe is written into the draft's grid: cell 4 holds planks, cell 2
        // stays empty, and the draft is not a processing recipe.
        assertTrue(menu.draft.grid[4].is(Items.OAK_PLANKS) && menu.draft.grid[2].isEmpty() && !menu.draft.processing);
        var cell = screen.ghostTargets().get(2).area();
        // Dropping five sticks onto ghost target 2 writes a single stick into grid cell 2.
        assertTrue(EmiHost.drop(screen, EmiStack.of(new ItemStack(Items.STICK, 5)), cell.getX() + 1, cell.getY() + 1));
        assertEquals(1, menu.draft.grid[2].getCount());

        // One ingredient with two alternatives and an amount of 3.
        EmiIngredient anyStone = EmiIngredient.of(List.of(EmiStack.of(Items.COBBLESTONE), EmiStack.of(Items.STONE)), 3);
        EmiRecipe processing = new HostEmiRecipe(VanillaEmiRecipeCategories.SMELTING, null,
                List.of(anyStone, NeoForgeEmiStack.of(new FluidStack(Fluids.WATER, 250))), List.of(EmiStack.of(Items.COAL)), null);
        // The processing fill switches the draft to processing. The stone input keeps its count
        // and both alternatives, and the water keeps its 250.
        assertTrue(EmiHost.fill(processing, 1));
        assertEquals(3, menu.draft.inputs[0].item().getCount());
        assertEquals(2, menu.draft.inputs[0].alternatives().size());
        assertEquals(250, menu.draft.inputs[1].fluid().getAmount());
        assertTrue(menu.draft.processing && menu.draft.outputs[0].item().is(Items.COAL));
        // In processing mode the same cell is input 2, and a fluid dropped with an amount of 1 is
        // stored as 1000.
        assertTrue(EmiHost.drop(screen, EmiStack.of(Fluids.WATER, 1), cell.getX(), cell.getY()));
        assertEquals(1000, menu.draft.inputs[2].fluid().getAmount(), "a bare fluid is written as a bucket");
        assertFalse(EmiHost.fill(new HostEmiRecipe(VanillaEmiRecipeCategories.SMELTING, null, List.of(anyStone), List.of(), null), 1),
                "no output");
    }

    @Test
    void searchReadsEmiWithoutJei() {
        Host.boot();
        // Saves the JEI bridge and clears both bridges, so only EMI's reload can set one. The JEI
        // bridge and the search text are restored afterwards.
        SearchSync.Bridge jei = SearchSync.jei;
        SearchSync.jei = null;
        SearchSync.emi = null;
        try {
            EmiHost.reload(); // EMI's reload registers the plugin again, and with it the bridge
            EmiApi.setSearchText("coal");
            assertEquals("coal", SearchSync.get());
        } finally {
            SearchSync.jei = jei;
            EmiApi.setSearchText("");
        }
    }
}
