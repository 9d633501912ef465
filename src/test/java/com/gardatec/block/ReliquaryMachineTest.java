/*
 * Drives one long scenario: a smelting recipe from a temporary data pack, a font fed one candle, a
 * reliquary tuned at that font and set on a furnace, and a second reliquary linked to the first
 * font's radio id. After 30 ticks the assertions check that the furnace stayed lit and what spirit
 * was spent. They also check that all five stone moved to the chest and none stayed in the output
 * slot, and how the 600 FE split. A further 220 ticks then check that the fire goes out.
 */
package com.gardatec.block;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 11: a reliquary on a furnace keeps it lit with spirit fire, its outputs drain to the pool, the font's battery powers machines. */
class ReliquaryMachineTest {
    @TempDir Path pack;

    @Test
    void reliquaryFiresDrainsAndPowersMachines() throws Exception {
        Path recipe = pack.resolve("data/t3/recipe/stone.json");
        Files.createDirectories(recipe.getParent());
        // A cooking time of 4 ticks means the five cobblestone set in later need 5 × 4 = 20 ticks,
        // which fits inside the 30 the test waits.
        Files.writeString(recipe, "{\"type\":\"minecraft:smelting\",\"ingredient\":{\"item\":\"minecraft:cobblestone\"},"
                + "\"result\":{\"id\":\"minecraft:stone\"},\"cookingtime\":4}");
        Host host = Host.boot();
        host.addPack(pack);
        host.player.setPos(0.5, 64, 0.5);
        BlockPos font = new BlockPos(-2, 64, 0), chest = font.south(2), furnace = new BlockPos(2, 64, 0), font2 = new BlockPos(2, 64, -2);
        host.level.setBlock(font, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        // The planks sit between the font and the chest two blocks south, and the assertions
        // expect that chest to act as the font's pool.
        host.level.setBlock(font.south(), ModBlocks.TAR_SOAKED_PLANKS.get().defaultBlockState(), 3);
        host.level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        host.level.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), 3);
        host.use(font, Direction.UP, new ItemStack(Items.CANDLE, 1));
        ScryingFontBlockEntity radio = (ScryingFontBlockEntity) host.level.getBlockEntity(font);
        // Read after the candle is offered, so the spirit checked later is measured against this
        // baseline rather than zero.
        int spirit = radio.spirit();

        // Tune a reliquary at the font and set it on the furnace, sneaking.
        ItemStack rel = new ItemStack(ModItems.RELIQUARY.get());
        host.player.setShiftKeyDown(true);
        host.use(font, Direction.UP, rel);
        // The same stack goes to both calls: the click at the font tunes it, and this click places
        // it on the furnace.
        host.use(furnace, Direction.UP, rel);
        host.player.setShiftKeyDown(false);
        FurnaceBlockEntity oven = (FurnaceBlockEntity) host.level.getBlockEntity(furnace);
        oven.setItem(0, new ItemStack(Items.COBBLESTONE, 5));

        // A second reliquary on the same link powers another font's battery from the first one's.
        host.level.setBlock(font2, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        // A reliquary placed without a wrench attaches down, so this one serves the font directly
        // below it.
        host.level.setBlock(font2.above(), ModBlocks.RELIQUARY.get().defaultBlockState(), 3);
        ((ReliquaryBlockEntity) host.level.getBlockEntity(font2.above())).setLink(GlobalPos.of(host.level.dimension(), font), radio.radioId());
        host.level.getCapability(Capabilities.EnergyStorage.BLOCK, font, null).receiveEnergy(600, false);

        host.tick(30);
        assertTrue(host.state(furnace).getValue(BlockStateProperties.LIT));
        assertEquals(spirit - 4 - 1, radio.spirit(), "one spirit fire, one spirit of FE credit");
        assertTrue(oven.getItem(2).isEmpty());
        ChestBlockEntity pool = (ChestBlockEntity) host.level.getBlockEntity(chest);
        assertEquals(5, pool.countItem(Items.STONE), "cooked by spirit fire");
        assertEquals(0, pool.countItem(Items.COBBLESTONE), "inputs stay in the machine");
        assertEquals(0, radio.energy());
        // Worked numbers: font2 holds 1000. Of that, 600 was drained from the first font's
        // battery, which is why that battery reads 0. The other 400 was bought for the single
        // spirit subtracted above.
        assertEquals(1000, ((ScryingFontBlockEntity) host.level.getBlockEntity(font2)).energy(), "600 from the battery, the rest bought");

        // Nothing left to cook: the fire is let die.
        host.tick(220);
        assertFalse(host.state(furnace).getValue(BlockStateProperties.LIT));
    }
}
