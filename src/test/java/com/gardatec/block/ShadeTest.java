/*
 * Boots a world with a scrying font, tar-soaked planks east of it and a barrel beside the planks,
 * then places a shade tuned to that font and raises its rank with Weakened Souls. The first test
 * is one ordered sequence on shared world state. The item is tuned before placement, the rank
 * reaches five before the block is broken, and the re-placed shade is the one later claimed and
 * released into the barrel. The second test checks the static capacity and rank tables without
 * using the world.
 */
package com.gardatec.block;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 18: a shade's rank and capacity, upgraded with Weakened Souls and kept on its item; it releases an abandoned claim. */
class ShadeTest {
    /**
     * The barrel touches the planks east of the font, and the shade stands on stone two blocks
     * north of the font.
     */
    static final BlockPos FONT = new BlockPos(0, 1, 0), BARREL = new BlockPos(2, 1, 0), SHADE = new BlockPos(0, 1, -2);

    /**
     * Reads the tooltip with an empty context and no player, converting each line to a plain
     * string so assertions compare text.
     */
    static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    @Test
    void ranksUpKeepsRankAndReleasesAbandonedClaim() {
        Host host = Host.boot();
        host.level.setBlock(FONT, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        host.level.setBlock(FONT.east(), ModBlocks.TAR_SOAKED_PLANKS.get().defaultBlockState(), 3);
        host.level.setBlock(BARREL, Blocks.BARREL.defaultBlockState(), 3);
        host.level.setBlock(SHADE.below(), Blocks.STONE.defaultBlockState(), 3);
        ItemStack item = new ItemStack(ModItems.SHADE.get());
        // A fresh shade item starts at rank 1 with 4 steps and still offers the upgrade hint.
        assertTrue(tooltip(item).containsAll(List.of("Rank 1: holds 4 steps", "Use a Weakened Soul on it to raise its rank")));
        host.player.setShiftKeyDown(true);
        host.use(FONT, Direction.UP, item); // tune it to the font
        host.player.setShiftKeyDown(false);
        // Clicking the stone's top face places the shade at SHADE, directly above it.
        host.use(SHADE.below(), Direction.UP, item);
        var shade = (ShadeBlockEntity) host.level.getBlockEntity(SHADE);
        assertTrue(shade.tunedTo((ScryingFontBlockEntity) host.level.getBlockEntity(FONT)));
        assertEquals(4, shade.capacity());

        // Six souls: the first click uses one and raises rank 1 to rank 2, doubling capacity from
        // 4 to 8.
        ItemStack souls = new ItemStack(ModItems.WEAKENED_SOUL.get(), 6);
        host.use(SHADE, Direction.UP, souls);
        assertEquals(2, shade.rank());
        assertEquals(8, shade.capacity());
        assertEquals(5, souls.getCount());
        // Three of these four clicks reach rank 5 (capacity 64) for three souls, and the fourth is
        // refused, so 6 - 1 - 3 leaves 2.
        for (int i = 0; i < 4; i++) host.use(SHADE, Direction.UP, souls);
        assertEquals(ShadeBlockEntity.MAX_RANK, shade.rank());
        assertEquals(64, shade.capacity());
        assertEquals(2, souls.getCount(), "no soul used past rank V");
        // The tick carries the server's block entity data to the client level.
        host.tick();
        assertEquals(5, ((ShadeBlockEntity) host.clientLevel.getBlockEntity(SHADE)).rank(), "the client sees the rank");

        host.level.destroyBlock(SHADE, true, null, 512);
        // Takes the first item entity within two blocks of the broken shade, which is its drop.
        ItemStack dropped = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(SHADE).inflate(2)).get(0).getItem();
        assertEquals(5, dropped.get(ModDataComponents.SHADE_RANK.get()));
        assertTrue(tooltip(dropped).contains("Rank 5: holds 64 steps"));
        assertFalse(tooltip(dropped).contains("Use a Weakened Soul on it to raise its rank"));

        // Placing the dropped stack restores rank 5 from its data component.
        host.use(SHADE.below(), Direction.UP, dropped);
        shade = (ShadeBlockEntity) host.level.getBlockEntity(SHADE);
        assertEquals(5, shade.rank());
        host.tick();
        var font = (ScryingFontBlockEntity) host.level.getBlockEntity(FONT);
        // freeFor finds a free shade tuned to the font that can hold the step count: 64 fits rank
        // 5 exactly, and 65 fits none.
        assertSame(shade, ShadeBlockEntity.freeFor(host.level, font, 64));
        assertNull(ShadeBlockEntity.freeFor(host.level, font, 65), "no shade holds 65 steps");
        shade.claim(7); // an order the font does not have
        shade.hold(new ItemStack(Items.COBBLESTONE, 5));
        // Within 100 ticks the shade drops the claim that the font has no order for, and its held
        // cobblestone goes into the barrel.
        host.tick(100);
        assertTrue(shade.free() && shade.held().isEmpty());
        assertEquals(5, ((Container) host.level.getBlockEntity(BARREL)).getItem(0).getCount(), "released into the pool");
    }

    @Test
    void capacityDoublesPerRankAndRankForFindsTheSmallestShade() {
        // Capacity is 4 doubled per rank above 1 and clamped to ranks 1..5: rank 3 gives 4*2*2 =
        // 16, rank 9 stays 64 and rank 0 stays 4.
        assertEquals(List.of(4, 4, 16, 64, 64), List.of(ShadeBlockEntity.capacityOf(0), ShadeBlockEntity.capacityOf(1),
                ShadeBlockEntity.capacityOf(3), ShadeBlockEntity.capacityOf(5), ShadeBlockEntity.capacityOf(9)));
        // rankFor gives the smallest rank whose capacity holds n: 5 needs rank 2 (8 steps), and 65
        // gives 6, past MAX_RANK, so no rank holds it.
        assertEquals(List.of(1, 1, 2, 5, 6), List.of(ShadeBlockEntity.rankFor(1), ShadeBlockEntity.rankFor(4),
                ShadeBlockEntity.rankFor(5), ShadeBlockEntity.rankFor(64), ShadeBlockEntity.rankFor(65)));
    }
}
