/*
 * Builds a scrying font with a tar-soaked plank to its south, a stocked chest past the plank and
 * two furnaces, binds the one at FURNACE with a reliquary and opens the font's menu before each
 * test. Tests send tray and fill packets from the client and tick the host so the server handles
 * them. They then check furnace slots, chest counts and the client tray, and fill() reports a
 * refusal as its translation key.
 */
package com.gardatec.network;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.net.MachineFillPayload;
import com.gardatec.net.TrayActionPayload;
import com.gardatec.net.TrayPayload;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 9: the font's machine tray shows bound machines, clicks their slots and fills them (MachineLoader). */
class MachineTrayTest {
    static final BlockPos FONT = new BlockPos(-2, 64, 0), FURNACE = new BlockPos(2, 64, 0);
    Host host;
    ChestBlockEntity chest;
    FurnaceBlockEntity oven;
    ScryingFontMenu menu;

    @BeforeEach
    void build() {
        host = Host.boot();
        host.player.setPos(0.5, 64, 0.5);
        host.level.setBlock(FONT, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        // The plank links the font to the chest two blocks south, whose stock the fills draw on.
        host.level.setBlock(FONT.south(), ModBlocks.TAR_SOAKED_PLANKS.get().defaultBlockState(), 3);
        host.level.setBlock(FONT.south(2), Blocks.CHEST.defaultBlockState(), 3);
        host.level.setBlock(FONT.south().east(), Blocks.FURNACE.defaultBlockState(), 3); // touches tar only
        host.level.setBlock(FURNACE, Blocks.FURNACE.defaultBlockState(), 3);
        chest = (ChestBlockEntity) host.level.getBlockEntity(FONT.south(2));
        oven = (FurnaceBlockEntity) host.level.getBlockEntity(FURNACE);
        List<Item> stock = List.of(Items.COBBLESTONE, Items.COAL, Items.OAK_PLANKS, Items.STICK);
        // Slots 0 to 3 get four each of cobblestone, coal, oak planks and stick.
        for (int i = 0; i < stock.size(); i++) chest.setItem(i, new ItemStack(stock.get(i), 4));
        ItemStack rel = new ItemStack(ModItems.RELIQUARY.get());
        // Sneak-using one reliquary on the font and then on FURNACE binds that furnace to the
        // font.
        host.player.setShiftKeyDown(true);
        host.use(FONT, Direction.UP, rel);
        host.use(FURNACE, Direction.UP, rel);
        host.player.setShiftKeyDown(false);
        host.use(FONT, Direction.UP, ItemStack.EMPTY);
        // Two ticks let the opened menu reach the local player before it is read.
        host.tick(2);
        menu = (ScryingFontMenu) host.localPlayer.containerMenu;
    }

    /** Sends a fill from the client and returns the key of the refusal the player was shown, or null. */
    String fill(List<List<ItemStack>> inputs) {
        // Cleared so that a message from an earlier fill is not read as this one's refusal.
        host.player.receivedMessages.clear();
        PacketDistributor.sendToServer(new MachineFillPayload(menu.containerId, FURNACE, inputs, List.of()));
        host.tick();
        return host.player.receivedMessages.isEmpty() ? null
                : ((TranslatableContents) host.player.receivedMessages.get(0).getContents()).getKey();
    }

    static List<List<ItemStack>> one(Item item) { return List.of(List.of(new ItemStack(item))); }

    @Test
    void trayShowsFillsAndClicksABoundMachine() {
        TrayPayload tray = menu.clientTray();
        assertEquals(1, tray.machines().size());
        assertEquals(FURNACE, tray.machines().get(0).pos());
        assertArrayEquals(new byte[] {0, 1, 2}, tray.machines().get(0).roles()); // input, fuel, output
        assertEquals(1, tray.unbound());

        // Filling one cobblestone moves it from the chest into input slot 0, so the chest goes
        // from 4 to 3 and the oven holds 1.
        assertNull(fill(one(Items.COBBLESTONE)));
        assertEquals(1, oven.getItem(0).getCount());
        assertEquals(3, chest.countItem(Items.COBBLESTONE));
        host.tick(2);
        assertEquals(Items.COBBLESTONE, menu.clientTray().machines().get(0).slots().get(0).getItem());

        // On slot 0, which holds 1 cobblestone: LEFT picks it up, the first RIGHT puts it back,
        // and the second takes half of 1 rounded up, so the hand again holds 1.
        PacketDistributor.sendToServer(new TrayActionPayload(menu.containerId, TrayActionPayload.Action.LEFT, FURNACE, 0, 0));
        for (int i = 0; i < 2; i++) // one back in, then half (rounded up) out again
            PacketDistributor.sendToServer(new TrayActionPayload(menu.containerId, TrayActionPayload.Action.RIGHT, FURNACE, 0, 0));
        // Slot 1 is the fuel slot, where the fill put an oak plank; quick-moving it returns the
        // plank to the chest.
        PacketDistributor.sendToServer(new TrayActionPayload(menu.containerId, TrayActionPayload.Action.QUICK_MOVE, FURNACE, 0, 1));
        host.tick(2);
        assertEquals(Items.COBBLESTONE, host.player.containerMenu.getCarried().getItem());
        assertTrue(oven.getItem(0).isEmpty() && oven.getItem(1).isEmpty());
        assertEquals(4, chest.countItem(Items.OAK_PLANKS));
        assertTrue(menu.clientTray().machines().get(0).slots().get(0).isEmpty());
    }

    @Test
    void slotRolesFollowEachFaceOfAFurnace() {
        // A stack in output slot 2 gives the down face a finished output to report.
        oven.setItem(2, new ItemStack(Items.STONE));
        // A vanilla furnace exposes slot 0 from above, slot 1 from the sides, and slots 2 then 1
        // from below, so index 1 of the down view is the fuel slot.
        var up = host.level.getCapability(Capabilities.ItemHandler.BLOCK, FURNACE, Direction.UP);
        var side = host.level.getCapability(Capabilities.ItemHandler.BLOCK, FURNACE, Direction.NORTH);
        var down = host.level.getCapability(Capabilities.ItemHandler.BLOCK, FURNACE, Direction.DOWN);
        assertEquals(BoundInventory.Role.INPUT, BoundInventory.roleOf(up, 0));
        assertEquals(BoundInventory.Role.FUEL, BoundInventory.roleOf(side, 0));
        assertEquals(BoundInventory.Role.OUTPUT, BoundInventory.roleOf(down, 0));
        assertEquals(BoundInventory.Role.FUEL, BoundInventory.roleOf(down, 1));
        assertTrue(BoundInventory.isFinishedOutput(down, 0));
        var chestView = BoundInventory.probe(host.level, chest.getBlockPos(), chest.getBlockState(), null, false, PoolAccess.COMMUNE);
        var ovenView = BoundInventory.probe(host.level, FURNACE, host.state(FURNACE), Direction.UP, false, PoolAccess.COMMUNE);
        assertEquals(BoundInventory.Kind.STORAGE, chestView.kind());
        assertEquals(BoundInventory.Kind.MACHINE, ovenView.kind());
    }

    @Test
    void framesOfOneBlockOverDifferentSurfacesKeepTheirOwnRoles(@TempDir Path pack) throws Exception {
        // The work_surface block tag, loaded from a temporary data pack, names the furnace and the
        // font.
        Path tag = Files.createDirectories(pack.resolve("data/gardatec/tags/block")).resolve("work_surface.json");
        Files.writeString(tag, "{\"values\":[\"minecraft:furnace\",\"gardatec:scrying_font\"]}");
        host.addPack(pack);
        // Glass above each block is probed with the true flag as a frame, and it takes its slot
        // role from the surface beneath it.
        host.level.setBlock(FURNACE.above(), Blocks.GLASS.defaultBlockState(), 3);
        host.level.setBlock(FONT.above(), Blocks.GLASS.defaultBlockState(), 3);
        var overOven = BoundInventory.probe(host.level, FURNACE.above(), host.state(FURNACE.above()), null, true, PoolAccess.COMMUNE);
        var overFont = BoundInventory.probe(host.level, FONT.above(), host.state(FONT.above()), null, true, PoolAccess.COMMUNE);
        assertEquals(BoundInventory.Role.INPUT, overOven.role(0));
        assertEquals(BoundInventory.Role.OUTPUT, overFont.role(0), "the offering slot takes neither probe");
    }

    @Test
    void loaderPlansFirstPicksFuelAndRefuses() {
        // All or nothing: a missing second input leaves the first in the pool.
        assertEquals("gui.gardatec.fill.missing", fill(List.of(List.of(new ItemStack(Items.COBBLESTONE)), List.of(new ItemStack(Items.DIAMOND)))));
        assertEquals(4, chest.countItem(Items.COBBLESTONE));
        assertTrue(oven.getItem(0).isEmpty());
        // The smallest fuel that lasts a whole smelt is picked.
        assertNull(fill(one(Items.COBBLESTONE)));
        assertEquals(Items.OAK_PLANKS, oven.getItem(1).getItem());
        // The input slot now holds cobblestone, and a coal fill is refused with all four coal left
        // in the chest.
        assertEquals("gui.gardatec.fill.refused", fill(one(Items.COAL)));
        assertEquals(4, chest.countItem(Items.COAL));
        // A lit furnace keeps its fuel slot as it is.
        oven.setItem(0, ItemStack.EMPTY);
        oven.setItem(1, ItemStack.EMPTY);
        host.level.setBlock(FURNACE, host.state(FURNACE).setValue(BlockStateProperties.LIT, true), 3);
        assertNull(fill(one(Items.COBBLESTONE)));
        assertTrue(oven.getItem(1).isEmpty());
        // A furnace its font can keep lit with spirit fire takes no fuel.
        oven.setItem(0, ItemStack.EMPTY);
        oven.setItem(1, ItemStack.EMPTY);
        // Using a candle on the font is what lets it keep this furnace lit, so no fuel is loaded.
        host.use(FONT, Direction.UP, new ItemStack(Items.CANDLE));
        chest.setItem(0, ItemStack.EMPTY); // the player's own cobblestone counts too
        // Slot 9, the first main slot past the hotbar, holds the only cobblestone left, and the
        // fill takes it.
        host.player.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE));
        assertNull(fill(one(Items.COBBLESTONE)));
        assertTrue(oven.getItem(1).isEmpty());
        assertEquals(0, host.player.getInventory().countItem(Items.COBBLESTONE));
    }

    @Test
    void aKeptItemStaysWhenTheOneToSwapInIsMissing(@TempDir Path pack) throws Exception {
        // Stick and diamond are in the stays_in_machine tag, so a stick in the input slot is kept
        // until a diamond can replace it.
        Path tag = Files.createDirectories(pack.resolve("data/gardatec/tags/item")).resolve("stays_in_machine.json");
        Files.writeString(tag, "{\"values\":[\"minecraft:stick\",\"minecraft:diamond\"]}");
        host.addPack(pack);
        oven.setItem(0, new ItemStack(Items.STICK));
        // With no diamond in the pool, the fill is refused and the chest still holds 4 sticks.
        assertEquals("gui.gardatec.fill.missing", fill(one(Items.DIAMOND)));
        assertEquals(Items.STICK, oven.getItem(0).getItem());
        assertEquals(4, chest.countItem(Items.STICK));
        // Once a diamond is in chest slot 5, the fill swaps it in and the stick goes back, raising
        // the chest's sticks from 4 to 5.
        chest.setItem(5, new ItemStack(Items.DIAMOND));
        assertNull(fill(one(Items.DIAMOND)));
        assertEquals(Items.DIAMOND, oven.getItem(0).getItem());
        assertEquals(5, chest.countItem(Items.STICK));
    }
}
