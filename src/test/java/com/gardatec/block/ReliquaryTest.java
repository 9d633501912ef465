/*
 * Exercises the reliquary block through player actions on a server-and-client test host. Each test
 * starts from a fresh host with a reliquary placed on top of a furnace, and a shared temporary
 * pack tags sticks as wrenches. The tests cover wrench cycling of the attachment face, candles
 * that unlock contract slots, and sneaking that retracts them. They also cover the contract menu
 * and rename screen, which neighbours an all-sides reliquary serves, the cap of eighteen slots,
 * the rename rules, and the redstone-toggled ward that marks nearby item entities with
 * PreventRemoteMovement.
 */
package com.gardatec.block;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.Gardatec;
import com.gardatec.block.ReliquaryBlock.Attach;
import com.gardatec.client.ReliquaryScreen;
import com.gardatec.contract.ContractData;
import com.gardatec.menu.ReliquaryMenu;
import com.gardatec.net.RenameReliquaryPayload;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 10: reliquary attach, wrench, candles, ward, retract, rename, contract menu; Job 26: the anti-magnet ward. */
class ReliquaryTest {
    /**
     * Static so that the BeforeAll pack writer and every test see the same directory; the pack is
     * written once and added to each new host.
     */
    @TempDir static Path pack;
    static final BlockPos FURNACE = new BlockPos(2, 64, 0), REL = FURNACE.above();
    Host host;

    @BeforeAll
    static void writePack() throws Exception {
        // Puts minecraft:stick in the c:tools/wrench item tag, so the tests can use a plain stick
        // as the wrench.
        tag("c/tags/item/tools/wrench", "minecraft:stick");
    }

    static void tag(String path, String value) throws Exception {
        Path f = pack.resolve("data/" + path + ".json");
        Files.createDirectories(f.getParent());
        // Writes a minimal tag file with one value at data/<path>.json. The path supplies
        // namespace, folder and name, for example c/tags/item/tools/wrench.
        Files.writeString(f, "{\"values\":[\"" + value + "\"]}");
    }

    @BeforeEach
    void boot() {
        host = Host.boot();
        host.addPack(pack);
        host.player.setPos(0.5, 64, 0.5);
        host.level.setBlock(FURNACE, Blocks.FURNACE.defaultBlockState(), 3);
        host.player.setShiftKeyDown(true); // sneak so the furnace's own menu stays shut
        // Using the reliquary item on the furnace's top face puts the block at REL, one above,
        // attached down.
        host.use(FURNACE, Direction.UP, new ItemStack(ModItems.RELIQUARY.get()));
        host.player.setShiftKeyDown(false);
    }

    /**
     * Fetched fresh on each call rather than cached, so it reflects whatever block entity
     * currently stands at REL.
     */
    ReliquaryBlockEntity rel() { return (ReliquaryBlockEntity) host.level.getBlockEntity(REL); }

    static ItemStack contract() {
        ItemStack c = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        // One input slot holding a single cobblestone and one stone output; the tests only need
        // the slots and menu to accept it as a contract.
        c.set(ModDataComponents.CONTRACT.get(), ContractData.of(List.of(List.of(new ItemStack(Items.COBBLESTONE))), List.of(new ItemStack(Items.STONE))));
        return c;
    }

    @Test
    void playerWorksTheReliquary() {
        assertEquals(Attach.DOWN, host.state(REL).getValue(ReliquaryBlock.ATTACH));
        assertEquals(List.of(FURNACE), rel().targets());
        // The wrench steps every face, then all sides, then back to down.
        for (Attach want : List.of(Attach.UP, Attach.NORTH, Attach.SOUTH, Attach.WEST, Attach.EAST, Attach.ALL)) {
            host.use(REL, Direction.UP, new ItemStack(Items.STICK));
            assertEquals(want, host.state(REL).getValue(ReliquaryBlock.ATTACH));
        }
        assertTrue(host.player.getAdvancements().isDone(Gardatec.id("all_sides")));
        assertEquals(List.of(FURNACE), rel().targets());
        host.use(REL, Direction.UP, new ItemStack(Items.STICK));
        assertEquals(Attach.DOWN, host.state(REL).getValue(ReliquaryBlock.ATTACH));

        // A candle opens a slot and is used up; sneaking with an empty hand gives it back, with its contract.
        ItemStack candles = new ItemStack(Items.CANDLE, 2);
        // Only one slot is unlocked at the start, so index 1 refuses the contract and insertItem
        // hands back a non-empty remainder.
        assertFalse(rel().contractInventory().insertItem(1, contract(), false).isEmpty(), "a locked slot takes no contract");
        host.use(REL, Direction.UP, candles);
        assertEquals(2, rel().unlocked());
        // The candle is consumed from the offered stack: 2 become 1, while unlocked goes from 1 to
        // 2.
        assertEquals(1, candles.getCount());
        rel().contractInventory().setStackInSlot(1, contract());
        host.player.setShiftKeyDown(true);
        // Retracting the top slot returns both its candle and the contract placed in it, which the
        // two counts below check.
        host.use(REL, Direction.UP, ItemStack.EMPTY);
        assertEquals(1, rel().unlocked());
        assertEquals(1, host.player.getInventory().countItem(Items.CANDLE));
        assertEquals(1, host.player.getInventory().countItem(ModItems.SPIRIT_CONTRACT.get()));
        host.use(REL, Direction.UP, ItemStack.EMPTY); // the last slot stays
        assertEquals(1, rel().unlocked());
        host.player.setShiftKeyDown(false);

        // Redstone in hand toggles the ward; the ward test switches it off again with a second
        // redstone.
        host.use(REL, Direction.UP, new ItemStack(Items.REDSTONE));
        assertTrue(rel().antiMagnet());

        // The menu: a contract shift-clicked in lands in the open slot; a name typed on the screen renames it.
        host.player.getInventory().setItem(9, contract());
        host.use(REL, Direction.UP, ItemStack.EMPTY);
        host.tick();
        ReliquaryMenu menu = (ReliquaryMenu) host.localPlayer.containerMenu;
        // Quick-move on menu slot 18 is expected to carry the contract from inventory slot 9 into
        // the reliquary's open slot 0, as the isContract check below confirms.
        host.minecraft.gameMode.handleInventoryMouseClick(menu.containerId, 18, 0, ClickType.QUICK_MOVE, host.localPlayer);
        ReliquaryScreen screen = (ReliquaryScreen) host.minecraft.screen;
        int x = screen.getGuiLeft() + 20, y = screen.getGuiTop() + 8;
        // Clicking at this offset comes before typing, so the characters reach the name box.
        // keyPressed then submits, and two ticks let the server store the name.
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        "Oven".chars().forEach(ch -> screen.charTyped((char) ch, 0));
        screen.keyPressed(257, 0, 0);
        host.tick(2);
        assertTrue(ReliquaryBlockEntity.isContract(rel().contractInventory().getStackInSlot(0)));
        assertEquals("Oven", rel().customNameString());
    }

    @Test
    void allSidesTakesMachinesAndCraftingTablesOnly() {
        BlockPos at = new BlockPos(0, 65, 2);
        // Set directly with ATTACH ALL rather than by wrench, then ringed with a furnace, chest,
        // barrel, crafting table, stone and another reliquary, so one call sorts them all.
        host.level.setBlock(at, ModBlocks.RELIQUARY.get().defaultBlockState().setValue(ReliquaryBlock.ATTACH, Attach.ALL), 3);
        host.level.setBlock(at.below(), Blocks.FURNACE.defaultBlockState(), 3);
        host.level.setBlock(at.north(), Blocks.CHEST.defaultBlockState(), 3);
        host.level.setBlock(at.south(), Blocks.BARREL.defaultBlockState(), 3);
        host.level.setBlock(at.east(), Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        host.level.setBlock(at.west(), Blocks.STONE.defaultBlockState(), 3);
        host.level.setBlock(at.above(), ModBlocks.RELIQUARY.get().defaultBlockState(), 3);
        // Only the furnace below and the crafting table east count, in that order. The chest and
        // barrel, the plain stone and the reliquary above are all left out.
        assertEquals(List.of(at.below(), at.east()), ReliquaryBlock.targets(host.level, at, host.state(at)));
        // A face reliquary serves the block it faces, and wins over the all-sides one found later.
        assertEquals(REL, ReliquaryBlock.reliquaryPosFor(host.level, FURNACE));
        assertEquals(at, ReliquaryBlock.reliquaryPosFor(host.level, at.east()));
        // The chest beside the all-sides reliquary is not one of its targets, so no reliquary is
        // found for it.
        assertNull(ReliquaryBlock.reliquaryPosFor(host.level, at.north()));
    }

    @Test
    void candlesStopAtEighteenAndRenamesAreGatedAndTrimmed() {
        ItemStack candles = new ItemStack(Items.CANDLE, 20);
        // Worked numbers: one slot starts unlocked, so 17 uses spend 17 candles to reach 18. The
        // eighteenth use is refused, leaving 20 − 17 = 3.
        for (int i = 0; i < 18; i++) host.use(REL, Direction.UP, candles);
        assertEquals(18, rel().unlocked());
        assertEquals(3, candles.getCount(), "the candle offered to a full reliquary is kept");
        assertTrue(host.player.getAdvancements().isDone(Gardatec.id("sixteen_candles")));

        // Container id 0 matches no open reliquary menu, so the server drops this rename.
        PacketDistributor.sendToServer(new RenameReliquaryPayload(0, "Nope"));
        host.tick();
        assertNull(rel().customName(), "no reliquary menu open");
        host.use(REL, Direction.UP, ItemStack.EMPTY);
        int id = host.player.containerMenu.containerId;
        // Forty-two characters go in and 32 are stored; this assertion checks only the length cap,
        // while the next rename shows that a blank name clears it.
        PacketDistributor.sendToServer(new RenameReliquaryPayload(id, "  " + "x".repeat(40)));
        host.tick();
        assertEquals(32, rel().customNameString().length());
        PacketDistributor.sendToServer(new RenameReliquaryPayload(id, " "));
        host.tick();
        assertNull(rel().customName());
    }

    @Test
    void wardFlagsItemsInsideItsRadiusOnly() {
        // Offsets run along x from the reliquary's centre: 2.5 is expected inside the ward and 4.5
        // outside.
        ItemEntity near = drop(2.5), far = drop(4.5);
        ItemEntity foreign = drop(1);
        // Flagged before the ward starts, as an item already marked by something else. The ward
        // must neither tag it as its own nor clear its flag when switched off.
        foreign.getPersistentData().putBoolean("PreventRemoteMovement", true);
        host.use(REL, Direction.UP, new ItemStack(Items.REDSTONE));
        host.tick(2);
        assertTrue(warded(near));
        assertFalse(warded(far));
        assertFalse(foreign.getPersistentData().contains("AllowMachineRemoteMovement"));
        assertTrue(warded(drop(1.5)), "an item dropped inside is flagged as it joins");
        // Moving two blocks east puts the item at 4.5, the same distance as far, so the next ticks
        // must unflag it.
        near.setPos(near.getX() + 2, near.getY(), near.getZ()); // drifts out
        host.tick(2);
        assertFalse(warded(near));
        ItemEntity in = drop(2);
        host.tick(2);
        host.use(REL, Direction.UP, new ItemStack(Items.REDSTONE));
        assertFalse(rel().antiMagnet());
        assertFalse(warded(in));
        assertTrue(foreign.getPersistentData().getBoolean("PreventRemoteMovement"));
        host.use(REL, Direction.UP, new ItemStack(Items.REDSTONE)); // on again, then broken
        host.tick(2);
        // Breaking the block with the ward on must clear the flag just as switching off does, and
        // an item dropped afterwards stays unflagged.
        host.level.destroyBlock(REL, false);
        assertFalse(warded(in));
        assertFalse(warded(drop(1)));
    }

    @Test
    void anotherWardNeverStripsAnItemInsideThisOne() {
        // Five blocks east of REL, so the item dropped at offset 1 sits four blocks from this
        // other ward.
        BlockPos other = REL.east(5);
        host.level.setBlock(other.below(), Blocks.FURNACE.defaultBlockState(), 3);
        host.level.setBlock(other, ModBlocks.RELIQUARY.get().defaultBlockState(), 3);
        host.use(REL, Direction.UP, new ItemStack(Items.REDSTONE));
        host.use(other, Direction.UP, new ItemStack(Items.REDSTONE));
        ItemEntity in = drop(1);
        // Checked on every tick, because a neighbouring ward's pass could clear the flag on any
        // single tick, and one check at the end would miss that.
        for (int i = 0; i < 8; i++) { host.tick(); assertTrue(warded(in), "tick " + i); }
        host.use(other, Direction.UP, new ItemStack(Items.REDSTONE)); // the other ward switched off
        assertTrue(warded(in));
    }

    ItemEntity drop(double dx) {
        // Spawned at the reliquary's centre height and z, shifted dx along x. addFreshEntity makes
        // it join the level, so a live ward can flag it on arrival.
        ItemEntity e = new ItemEntity(host.level, REL.getX() + 0.5 + dx, REL.getY() + 0.5, REL.getZ() + 0.5, new ItemStack(Items.STONE));
        host.level.addFreshEntity(e);
        return e;
    }

    /**
     * The ward's mark is read from the entity's persistent data, where a missing key reads false.
     */
    static boolean warded(ItemEntity e) { return e.getPersistentData().getBoolean("PreventRemoteMovement"); }
}
