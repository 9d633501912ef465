/*
 * Tests JEI integration against a shared world built by openFont. That world has a scrying font, a
 * tar-soaked log east of it, a chest of stock beside the log, an optional crafting table on the
 * log, and a furnace bound by a reliquary tuned to the font. Before any test runs, a resource pack
 * with one shaped crafting recipe and one smelting recipe is written and added, so recipe can look
 * them up by id. Each test boots its own Host and drives JeiHost.transfer, the lectern screen's
 * ghost drop targets, or the search sync between the font screen, JEI and EMI. JadeTest reuses
 * openFont and these positions.
 */
package com.gardatec.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.client.ScribingLecternScreen;
import com.gardatec.menu.ScribingLecternMenu;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.host.JeiHost;
import mezz.jei.host.SlotsView;
import mezz.jei.host.TransferError;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 32: JEI's + fills the font grid, a machine or the lectern; drag onto lectern cells; catalysts; search sync. */
class JeiTest {
    /**
     * CHEST is two blocks east of the font, so it sits beside the log at FONT.east() rather than
     * touching the font; FURNACE stands apart at z 4.
     */
    static final BlockPos FONT = new BlockPos(0, 1, 0), CHEST = FONT.east(2), FURNACE = new BlockPos(0, 1, 4);
    @TempDir static Path pack;
    Host host;

    @BeforeAll
    static void data() throws Exception {
        Host.boot().addPack(writePack(pack));
    }

    /** Recipes the tests show (the mod ships none). */
    static Path writePack(Path pack) throws Exception {
        // The recipes live under data/minecraft/recipe, so their ids fall in the minecraft
        // namespace, matching the withDefaultNamespace lookup in recipe().
        Path r = Files.createDirectories(pack.resolve("data/minecraft/recipe"));
        // The pattern is a 2x2 square of oak planks, so one crafting table costs four planks. With
        // 10 in the chest, 6 are left after one transfer.
        Files.writeString(r.resolve("crafting_table.json"), "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"##\",\"##\"],"
                + "\"key\":{\"#\":{\"item\":\"minecraft:oak_planks\"}},\"result\":{\"id\":\"minecraft:crafting_table\"}}");
        Files.writeString(r.resolve("stone.json"), "{\"type\":\"minecraft:smelting\",\"ingredient\":{\"item\":\"minecraft:cobblestone\"},"
                + "\"result\":{\"id\":\"minecraft:stone\"},\"experience\":0.1,\"cookingtime\":200}");
        return pack;
    }

    /** A font with a tar-soaked log touching it, a chest of {@code stock} on the log, optionally a crafting table;
     *  a furnace bound by a reliquary tuned to the font; the player opens the font's screen. */
    static ScryingFontMenu openFont(Host host, boolean table, ItemStack stock) {
        host.level.setBlock(FONT, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        host.level.setBlock(FONT.east(), ModBlocks.TAR_SOAKED_LOG.get().defaultBlockState(), 3);
        if (table) host.level.setBlock(FONT.east().above(), Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        host.level.setBlock(CHEST, Blocks.CHEST.defaultBlockState(), 3);
        ((Container) host.level.getBlockEntity(CHEST)).setItem(0, stock);
        host.level.setBlock(FURNACE, Blocks.FURNACE.defaultBlockState(), 3);
        // The reliquary is attached downward onto the furnace; after the link below, the font
        // lists this furnace as its first machine.
        host.level.setBlock(FURNACE.above(), ModBlocks.RELIQUARY.get().defaultBlockState()
                .setValue(ReliquaryBlock.ATTACH, ReliquaryBlock.Attach.DOWN), 3);
        ((ReliquaryBlockEntity) host.level.getBlockEntity(FURNACE.above())).setLink(GlobalPos.of(host.level.dimension(), FONT), null);
        // Using the font's top face with an empty hand opens its screen. The cast on the return
        // line expects the font's menu to be open on the client after the three ticks.
        host.use(FONT, Direction.UP, ItemStack.EMPTY);
        host.tick(3);
        return (ScryingFontMenu) host.localPlayer.containerMenu;
    }

    @SuppressWarnings("unchecked")
    static <R> R recipe(Host host, String id) {
        // byKey finds the recipe by id in the server's recipe manager, and orElseThrow fails the
        // test if the pack was not loaded. The unchecked cast hands the result back as whatever
        // type the caller's parameter expects.
        return (R) host.server.getRecipeManager().byKey(ResourceLocation.withDefaultNamespace(id)).orElseThrow();
    }

    /**
     * Reads the server player's menu, not the client's, so the assertions see what the server
     * actually moved.
     */
    ItemStack serverSlot(int i) {
        return host.player.containerMenu.getSlot(i).getItem();
    }

    @Test
    void plusFillsFontGridFromPool() {
        host = Host.boot();
        ScryingFontMenu menu = openFont(host, true, new ItemStack(Items.OAK_PLANKS, 10));
        assertTrue(JeiHost.catalysts(RecipeTypes.CRAFTING).stream().anyMatch(s -> s.is(ModItems.SCRYING_FONT.get())));
        // The first call passes false as the last flag and the second passes true. Only after the
        // second call do items reach the server grid.
        assertNull(JeiHost.transfer(menu, RecipeTypes.CRAFTING, recipe(host, "crafting_table"), host.localPlayer, false, false));
        host.tick(2);
        assertTrue(serverSlot(1).isEmpty(), "the + state check moves nothing");
        assertNull(JeiHost.transfer(menu, RecipeTypes.CRAFTING, recipe(host, "crafting_table"), host.localPlayer, false, true));
        host.tick(2);
        // Slots 1 to 9 are the 3x3 grid in row order, so the 2x2 pattern fills the top-left
        // square. Slots 1, 2, 4 and 5 hold one plank each, and 3, 6, 7, 8 and 9 stay empty.
        for (int i = 1; i <= 9; i++) assertEquals(i == 1 || i == 2 || i == 4 || i == 5 ? 1 : 0, serverSlot(i).getCount(), "grid " + i);
        assertEquals(6, ((Container) host.level.getBlockEntity(CHEST)).getItem(0).getCount());
        assertTrue(serverSlot(0).is(Items.CRAFTING_TABLE), "the font's result slot");
    }

    @Test
    void fontTransferErrors() {
        host = Host.boot();
        ScryingFontMenu menu = openFont(host, false, new ItemStack(Items.OAK_PLANKS, 10));
        // Without a crafting table on the log, the transfer fails with a TransferError carrying
        // the text checked below.
        TransferError noTable = (TransferError) JeiHost.transfer(menu, RecipeTypes.CRAFTING, recipe(host, "crafting_table"), host.localPlayer, false, true);
        assertEquals("Put a crafting table on the tar to craft here", noTable.message().getString());

        host = Host.boot();
        // A fresh world with only three planks, one short of the four the recipe needs.
        menu = openFont(host, true, new ItemStack(Items.OAK_PLANKS, 3));
        // Passing the recipe's own slot views lets the error name the exact view that cannot be
        // filled.
        SlotsView slots = SlotsView.of(recipe(host, "crafting_table"));
        TransferError missing = (TransferError) JeiHost.transfer(menu, RecipeTypes.CRAFTING, recipe(host, "crafting_table"),
                slots, host.localPlayer, false, true);
        assertEquals(IRecipeTransferError.Type.USER_FACING, missing.getType());
        assertEquals(java.util.List.of(slots.getSlotViews().get(4)), missing.missingSlots(), "the fourth plank's cell");
        // Ten plank inputs are more than the nine grid cells, and that is reported as an INTERNAL
        // error rather than a user-facing one.
        SlotsView ten = new SlotsView();
        for (int i = 0; i < 10; i++) ten.input(new ItemStack(Items.OAK_PLANKS));
        assertEquals(IRecipeTransferError.Type.INTERNAL,
                JeiHost.transfer(menu, RecipeTypes.CRAFTING, recipe(host, "crafting_table"), ten, host.localPlayer, false, true).getType());
        // Neither failed transfer may move anything, so slot 1 of the server grid is still empty
        // two ticks later.
        host.tick(2);
        assertTrue(serverSlot(1).isEmpty());
    }

    @Test
    void plusFillsBoundFurnace() {
        host = Host.boot();
        ScryingFontMenu menu = openFont(host, false, new ItemStack(Items.COBBLESTONE, 5));
        // The client tray lists the bound furnace as machine 0, which a smelting transfer targets.
        assertEquals(FURNACE, menu.clientTray().machines().get(0).pos());
        assertNull(JeiHost.transfer(menu, RecipeTypes.SMELTING, recipe(host, "stone"), host.localPlayer, false, true));
        host.tick(2);
        // Only the item in the furnace's slot 0 is compared, not its count.
        assertEquals(new ItemStack(Items.COBBLESTONE).getItem(), ((Container) host.level.getBlockEntity(FURNACE)).getItem(0).getItem());
        // No smoker is bound, so a smoking recipe finds no machine; a fluid the pool lacks is named.
        assertEquals(IRecipeTransferError.Type.INTERNAL, JeiHost.transfer(menu, RecipeTypes.SMOKING, recipe(host, "stone"),
                SlotsView.of(recipe(host, "stone")), host.localPlayer, false, false).getType());
        // A view asking for 1000 of water, which the pool does not hold, must produce a
        // user-readable message.
        TransferError fluid = (TransferError) JeiHost.transfer(menu, RecipeTypes.SMELTING, recipe(host, "stone"),
                new SlotsView().input(new FluidStack(Fluids.WATER, 1000)), host.localPlayer, false, false);
        assertEquals("Not enough fluid in the pool", fluid.message().getString());
    }

    @Test
    void plusAndDragWriteLecternDraft() {
        host = Host.boot();
        BlockPos pos = new BlockPos(2, 1, 2);
        host.level.setBlock(pos, ModBlocks.SCRIBING_LECTERN.get().defaultBlockState(), 3);
        host.use(pos, Direction.UP, ItemStack.EMPTY);
        host.tick(2);
        ScribingLecternMenu menu = (ScribingLecternMenu) host.localPlayer.containerMenu;
        // On the lectern a transfer writes the recipe into menu.draft instead of moving items.
        // Plank cell 4 is set, corner cell 2 stays empty and the draft stays in crafting mode.
        assertNull(JeiHost.transfer(menu, RecipeTypes.CRAFTING, recipe(host, "crafting_table"), host.localPlayer, false, true));
        assertTrue(menu.draft.grid[4].is(Items.OAK_PLANKS) && menu.draft.grid[2].isEmpty() && !menu.draft.processing);

        ScribingLecternScreen screen = (ScribingLecternScreen) host.minecraft.screen;
        // The third ghost target is the third grid cell; the drop lands one pixel inside its area.
        var cell = screen.ghostTargets().get(2).area();
        assertTrue(JeiHost.dropGhost(screen, new ItemStack(Items.STICK, 5), cell.getX() + 1, cell.getY() + 1));
        assertTrue(menu.draft.grid[2].is(Items.STICK));
        assertFalse(JeiHost.dropGhost(screen, new FluidStack(Fluids.WATER, 1), cell.getX() + 1, cell.getY() + 1), "grid takes no fluid");

        // A smelting transfer switches the draft to processing, with cobblestone as input 0 and
        // stone as output 0.
        assertNull(JeiHost.transfer(menu, RecipeTypes.SMELTING, recipe(host, "stone"), host.localPlayer, false, true));
        assertTrue(menu.draft.processing && menu.draft.inputs[0].item().is(Items.COBBLESTONE) && menu.draft.outputs[0].item().is(Items.STONE));
        assertEquals(IRecipeTransferError.Type.INTERNAL, JeiHost.transfer(menu, RecipeTypes.SMELTING, recipe(host, "stone"),
                new SlotsView().input(new ItemStack(Items.COAL)), host.localPlayer, false, true).getType(), "no output");
        // In processing mode the same target maps to draft.inputs[2], and the five sticks are
        // stored with a count of 1.
        assertTrue(JeiHost.dropGhost(screen, new ItemStack(Items.STICK, 5), cell.getX(), cell.getY()));
        assertEquals(1, menu.draft.inputs[2].item().getCount(), "a dragged stack is written as one");
        var next = screen.ghostTargets().get(3).area();
        // The next target takes a fluid in processing mode, and 1 of water is stored as 1000.
        assertTrue(JeiHost.dropGhost(screen, new FluidStack(Fluids.WATER, 1), next.getX(), next.getY()));
        assertEquals(1000, menu.draft.inputs[3].fluid().getAmount(), "a dragged fluid is written as a bucket");
    }

    @Test
    void fontSearchFollowsJeiBothWays() {
        host = Host.boot();
        openFont(host, true, new ItemStack(Items.OAK_PLANKS, 10));
        var screen = host.minecraft.screen;
        // Setting the text of JEI's ingredient filter stands for typing in JEI's own search field.
        var filter = JeiHost.runtime.getIngredientFilter();
        filter.setFilterText("plank");
        click(screen, 306, 58); // the ⇄ button: the empty search box takes JEI's text
        try {
            // shows checks that the rendered frame contains the text, proving the font's search
            // box took JEI's text after the click.
            assertTrue(host.minecraft.renderFrame(0, 0).shows("plank"));
            filter.setFilterText("stone");
            // After one tick the new JEI text shows too, so the sync keeps following JEI without
            // another click.
            host.tick();
            assertTrue(host.minecraft.renderFrame(0, 0).shows("stone"));
            click(screen, 390, 60); // the search box, past the text
            // Typing 's' at the end of "stone" yields "stones", which must reach both JEI's filter
            // and EMI's search.
            screen.charTyped('s', 0);
            assertEquals("stones", filter.getFilterText());
            assertEquals("stones", dev.emi.emi.api.EmiApi.getSearchText());
        } finally {
            // Sets the client config's syncViewerSearch back to false and clears the shared search
            // text, even if an assertion failed, so later tests start without sync.
            com.gardatec.config.GardatecConfig.CLIENT.syncViewerSearch.set(false);
            SearchSync.set("");
        }
    }

    /**
     * A press and a release with button 0 at the same point, making one full left click.
     */
    static void click(net.minecraft.client.gui.screens.Screen screen, double x, double y) {
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    @Test
    void jeiVerdictOnlyForJeisOwnText() {
        Host.boot();
        JeiHost.runtime.getIngredientFilter().setFilterText("stone");
        // Each viewer gets a different text, so the next line shows which one SearchSync.get
        // reads.
        dev.emi.emi.api.EmiApi.setSearchText("emi");
        assertEquals("stone", SearchSync.get(), "JEI is read before EMI");
        // The test expects a verdict even with surrounding spaces and upper case, as long as the
        // text is JEI's current text.
        SearchSync.Verdict v = SearchSync.jeiFor(" STONE ");
        // Under "stone" the verdict accepts cobblestone, rejects a stick and rejects water.
        assertTrue(v.item(new ItemStack(Items.COBBLESTONE)));
        assertFalse(v.item(new ItemStack(Items.STICK)));
        assertFalse(v.fluid(new FluidStack(Fluids.WATER, 1)));
        assertNull(SearchSync.jeiFor("stick"), "another text than JEI's gets no verdict");
        SearchSync.set("");
    }
}
