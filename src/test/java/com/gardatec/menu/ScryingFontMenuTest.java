/*
 * Tests the scrying font's menu and screen over a pool made from whatever storage the font can
 * reach. Here that is a chest standing beside a tar-soaked log that stands beside the font. Each
 * test fills the chest (and sometimes a pitch cask), opens the screen by using the font with an
 * empty hand, and then either clicks the screen at offsets from its top-left corner or sends
 * payloads straight to the server. Results are read back from the chest, the cask, the player's
 * inventory, the cursor stack and the items and text drawn in rendered frames. Covered are
 * browsing, searching and sorting, taking and inserting, fluid fill and pour, crafting from the
 * pool, client-side page joining, and overlay layout.
 */
package com.gardatec.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.PitchCaskBlockEntity;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.client.ScryingFontScreen;
import com.gardatec.contract.ContractData;
import com.gardatec.net.ContentsPayload;
import com.gardatec.net.ContentsPayload.Entry;
import com.gardatec.net.FillGridPayload;
import com.gardatec.net.FluidActionPayload;
import com.gardatec.net.FontActionPayload;
import com.gardatec.net.FontActionPayload.Action;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModFluids;
import com.gardatec.registry.ModItems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Jobs 5-8: the font screen browses, searches and sorts the pool; takes and inserts; fills and pours fluid; crafts from the pool. */
class ScryingFontMenuTest {
    /**
     * Layout around the font: the log is east of it and the chest east of the log. Helpers below
     * put a cask north of the log, a crafting table above it, and a furnace two blocks south of
     * the font.
     */
    static final BlockPos FONT = new BlockPos(0, 1, 0), LOG = FONT.east();
    Host host;
    ChestBlockEntity chest;
    ScryingFontScreen screen;
    int left, top;

    @BeforeEach
    void world() {
        host = Host.boot();
        // Stands the player just north of the font, in reach for the empty-hand use in open().
        host.player.setPos(0.5, 1, -1.5);
        host.level.setBlock(FONT, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        // The chest touches the log but not the font, yet its items show in the pool, so the font
        // reaches the chest through the log.
        host.level.setBlock(LOG, ModBlocks.TAR_SOAKED_LOG.get().defaultBlockState(), 3);
        host.level.setBlock(LOG.east(), Blocks.CHEST.defaultBlockState(), 3);
        chest = (ChestBlockEntity) host.level.getBlockEntity(LOG.east());
    }

    /** Fills the chest, right-clicks the font with an empty hand and returns its screen. */
    private ScryingFontMenu open(ItemStack... stacks) {
        // Stacks go into chest slots 0, 1, 2 and so on, in argument order.
        for (int i = 0; i < stacks.length; i++) chest.setItem(i, stacks[i]);
        host.use(FONT, Direction.UP, ItemStack.EMPTY);
        // The tick lets the client open the screen before it is read; without it the cast would
        // see the wrong screen.
        host.tick();
        screen = (ScryingFontScreen) host.minecraft.screen;
        // The corner is saved so that click() and shown() can work in coordinates relative to the
        // screen.
        left = screen.getGuiLeft();
        top = screen.getGuiTop();
        return (ScryingFontMenu) host.player.containerMenu;
    }

    /** Clicks (press and release) at a point of the screen relative to its corner, then ticks. */
    private void click(int x, int y, int button) {
        screen.mouseClicked(left + x, top + y, button);
        screen.mouseReleased(left + x, top + y, button);
        host.tick();
    }

    /** Runs the clicks with shift held. */
    private static void shift(Runnable clicks) {
        // The shift flag is static, so the finally clears it even when an assertion inside fails;
        // otherwise later tests would see shift held.
        Screen.setShiftDown(true);
        try {
            clicks.run();
        } finally {
            Screen.setShiftDown(false);
        }
    }

    /** Clicks the pool grid's cell. */
    private void cell(int i, int button) { click(17 + i % 9 * 18, 27 + i / 9 * 18, button); }

    /** The items the screen draws in the pool grid, in order. */
    private List<Item> shown() {
        // Renders with the mouse at (0, 0) and keeps only item draws inside the grid band: below
        // the top edge, less than 108 pixels (six rows) down, and left of x 170, which leaves out
        // the panel to the right.
        return host.minecraft.renderFrame(0, 0).items.stream()
                .filter(i -> i.y() > top && i.y() < top + 108 && i.x() < left + 170).map(i -> i.stack().getItem()).toList();
    }

    private int inChest(Item item) {
        int n = 0;
        // Adds up every stack of the item across all 27 chest slots.
        for (int i = 0; i < 27; i++) if (chest.getItem(i).is(item)) n += chest.getItem(i).getCount();
        return n;
    }

    @Test
    void browseSearchAndSortThePool() {
        open(new ItemStack(Items.COBBLESTONE, 5), new ItemStack(Items.STICK, 20), new ItemStack(Items.IRON_INGOT, 10),
                new ItemStack(ModItems.TAR_SOAKED_LOG.get()));
        Item log = ModItems.TAR_SOAKED_LOG.get();
        // The default sort is by count, largest first: 20, 10, 5, 1.
        assertEquals(List.of(Items.STICK, Items.IRON_INGOT, Items.COBBLESTONE, log), shown());
        assertTrue(host.minecraft.renderFrame(0, 0).shows("1 inventories bound"));
        click(110, 8, 0);
        "iron|ston".chars().forEach(c -> screen.charTyped((char) c, 0));
        assertEquals(List.of(Items.IRON_INGOT, Items.COBBLESTONE), shown());
        click(110, 8, 1); // right-click clears the search
        // The sort button steps through count, then name, then mod, then back to count.
        click(180, 9, 0); // sort: by name
        assertEquals(List.of(Items.COBBLESTONE, Items.IRON_INGOT, Items.STICK, log), shown());
        click(180, 9, 0); // by mod
        assertEquals(List.of(log, Items.COBBLESTONE, Items.IRON_INGOT, Items.STICK), shown());
        click(180, 9, 0); // back to count
        assertEquals(Items.STICK, shown().get(0));
    }

    @Test
    void takeFromThePoolAndInsertIntoIt() {
        ScryingFontMenu menu = open(new ItemStack(Items.STICK, 20), new ItemStack(Items.IRON_INGOT, 10));
        cell(0, 0); // left: a stack of sticks onto the cursor
        assertEquals(20, menu.getCarried().getCount());
        assertEquals(0, inChest(Items.STICK));
        // An item whose pooled count reaches zero drops out of view, so iron moves to cell 0.
        assertEquals(List.of(Items.IRON_INGOT), shown());
        cell(0, 1); // right with a stack: one stick back
        assertEquals(19, menu.getCarried().getCount());
        // Cell 3 is empty, yet the carried sticks still go back into the pool; where you click
        // does not pick the slot.
        cell(3, 0); // left: the rest back
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(20, inChest(Items.STICK));
        shift(() -> cell(0, 0)); // shift-left: sticks into the inventory
        assertEquals(20, host.player.getInventory().countItem(Items.STICK));
        assertEquals(0, inChest(Items.STICK));
    }

    private PitchCaskBlockEntity cask(int mb) {
        // The cask touches the log as the chest does, so its tank joins the pool.
        host.level.setBlock(LOG.north(), ModBlocks.PITCH_CASK.get().defaultBlockState(), 3);
        var cask = (PitchCaskBlockEntity) host.level.getBlockEntity(LOG.north());
        cask.tank().fill(new FluidStack(ModFluids.TAR.get(), mb), FluidAction.EXECUTE);
        return cask;
    }

    @Test
    void fillContainersFromPooledFluidAndPourThemIn() {
        PitchCaskBlockEntity cask = cask(3000);
        ScryingFontMenu menu = open(new ItemStack(Items.BUCKET, 2));
        // Takes 1000 mB out of the cask into one pooled bucket: 3000 goes to 2000 and the chest's
        // buckets go from 2 to 1.
        cell(0, 0); // the tar, first in view, into a bucket from the pool
        assertTrue(menu.getCarried().is(ModItems.TAR_BUCKET.get()));
        assertEquals(2000, cask.tank().getFluidInTank(0).getAmount());
        assertEquals(1, inChest(Items.BUCKET));
        cell(5, 0); // pour it back
        assertEquals(3000, cask.tank().getFluidInTank(0).getAmount());
        assertTrue(menu.getCarried().is(Items.BUCKET));
        // With an empty bucket carried, a shift fill sends the filled bucket to the inventory and
        // leaves the cursor empty.
        shift(() -> cell(0, 0)); // fill the carried bucket into the inventory
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(1, host.player.getInventory().countItem(ModItems.TAR_BUCKET.get()));
        menu.setCarried(new ItemStack(Items.BUCKET, 2));
        host.tick();
        // Only one of the two carried empties is filled. It goes to the inventory and the other
        // stays on the cursor.
        cell(0, 0); // more empties on the cursor: the filled one goes to the inventory
        assertEquals(2, host.player.getInventory().countItem(ModItems.TAR_BUCKET.get()));
        assertTrue(menu.getCarried().is(Items.BUCKET));
        menu.setCarried(new ItemStack(ModItems.PITCH_CASK.get()));
        host.tick();
        // Trace of the tank: 3000, take 2000, pour back 3000, shift fill 2000, cursor fill 1000.
        // The cask item then takes the last 1000 and the tank is empty.
        cell(0, 0); // an empty pitch cask takes all that is left
        assertEquals(1000, menu.getCarried().get(ModDataComponents.CASK_FLUID.get()).copy().getAmount());
        assertTrue(cask.tank().getFluidInTank(0).isEmpty());
    }

    private void recipes(Path dir) throws Exception {
        Path data = dir.resolve("data");
        // Writes a data pack with two shapeless recipes that share one honeycomb ingredient and
        // give 2 string or 2 paper. Both match the same grid, so the chooser has two entries.
        Files.createDirectories(data.resolve("t2/recipe"));
        for (String out : List.of("string", "paper"))
            Files.writeString(data.resolve("t2/recipe/" + out + ".json"), "{\"type\":\"minecraft:crafting_shapeless\","
                    + "\"ingredients\":[{\"item\":\"minecraft:honeycomb\"}],\"result\":{\"id\":\"minecraft:" + out + "\",\"count\":2}}");
        host.addPack(dir);
    }

    /**
     * With no table next to the log, the grid gives no result (see
     * gridNeedsATableAndGoesBackToThePool).
     */
    private void table() { host.level.setBlock(LOG.above(), Blocks.CRAFTING_TABLE.defaultBlockState(), 3); }

    private void send(CustomPacketPayload p) {
        // Sent as if from the client; the tick lets the server handle it before anything is
        // checked.
        PacketDistributor.sendToServer(p);
        host.tick();
    }

    private boolean said(String key) {
        // Compares translation keys, not rendered text, so the check does not depend on language
        // strings.
        return host.player.receivedMessages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    @Test
    void craftInTheGridFromThePool(@TempDir Path dir) throws Exception {
        recipes(dir);
        table();
        ScryingFontMenu menu = open(new ItemStack(Items.HONEYCOMB, 5));
        cell(0, 0); // take the planks
        // Each right-click with a stack puts one item into the first grid cell (slot 1); slot 0 is
        // the result slot.
        click(34, 123, 1); // two into the grid's first cell
        click(34, 123, 1);
        cell(0, 0); // the rest back into the pool
        assertEquals(3, inChest(Items.HONEYCOMB));
        var client = (ScryingFontMenu) host.localPlayer.containerMenu;
        // The client menu was sent both matching recipe ids.
        assertEquals(2, client.clientChoiceIds().size());
        Item first = menu.getSlot(0).getItem().getItem(), other = first == Items.STRING ? Items.PAPER : Items.STRING;
        click(136, 133, 0); // open the recipe chooser
        // Chooser entries are 18 pixels apart from x 121. With two choices, 1 - clientChoice picks
        // the one not currently selected.
        click(121 + 18 * (1 - client.clientChoice()), 113, 0); // pick the other recipe
        assertEquals(other, menu.getSlot(0).getItem().getItem());
        assertEquals(other, client.getSlot(0).getItem().getItem());
        // Two honeycombs in the grid plus three pooled make five crafts of 2 each, so 10 items,
        // with the pool and the grid left empty.
        shift(() -> click(130, 141, 0)); // batch craft into the inventory, refilling the grid from the pool
        assertEquals(10, host.player.getInventory().countItem(other));
        assertEquals(0, inChest(Items.HONEYCOMB));
        assertTrue(menu.getSlot(1).getItem().isEmpty());
    }

    @Test
    void shiftHoldsTheOrderWhileCountsChange() {
        ScryingFontMenu menu = open(new ItemStack(Items.STICK, 20), new ItemStack(Items.IRON_INGOT, 10));
        shift(() -> {
            // The assertion runs while shift is still held: the sticks stay at their place with
            // count 0. Once shift is released and a tick passes, they leave the view.
            send(new FontActionPayload(menu.containerId, Action.TAKE_STACK, new ItemStack(Items.STICK)));
            host.tick(10);
            assertEquals(List.of(Items.STICK, Items.IRON_INGOT), shown()); // gone, but kept in place at zero
        });
        host.tick();
        assertEquals(List.of(Items.IRON_INGOT), shown());
    }

    @Test
    void batchCraftOntoTheCursorStopsAtItsRoom(@TempDir Path dir) throws Exception {
        recipes(dir);
        table();
        ScryingFontMenu menu = open(new ItemStack(Items.HONEYCOMB, 40));
        cell(0, 0);
        click(34, 123, 1);
        // Of the 40 honeycombs, one is in the grid and 39 went back to the pool.
        cell(0, 0);
        Item made = menu.getSlot(0).getItem().getItem();
        // At 2 per craft, 32 crafts fill the cursor to 64. Each craft is refilled from the pool,
        // so the grid still holds one honeycomb afterwards.
        click(130, 141, 1); // right-click: craft onto the cursor until a stack
        assertEquals(64, menu.getCarried().getCount());
        assertTrue(menu.getCarried().is(made));
        assertEquals(7, inChest(Items.HONEYCOMB)); // 39 less 32 refills
        // The cursor is full, so nothing is crafted and the pool stays at 7.
        click(130, 141, 1); // no room left
        assertEquals(7, inChest(Items.HONEYCOMB));
        menu.setCarried(new ItemStack(Items.STICK));
        host.tick();
        click(130, 141, 1); // another item on the cursor
        assertTrue(menu.getCarried().is(Items.STICK));
        assertEquals(7, inChest(Items.HONEYCOMB));
        // Returning the last honeycomb from the grid takes the pool from 7 to 8.
        shift(() -> click(34, 123, 0)); // the grid cell back to the pool
        assertEquals(8, inChest(Items.HONEYCOMB));
        assertTrue(menu.getSlot(1).getItem().isEmpty());
    }

    @Test
    void takesAreBoundByStockCursorAndRoom() {
        // The pool starts with 7 iron and 70 sticks (64 + 6).
        ScryingFontMenu menu = open(new ItemStack(Items.IRON_INGOT, 7), new ItemStack(Items.STICK, 64), new ItemStack(Items.STICK, 6));
        int id = menu.containerId;
        ItemStack iron = new ItemStack(Items.IRON_INGOT), stick = new ItemStack(Items.STICK);
        send(new FontActionPayload(id, Action.TAKE_HALF, iron)); // half of 7, rounded up
        assertEquals(4, menu.getCarried().getCount());
        send(new FontActionPayload(id, Action.TAKE_STACK, stick)); // the cursor holds another item
        assertTrue(menu.getCarried().is(Items.IRON_INGOT));
        // Only 3 iron are left in the pool, so the cursor goes from 4 to 7 even though a stack was
        // asked for.
        send(new FontActionPayload(id, Action.TAKE_STACK, iron)); // only what is left
        assertEquals(7, menu.getCarried().getCount());
        send(new FontActionPayload(id, Action.INSERT_CARRIED, ItemStack.EMPTY));
        var inv = host.player.getInventory();
        // Every slot is filled with dirt except slot 3, which gets 60 sticks, leaving room for
        // exactly 4: the pool goes from 70 to 66.
        for (int i = 0; i < 36; i++) inv.setItem(i, new ItemStack(Items.DIRT, 64));
        inv.setItem(3, new ItemStack(Items.STICK, 60));
        send(new FontActionPayload(id, Action.TAKE_TO_INVENTORY, stick)); // room for 4 only
        assertEquals(64, inv.getItem(3).getCount());
        assertEquals(66, inChest(Items.STICK));
        inv.setItem(0, ItemStack.EMPTY);
        // Slot 0 is free now, but one take moves at most a stack of 64, so 66 goes to 2.
        send(new FontActionPayload(id, Action.TAKE_TO_INVENTORY, stick)); // at most a stack
        assertEquals(2, inChest(Items.STICK));
        // (16, 240) is hotbar slot 0 on the screen; the shift-click puts its 64 sticks back,
        // giving 2 + 64 = 66.
        shift(() -> click(16, 240, 0)); // hotbar slot 0 into the pool
        assertTrue(inv.getItem(0).isEmpty());
        assertEquals(66, inChest(Items.STICK));
        menu.setCarried(new ItemStack(Items.STICK, 60));
        // 60 carried leaves room for 4, so the cursor stops at 64.
        send(new FontActionPayload(id, Action.TAKE_STACK, stick)); // no more than the cursor's room
        assertEquals(64, menu.getCarried().getCount());
    }

    @Test
    void gridNeedsATableAndGoesBackToThePool(@TempDir Path dir) throws Exception {
        recipes(dir);
        ScryingFontMenu menu = open(new ItemStack(Items.HONEYCOMB, 3));
        cell(0, 0);
        click(34, 123, 1);
        cell(0, 0);
        assertTrue(menu.getSlot(0).getItem().isEmpty()); // no crafting table, no result
        send(new FillGridPayload(menu.containerId, List.of(List.of(new ItemStack(Items.HONEYCOMB))), false));
        assertTrue(said("gui.gardatec.no_crafting_table"));
        table();
        // No further input is sent after the table is placed; after ten ticks the result appears
        // and the client shows it can craft.
        host.tick(10);
        assertTrue(!menu.getSlot(0).getItem().isEmpty());
        assertTrue(((ScryingFontMenu) host.localPlayer.containerMenu).clientCanCraft());
        // Clearing the grid returns its honeycomb, so the pool is back to all 3.
        send(new FontActionPayload(menu.containerId, Action.CLEAR_GRID, ItemStack.EMPTY));
        assertEquals(3, inChest(Items.HONEYCOMB));
        cell(0, 0);
        click(34, 123, 1);
        // At close, one honeycomb in the grid and two on the cursor: the grid's one goes to the
        // pool (chest 1) and the cursor's two go to the inventory.
        host.player.closeContainer(); // the grid and the cursor are given back
        assertEquals(1, inChest(Items.HONEYCOMB));
        assertEquals(2, host.player.getInventory().countItem(Items.HONEYCOMB));
    }

    @Test
    void fluidActionsRefuseWithoutBucketContainerOrRoom() {
        PitchCaskBlockEntity cask = cask(8000);
        ScryingFontMenu menu = open(new ItemStack(Items.STICK));
        FluidStack tar = new FluidStack(ModFluids.TAR.get(), 1);
        // There is no empty bucket in the pool, so the fill is refused with a message.
        send(new FluidActionPayload(menu.containerId, FluidActionPayload.Action.FILL, tar));
        assertTrue(said("gui.gardatec.fluid.no_bucket"));
        chest.setItem(1, new ItemStack(Items.BUCKET));
        // A bucket is pooled now, but no water is, so the bucket stays in the chest.
        send(new FluidActionPayload(menu.containerId, FluidActionPayload.Action.FILL, new FluidStack(Fluids.WATER, 1)));
        assertEquals(1, inChest(Items.BUCKET)); // none pooled: the bucket goes back
        menu.setCarried(new ItemStack(Items.STICK));
        send(new FluidActionPayload(menu.containerId, FluidActionPayload.Action.FILL, tar)); // a stick is no container
        assertTrue(menu.getCarried().is(Items.STICK));
        menu.setCarried(new ItemStack(ModItems.TAR_BUCKET.get(), 1));
        // The cask already holds 8000 mB and the pour is refused, so the tar bucket stays on the
        // cursor and the tank does not change.
        send(new FluidActionPayload(menu.containerId, FluidActionPayload.Action.POUR_CARRIED, FluidStack.EMPTY));
        assertTrue(said("gui.gardatec.fluid.no_room"));
        assertEquals("The pool has no room for that fluid", host.player.receivedMessages.get(host.player.receivedMessages.size() - 1).getString());
        assertTrue(menu.getCarried().is(ModItems.TAR_BUCKET.get()));
        assertEquals(8000, cask.tank().getFluidInTank(0).getAmount());
    }

    @Test
    void clientJoinsPagesAndDeltas() {
        ScryingFontMenu menu = open(new ItemStack(Items.STICK, 3));
        var client = (ScryingFontMenu) host.localPlayer.containerMenu;
        // v is the client's starting version; ignored or unfinished payloads must not change it.
        int id = menu.containerId, v = client.clientVersion();
        Entry iron = new Entry(new ItemStack(Items.IRON_INGOT), 5), glass = new Entry(new ItemStack(Items.GLASS), 2);
        // The arguments are container id, page, page count, delta flag, entries, inventories and
        // can-craft. This is page 1 of 2 with no page 0 before it.
        contents(new ContentsPayload(id, 1, 2, false, List.of(glass), 1, false)); // page 0 never came
        contents(new ContentsPayload(id + 1, 0, 1, false, List.of(iron), 1, false)); // another menu
        assertEquals(v, client.clientVersion());
        contents(new ContentsPayload(id, 0, 2, false, List.of(iron), 2, false));
        assertEquals(v, client.clientVersion()); // half a stream shows nothing yet
        // The last page completes the stream, and both pages' entries are shown together in the
        // order they were sent.
        contents(new ContentsPayload(id, 1, 2, false, List.of(glass), 2, false));
        assertEquals("[5 minecraft:iron_ingot, 2 minecraft:glass]", shown(client));
        // A delta payload updates the list in place: a count of 0 removes iron and glass is set to
        // 9. The version rises once for the full stream and once for this delta, giving v + 2.
        contents(new ContentsPayload(id, 0, 1, true, List.of(iron.withCount(0), glass.withCount(9)), 2, false));
        assertEquals("[9 minecraft:glass]", shown(client));
        assertEquals(v + 2, client.clientVersion());
    }

    private static String shown(ScryingFontMenu client) {
        return client.clientEntries().stream().map(e -> e.count() + " " + e.proto().getItem()).toList().toString();
    }

    private void contents(ContentsPayload p) {
        PacketDistributor.sendToPlayer(host.player, p);
        host.tick();
    }

    /** A furnace under a reliquary tuned to the font, holding a card of the contract. */
    private void furnace(ContractData c) {
        BlockPos f = FONT.south(2);
        host.level.setBlock(f, Blocks.FURNACE.defaultBlockState(), 3);
        host.level.setBlock(f.above(), ModBlocks.RELIQUARY.get().defaultBlockState(), 3);
        var rel = (ReliquaryBlockEntity) host.level.getBlockEntity(f.above());
        // Links the reliquary to the font's position in this dimension, so the contract's items
        // show as ghosts in the pool.
        rel.setLink(GlobalPos.of(host.level.dimension(), FONT), null);
        ItemStack card = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        card.set(ModDataComponents.CONTRACT.get(), c);
        rel.contractInventory().setStackInSlot(0, card);
    }

    private List<String> search(String text) {
        // A right-click clears the search first, so each call starts from an empty box.
        click(110, 8, 1);
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
        // Hovers the first grid cell and returns the tooltip drawn there.
        return host.minecraft.renderFrame(left + 17, top + 27).tooltipLines();
    }

    @Test
    void fluidGhostIsSearchedByItsFluidName() {
        furnace(ContractData.of(List.of(List.of(new ItemStack(Items.COBBLESTONE))), List.of(), List.of(),
                List.of(new FluidStack(ModFluids.TAR.get(), 250))));
        open();
        // A few ticks so the reliquary's ghost entries reach the client before searching.
        host.tick(3);
        click(110, 8, 0);
        assertTrue(search("tar").contains("Tar"));
        // Searching matches the fluid's name: "tar" finds the ghost and "air" finds nothing.
        assertTrue(search("air").isEmpty());
    }

    @Test
    void statusLineEndsLeftOfTheSpiritMeter() {
        ((ScryingFontBlockEntity) host.level.getBlockEntity(FONT)).addSpirit(3000);
        open();
        // The status line is the text ending in "bound", as in "1 inventories bound".
        var t = host.minecraft.renderFrame(0, 0).texts.stream().filter(s -> s.text().endsWith("bound")).findFirst().orElseThrow();
        // Its right edge, start plus drawn width, must stay left of x 171 relative to the screen.
        assertTrue(t.x() + host.minecraft.font.width(t.text()) < left + 171);
    }

    @Test
    void requestPopoutShowsOverTheRecipeChooser(@TempDir Path dir) throws Exception {
        recipes(dir);
        table();
        furnace(ContractData.of(List.of(List.of(new ItemStack(Items.COBBLESTONE))), List.of(new ItemStack(Items.STONE))));
        open(new ItemStack(Items.HONEYCOMB, 5));
        host.tick(3);
        cell(0, 0);
        click(34, 123, 1); // a honeycomb in the grid: two recipes match
        cell(0, 0);
        cell(1, 0); // the stone ghost's request popout
        // Hovers where the recipe chooser button sits, now under the popout. Only the popout's
        // text may show, not the chooser's.
        var frame = host.minecraft.renderFrame(left + 136, top + 133); // over the chooser button under it
        assertTrue(frame.shows("Start") && !frame.shows("recipes"));
    }
}
