/*
 * Builds a font, tunes reliquaries and an ossuary to it, then drives the ossuary's menu and screen
 * from the client side and checks the results on the server's block entities. The first test
 * covers list order, paging, moving contracts in and out by shift-click, and the machine
 * highlight; the second covers the two refusal messages. sneakPlace and click wrap the host's use
 * and mouse input, and click ticks so the server side has acted before the next assertion.
 */
package com.gardatec.block;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.client.MachineHighlight;
import com.gardatec.client.OssuaryScreen;
import com.gardatec.menu.OssuaryMenu;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 19: the ossuary lists the reliquaries tuned to its font, turns pages, moves contracts and lights up a machine. */
class OssuaryTest {
    /**
     * The ossuary goes on top of STONE, at (-2, 64, -2).
     */
    static final BlockPos FONT = new BlockPos(-2, 64, 0), STONE = new BlockPos(-2, 63, -2), OSSUARY = STONE.above();
    Host host = Host.boot();
    { host.player.setPos(0.5, 64, 0.5); } // stand within reach of the blocks below

    /** Sneak-places the item on top of the block at pos. */
    void sneakPlace(BlockPos pos, ItemStack stack) {
        // Shift is held so the item is placed or tuned instead of the block being used;
        // sneak-using the font with a stack tunes that stack, and the later placements of the same
        // stack rely on it.
        host.player.setShiftKeyDown(true);
        host.use(pos, Direction.UP, stack);
        host.player.setShiftKeyDown(false);
    }

    void click(OssuaryScreen s, int dx, int dy) {
        s.mouseClicked(s.getGuiLeft() + dx, s.getGuiTop() + dy, 0);
        s.mouseReleased(s.getGuiLeft() + dx, s.getGuiTop() + dy, 0);
        host.tick();
    }

    @Test
    void ossuaryListsPagesMovesContractsAndHighlights() {
        host.level.setBlock(FONT, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        host.level.setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
        ItemStack rels = new ItemStack(ModItems.RELIQUARY.get(), 4), ossuary = new ItemStack(ModItems.OSSUARY.get());
        sneakPlace(FONT, rels);
        sneakPlace(FONT, ossuary);
        // Five furnaces at x 2 each get a reliquary on top, at y 65; the first four come from the
        // tuned stack of 4 and the fifth from a fresh, untuned item, so only four should be
        // listed.
        for (int z = -2; z <= 2; z++) {
            BlockPos furnace = new BlockPos(2, 64, z);
            host.level.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), 3);
            sneakPlace(furnace, z < 2 ? rels : new ItemStack(ModItems.RELIQUARY.get())); // the last is untuned
        }
        ((ReliquaryBlockEntity) host.level.getBlockEntity(new BlockPos(2, 65, 1))).setCustomName("Alpha");
        sneakPlace(STONE, ossuary);
        host.tick(); // block entities load
        host.use(OSSUARY, Direction.UP, ItemStack.EMPTY);
        host.tick();

        OssuaryMenu menu = (OssuaryMenu) host.localPlayer.containerMenu;
        assertEquals(4, menu.entries().size());
        assertEquals("Alpha", menu.entries().get(0).name()); // named first, then nearest
        // The order fits distance from the ossuary at (-2, 64, -2): after Alpha at z 1 come z -2,
        // -1 and 0, so (2, 65, 0) is last.
        assertEquals(new BlockPos(2, 65, 0), menu.entries().get(3).reliquary());
        OssuaryScreen screen = (OssuaryScreen) host.minecraft.screen;
        assertTrue(host.minecraft.renderFrame(0, 0).shows("1/2"));
        click(screen, 160, 8); // next page
        // page() is zero-based, so the second page reads 1 and shows as 2/2.
        click(screen, 160, 8); // the last page turns no further
        assertEquals(1, ((OssuaryMenu) host.player.containerMenu).page());
        assertTrue(host.minecraft.renderFrame(0, 0).shows("2/2"));

        // Two contracts shift-clicked in: one fills the single open slot on this page, the other stays.
        host.player.getInventory().setItem(9, ReliquaryTest.contract());
        host.player.getInventory().setItem(10, ReliquaryTest.contract());
        host.tick();
        // Menu slots 72 and 73 map to the player's inventory slots 9 and 10 set above.
        host.minecraft.gameMode.handleInventoryMouseClick(menu.containerId, 72, 0, ClickType.QUICK_MOVE, host.localPlayer);
        host.minecraft.gameMode.handleInventoryMouseClick(menu.containerId, 73, 0, ClickType.QUICK_MOVE, host.localPlayer);
        host.tick();
        var rel = (ReliquaryBlockEntity) host.level.getBlockEntity(new BlockPos(2, 65, 0));
        assertTrue(ReliquaryBlockEntity.isContract(rel.contractInventory().getStackInSlot(0)));
        assertFalse(host.player.getInventory().getItem(10).isEmpty());
        // Slot 3 * 18 is 54, the open contract slot; slot 55 next to it is locked.
        assertFalse(menu.getSlot(3 * 18 + 1).isActive(), "a locked slot stays hidden");
        host.minecraft.gameMode.handleInventoryMouseClick(menu.containerId, 3 * 18, 0, ClickType.QUICK_MOVE, host.localPlayer);
        host.tick();
        assertTrue(rel.contractInventory().getStackInSlot(0).isEmpty(), "shift-clicked back out");

        click(screen, 40, 20); // the entry's name lights its machine, a second click puts it out
        // The highlighted machine is the furnace at (2, 64, 0), under the reliquary of the entry
        // that was clicked.
        assertEquals(new BlockPos(2, 64, 0), MachineHighlight.target());
        click(screen, 40, 20);
        assertNull(MachineHighlight.target());
    }

    @Test
    void ossuaryRefusesWhenUntunedOrEmpty() {
        host.level.setBlock(FONT, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        host.level.setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
        // Placed without tuning, so using it sends the untuned message.
        sneakPlace(STONE, new ItemStack(ModItems.OSSUARY.get()));
        host.use(OSSUARY, Direction.UP, ItemStack.EMPTY);
        // Cleared so a tuned ossuary can go in the same place.
        host.level.setBlock(OSSUARY, Blocks.AIR.defaultBlockState(), 3);
        ItemStack tuned = new ItemStack(ModItems.OSSUARY.get());
        // This ossuary is tuned to a font with no reliquaries, which gives the empty message.
        sneakPlace(FONT, tuned);
        sneakPlace(STONE, tuned);
        host.use(OSSUARY, Direction.UP, ItemStack.EMPTY);
        assertEquals(java.util.List.of("message.gardatec.ossuary.untuned", "message.gardatec.ossuary.empty"),
                host.player.receivedMessages.stream().map(m -> ((TranslatableContents) m.getContents()).getKey())
                        .filter(k -> k.contains("ossuary")).toList());
        assertFalse(host.player.containerMenu instanceof OssuaryMenu);
    }
}
