/*
 * Checks the scrying font end to end, with a fresh host per test. It places and breaks the font,
 * with spirit, energy and radio id carried on the dropped item. It feeds spirit by hand, through a
 * hopper and from a chest linked by tar-soaked planks, and checks the comparator reading of the
 * store, offerings added by a data pack and what the offering slot refuses. Config changes made
 * inside a test are reset after each one, so the spirit capacity does not leak between tests.
 */
package com.gardatec.block;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.config.GardatecConfig;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.network.RadioRegistry;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 2: place and break a Scrying Font; Job 3: feed it by hand, through its OfferingSlot and from the pool. */
class ScryingFontTest {
    Host host;

    @BeforeEach void boot() { host = Host.boot(); }

    @AfterEach void resetConfig() { GardatecConfig.SERVER_SPEC.reset(); }

    /** Places a font as the player, on stone at x, and lets it load. */
    private BlockPos place(ItemStack item, int x) {
        // Each call uses its own x, so several fonts placed in one test never collide.
        BlockPos ground = new BlockPos(x, 0, 0);
        host.level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        host.use(ground, Direction.UP, item);
        // One tick lets the new block entity load and register before the caller reads it.
        host.tick();
        return ground.above();
    }

    private ScryingFontBlockEntity font(BlockPos pos) {
        return (ScryingFontBlockEntity) host.level.getBlockEntity(pos);
    }

    @Test
    void brokenFontKeepsSpiritEnergyAndRadioId() {
        BlockPos pos = place(new ItemStack(ModItems.SCRYING_FONT.get()), 5);
        assertTrue(host.state(pos).is(ModBlocks.SCRYING_FONT.get()));
        // The font faces back toward the player who placed it.
        assertEquals(host.player.getDirection().getOpposite(), host.state(pos).getValue(ScryingFontBlock.FACING));
        UUID id = font(pos).radioId();
        assertEquals(pos, RadioRegistry.find(host.level, id));
        // Three candles at 100 spirit each give the 300 checked on the drop.
        host.use(pos, Direction.UP, new ItemStack(Items.CANDLE, 3));
        // Energy can be inserted through the bottom face.
        host.level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.DOWN).receiveEnergy(400, false);

        host.level.destroyBlock(pos, true, host.player);
        ItemStack drop = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).get(0).getItem();
        assertEquals(300, drop.get(ModDataComponents.SPIRIT.get()));
        assertEquals(400, drop.get(ModDataComponents.ENERGY.get()));
        assertEquals(id, drop.get(ModDataComponents.RADIO_ID.get()));
        // Breaking the font removes it from the radio registry.
        assertNull(RadioRegistry.find(host.level, id));

        // A copy, so the same drop can be placed again below for the twin.
        BlockPos again = place(drop.copy(), 9);
        assertEquals(300, font(again).spirit());
        assertEquals(400, font(again).energy());
        assertEquals(id, font(again).radioId());
        assertEquals(again, RadioRegistry.find(host.level, id));
        // A second font from the same item cannot share the id: it takes a fresh one.
        BlockPos twin = place(drop.copy(), 13);
        // The id stays registered at again, so the twin's fresh id leaves the old lookup
        // unchanged.
        assertNotEquals(id, font(twin).radioId());
        assertEquals(again, RadioRegistry.find(host.level, id));
    }

    @Test
    void feedByHandHopperAndPoolAndComparatorReadsTheStore() {
        BlockPos pos = place(new ItemStack(ModItems.SCRYING_FONT.get()), 5);
        // The client-side block entity shows whether spirit state reached the client: hungry flips
        // once candles are taken.
        ScryingFontBlockEntity client = (ScryingFontBlockEntity) host.clientLevel.getBlockEntity(pos);
        assertTrue(client.hungry());
        ItemStack candles = new ItemStack(Items.CANDLE, 5);
        host.use(pos, Direction.UP, candles);
        assertTrue(candles.isEmpty());
        assertFalse(client.hungry());
        assertEquals(500, font(pos).spirit());
        // 500 spirit reads as signal 2; later checks see 6 at 1600 and 15 for a full store.
        assertEquals(2, host.state(pos).getAnalogOutputSignal(host.level, pos));

        // A hopper above feeds candles through the OfferingSlot; the stone stays in it.
        host.level.setBlock(pos.above(), Blocks.HOPPER.defaultBlockState(), 3);
        HopperBlockEntity hopper = (HopperBlockEntity) host.level.getBlockEntity(pos.above());
        hopper.setItem(0, new ItemStack(Items.STONE, 2));
        hopper.setItem(1, new ItemStack(Items.CANDLE, 3));
        // 24 ticks let the hopper pass three candles, giving 500 + 3 × 100 = 800, while the stone
        // is refused and stays in the hopper.
        host.tick(24);
        assertEquals(800, font(pos).spirit());
        assertEquals(2, hopper.countItem(Items.STONE));
        assertEquals(0, hopper.countItem(Items.CANDLE));

        // Candles kept in pooled storage burn while the store is below half: eight a pass.
        host.level.setBlock(pos.east(), ModBlocks.TAR_SOAKED_PLANKS.get().defaultBlockState(), 3);
        BlockPos chest = pos.east(2);
        host.level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) host.level.getBlockEntity(chest)).setItem(0, new ItemStack(Items.CANDLE, 20));
        host.tick(20);
        // Worked numbers: 800 plus eight candles at 100 each is 1600, and the chest drops from 20
        // candles to 12.
        assertEquals(1600, font(pos).spirit());
        assertEquals(12, ((ChestBlockEntity) host.level.getBlockEntity(chest)).getItem(0).getCount());
        assertEquals(6, host.state(pos).getAnalogOutputSignal(host.level, pos));
        assertTrue(host.player.getAdvancements().isDone(com.gardatec.Gardatec.id("feed_radio")));
        host.tick(20); // burning stops at half
        // Only 400 more spirit arrives over the next 20 ticks, ending at 2000.
        assertEquals(2000, font(pos).spirit());
    }

    @Test
    void offeringsFromAPackAddToTheMod(@TempDir Path pack) throws Exception {
        BlockPos pos = place(new ItemStack(ModItems.SCRYING_FONT.get()), 5);
        Path map = Files.createDirectories(pack.resolve("data/gardatec/data_maps/item")).resolve("spirit_offerings.json");
        Files.writeString(map, "{\"values\":{\"minecraft:honeycomb\":25}}");
        host.addPack(pack);
        host.use(pos, Direction.UP, new ItemStack(Items.HONEYCOMB));
        // The pack's honeycomb entry counts, and the candle below still gives its usual 100, so
        // the pack's map adds to the mod's entries rather than replacing them.
        assertEquals(25, font(pos).spirit());
        host.use(pos, Direction.UP, new ItemStack(Items.CANDLE));
        assertEquals(125, font(pos).spirit());
    }

    @Test
    void fontRefusesWhatHasNoSpiritAndTakesNoMoreThanItHolds(@TempDir Path pack) throws Exception {
        BlockPos pos = place(new ItemStack(ModItems.SCRYING_FONT.get()), 5);
        ScryingFontBlockEntity font = font(pos);
        // No spirit: the click falls through to opening the font's screen, the stone stays.
        ItemStack stone = new ItemStack(Items.STONE, 4);
        host.use(pos, Direction.UP, stone);
        assertEquals(4, stone.getCount());
        assertInstanceOf(ScryingFontMenu.class, host.player.containerMenu);
        IItemHandler slot = host.level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        // assertSame checks that the very same stack object comes back untouched, not merely an
        // equal copy.
        assertSame(stone, slot.insertItem(0, stone, false));
        assertFalse(slot.isItemValid(0, stone));
        assertEquals(0, font.spirit());
        // A simulated offering changes nothing, and nothing ever comes back out.
        assertTrue(slot.insertItem(0, new ItemStack(Items.CANDLE), true).isEmpty());
        assertEquals(0, font.spirit());
        assertTrue(slot.extractItem(0, 1, false).isEmpty());

        // An empty font takes one offering even past its capacity; a full one takes none.
        Path map = pack.resolve("data/gardatec/data_maps/item/spirit_offerings.json");
        Files.createDirectories(map.getParent());
        // Raises a candle to 300 spirit, above the 200 capacity set next.
        Files.writeString(map, "{\"values\":{\"minecraft:candle\":300}}");
        host.addPack(pack);
        GardatecConfig.SERVER.spiritCapacity.set(200);
        // Worked numbers: the empty font takes one 300-spirit candle but holds only its 200
        // capacity, so 1 of the 2 candles remains and the comparator reads a full 15.
        assertEquals(1, slot.insertItem(0, new ItemStack(Items.CANDLE, 2), false).getCount());
        assertEquals(200, font.spirit());
        assertEquals(15, host.state(pos).getAnalogOutputSignal(host.level, pos));
        GardatecConfig.SERVER.spiritCapacity.set(350); // room for half an offering takes none
        ItemStack more = new ItemStack(Items.CANDLE, 2);
        // With 200 held and a capacity of 350 there is room for 150, less than one 300 offering,
        // so the stack comes back untouched.
        assertSame(more, slot.insertItem(0, more, false));
        // Creative players keep their stack, yet the font takes the spirit.
        GardatecConfig.SERVER.spiritCapacity.set(4000);
        host.player.getAbilities().instabuild = true;
        ItemStack creative = new ItemStack(Items.CANDLE, 3);
        host.use(pos, Direction.UP, creative);
        assertEquals(3, creative.getCount());
        // Worked numbers: 200 plus three candles at 300 each is 1100, although the creative
        // player's stack stays at 3.
        assertEquals(1100, font.spirit());
    }
}
