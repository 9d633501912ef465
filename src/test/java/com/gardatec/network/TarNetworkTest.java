/*
 * Boots a host with a scrying font placed on stone, then builds tar, logs, planks, containers and
 * antennas around it and checks what TarNetwork finds. The checks cover which blocks join, the
 * pooled counts, where extract and insert move items, and how config limits and access modes
 * change a scan. Config values that a test changes are reset after it.
 */
package com.gardatec.network;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.block.TarAntennaBlock;
import com.gardatec.config.GardatecConfig;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 4: tar and tar-soaked blocks bind touching storage into one pool the font reads; the scan's rules. */
class TarNetworkTest {
    static final BlockPos FONT = new BlockPos(5, 1, 0);
    Host host;

    @BeforeEach void boot() {
        host = Host.boot();
        host.level.setBlock(FONT.below(), Blocks.STONE.defaultBlockState(), 3);
        // Using the font item on the stone's top face places the font at FONT, whose block entity
        // the first test reads.
        host.use(FONT.below(), Direction.UP, new ItemStack(ModItems.SCRYING_FONT.get()));
        host.tick();
    }

    /**
     * Tests set radioReach and maxTarBlocks, and resetting the spec keeps those values from
     * reaching the next test.
     */
    @AfterEach void resetConfig() { GardatecConfig.SERVER_SPEC.reset(); }

    private void set(BlockPos pos, Block block) { host.level.setBlock(pos, block.defaultBlockState(), 3); }

    private void planks(BlockPos from, Direction dir, int n) {
        // Places n planks in a straight line, starting at from itself.
        for (int i = 0; i < n; i++) set(from.relative(dir, i), ModBlocks.TAR_SOAKED_PLANKS.get());
    }

    /** A container block at pos holding stack in its first slot. */
    private Container box(BlockPos pos, Block block, ItemStack stack) {
        set(pos, block);
        Container c = (Container) host.level.getBlockEntity(pos);
        c.setItem(0, stack);
        return c;
    }

    private long count(TarNetwork net, Item item) { return net.countOf(ItemKey.of(new ItemStack(item))); }

    @Test
    void tarBindsTouchingStorageIntoOnePool() {
        set(FONT.east(), ModBlocks.TAR.get());
        set(FONT.east(2), ModBlocks.TAR_SOAKED_LOG.get());
        // The run is tar at east 1, a log at east 2 and planks at east 3 to 7; the chest touches
        // the log and the barrel touches the last plank.
        planks(FONT.east(3), Direction.EAST, 5);
        Container near = box(FONT.east(2).north(), Blocks.CHEST, new ItemStack(Items.DIRT, 5));
        Container far = box(FONT.east(8), Blocks.BARREL, new ItemStack(Items.DIRT, 7));

        TarNetwork net = ((ScryingFontBlockEntity) host.level.getBlockEntity(FONT)).network();
        assertTrue(net.holdsTar(FONT.east()) && net.holdsTar(FONT.east(7)));
        assertEquals(2, net.storage().size());
        // 5 dirt in the chest plus 7 in the barrel.
        assertEquals(12, count(net, Items.DIRT));
        assertEquals(9, net.extract(new ItemStack(Items.DIRT), 9).getCount());
        assertEquals(3, near.getItem(0).getCount() + far.getItem(0).getCount());
        // After 9 were taken, the barrel holds the 3 left, and the 2 inserted top it up to 5
        // rather than going into the emptied chest slot.
        assertTrue(net.insert(new ItemStack(Items.DIRT, 2)).isEmpty()); // tops up the partial stack first
        assertEquals(5, far.getItem(0).getCount());
        assertEquals(5, count(net, Items.DIRT)); // the cached counts follow the moves
        assertTrue(net.insert(new ItemStack(Items.STICK, 4)).isEmpty());
        assertEquals(4, near.countItem(Items.STICK) + far.countItem(Items.STICK));
        assertEquals(4, count(net, Items.STICK));
    }

    @Test
    void reachAndTarCapLimitTheBody() {
        // Tar within radioReach (3) of the font seeds the body, tar 4 away does not.
        planks(FONT.east(3), Direction.EAST, 1);
        box(FONT.east(4), Blocks.CHEST, new ItemStack(Items.DIRT));
        planks(FONT.west(4), Direction.WEST, 1);
        box(FONT.west(5), Blocks.CHEST, new ItemStack(Items.STONE));
        TarNetwork net = TarNetwork.scan(host.level, FONT);
        assertEquals(1, count(net, Items.DIRT));
        assertEquals(0, count(net, Items.STONE));
        // At 4, the west plank seeds a body too, bringing in its chest's stone.
        GardatecConfig.SERVER.radioReach.set(4);
        assertEquals(1, count(TarNetwork.scan(host.level, FONT), Items.STONE));

        // A body longer than maxTarBlocks stops growing; storage past the cap stays out.
        planks(FONT.south(), Direction.SOUTH, 70);
        // The chest replaces the plank at south 64, so it touches the run through the plank at
        // south 63.
        box(FONT.south(64), Blocks.CHEST, new ItemStack(Items.BONE));
        assertEquals(1, count(TarNetwork.scan(host.level, FONT), Items.BONE));
        GardatecConfig.SERVER.maxTarBlocks.set(64);
        assertEquals(0, count(TarNetwork.scan(host.level, FONT), Items.BONE));
    }

    @Test
    void onlyStorageJoinsByTouch(@TempDir Path pack) throws Exception {
        // The never_pooled block tag, from a temporary data pack, names the barrel.
        Path tag = pack.resolve("data/gardatec/tags/block/never_pooled.json");
        Files.createDirectories(tag.getParent());
        Files.writeString(tag, "{\"values\":[\"minecraft:barrel\"]}");
        host.addPack(pack);
        planks(FONT.east(), Direction.EAST, 5);
        // A double chest touching the tar twice joins once.
        BlockState chest = Blocks.CHEST.defaultBlockState();
        // The LEFT and RIGHT halves sit north of the planks at east 1 and east 2, each touching
        // the tar.
        host.level.setBlock(FONT.east().north(), chest.setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
        host.level.setBlock(FONT.east(2).north(), chest.setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);
        ((Container) host.level.getBlockEntity(FONT.east().north())).setItem(0, new ItemStack(Items.DIRT, 2));
        ((Container) host.level.getBlockEntity(FONT.east(2).north())).setItem(0, new ItemStack(Items.DIRT, 3));
        // A machine, a never_pooled block and another font stay out.
        box(FONT.east(3).north(), Blocks.FURNACE, new ItemStack(Items.STONE));
        box(FONT.east(4).north(), Blocks.BARREL, new ItemStack(Items.BONE));
        set(FONT.east(5).north(), ModBlocks.SCRYING_FONT.get());
        TarNetwork net = TarNetwork.scan(host.level, FONT);
        // One bound storage: the double chest, whose two halves do not count twice.
        assertEquals(1, net.bound().size());
        assertEquals(5, count(net, Items.DIRT));
        // One unbound block is counted, though a furnace, a barrel and a second font all touch the
        // tar.
        assertEquals(1, net.unbound());
        assertEquals(0, count(net, Items.STONE) + count(net, Items.BONE));
    }

    /** Mounts a tuned antenna on top of pos and sets its mode and priority. */
    private void antenna(BlockPos pos, PoolAccess mode, int priority) {
        ItemStack item = new ItemStack(ModItems.TAR_ANTENNA.get());
        // The same sneak-use order as binding: the font first, then pos.
        host.player.setShiftKeyDown(true);
        host.use(FONT, Direction.UP, item);
        host.use(pos, Direction.UP, item);
        host.player.setShiftKeyDown(false);
        host.tick();
        TarAntennaBlock.applySettings(host.level, pos.above(), mode, priority);
    }

    @Test
    void accessModesAndPriorityDecideWhatMoves() {
        // Scry touches the tar too: the stricter access wins.
        planks(FONT.south(), Direction.SOUTH, 1);
        planks(FONT.west(), Direction.WEST, 1); // high touches the tar too: the antenna's priority still counts
        Container scry = box(FONT.south(2), Blocks.CHEST, new ItemStack(Items.COBBLESTONE, 5));
        antenna(FONT.south(2), PoolAccess.SCRY, 9);
        Container tithe = box(FONT.north(), Blocks.CHEST, new ItemStack(Items.BONE, 3));
        antenna(FONT.north(), PoolAccess.TITHE, 5);
        Container low = box(FONT.east(2), Blocks.CHEST, new ItemStack(Items.DIRT, 4));
        antenna(FONT.east(2), PoolAccess.COMMUNE, 0);
        Container high = box(FONT.west(2), Blocks.CHEST, new ItemStack(Items.DIRT, 4));
        antenna(FONT.west(2), PoolAccess.COMMUNE, 5);

        TarNetwork net = TarNetwork.scan(host.level, FONT);
        // All four chests join, through tar or through their antennas.
        assertEquals(4, net.storage().size());
        // Scry's cobblestone is counted and can be taken, while tithe's bone is neither counted
        // nor extracted.
        assertEquals(5, count(net, Items.COBBLESTONE));
        assertEquals(0, count(net, Items.BONE));
        assertTrue(net.extract(new ItemStack(Items.BONE), 3).isEmpty());
        assertEquals(5, net.extract(new ItemStack(Items.COBBLESTONE), 5).getCount());
        assertTrue(scry.isEmpty());
        // Lowest priority empties first, highest fills first; at one priority tithe only takes the overflow.
        net.extract(new ItemStack(Items.DIRT), 4);
        assertEquals(0, low.countItem(Items.DIRT));
        assertEquals(4, high.countItem(Items.DIRT));
        // Highest first: scry at 9 takes none, so the 6 sticks land in high at 5, and tithe at the
        // same 5 gets nothing because high has room.
        assertTrue(net.insert(new ItemStack(Items.STICK, 6)).isEmpty());
        assertEquals(6, high.countItem(Items.STICK));
        assertEquals(0, scry.countItem(Items.STICK) + tithe.countItem(Items.STICK) + low.countItem(Items.STICK));
    }
}
