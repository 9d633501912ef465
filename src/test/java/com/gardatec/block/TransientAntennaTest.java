/*
 * Sets up a scrying font whose pool is one barrel beside tar-soaked planks, and a stack of
 * transient antennas tuned to it. A datapack tag makes sticks count as wrenches. Tests place
 * antennas on chests, a furnace, a double chest and pitch casks, step their mode with stick clicks
 * and set filters with sneak-clicks. They then run ticks and count what ended up in each inventory
 * or tank. Items and fluid travel from pulling antennas to a pushing antenna whose filter matches,
 * otherwise into the pool barrel, and pushers can draw filtered items from the pool.
 */
package com.gardatec.block;

import static org.junit.jupiter.api.Assertions.*;

import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModFluids;
import com.gardatec.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 17: transient antenna pulls from / pushes to the faced block; wrench steps the mode, sneak-click sets the filter. */
class TransientAntennaTest {
    Host host;
    ItemStack tuned;
    /**
     * The barrel sits beside the planks east of the font, so it is the font's whole pool.
     */
    BlockPos barrel = new BlockPos(2, 1, 0);

    /** A font whose pool is one barrel (beside tar-soaked planks), and transient antennas tuned to it; sticks are wrenches. */
    @BeforeEach
    void setUp(@TempDir Path pack) throws Exception {
        host = Host.boot();
        // The tag file puts minecraft:stick into the c:tools/wrench item tag.
        Path tag = Files.createDirectories(pack.resolve("data/c/tags/item/tools"));
        Files.writeString(tag.resolve("wrench.json"), "{\"values\":[\"minecraft:stick\"]}");
        // The pack is added before any stick clicks, so the wrench tag is in effect for them.
        host.addPack(pack);
        BlockPos font = new BlockPos(0, 1, 0);
        host.level.setBlock(font, ModBlocks.SCRYING_FONT.get().defaultBlockState(), 3);
        host.level.setBlock(font.east(), ModBlocks.TAR_SOAKED_PLANKS.get().defaultBlockState(), 3);
        host.level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), 3);
        // Every placement in a test takes from these four tuned antennas, so a test can place at
        // most four.
        tuned = new ItemStack(ModItems.TRANSIENT_ANTENNA.get(), 4);
        host.player.setShiftKeyDown(true);
        host.use(font, Direction.UP, tuned);
        host.player.setShiftKeyDown(false);
    }

    IItemHandler inv(BlockPos pos) {
        return host.level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    /** A chest holding the stacks, with a transient antenna on top stepped to the mode by wrench clicks. */
    BlockPos chestWithAntenna(BlockPos chest, int wrenchClicks, ItemStack... contents) {
        host.level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        // Each given stack is inserted into slot 0 of the new chest.
        for (ItemStack s : contents) inv(chest).insertItem(0, s, false);
        return antennaOn(chest, wrenchClicks);
    }

    BlockPos antennaOn(BlockPos target, int wrenchClicks) {
        host.use(target, Direction.UP, tuned);
        // Each stick click steps the mode. One click gives PULL, two give PUSH, and a further
        // click moves PUSH to IDLE.
        for (int i = 0; i < wrenchClicks; i++) host.use(target.above(), Direction.NORTH, new ItemStack(Items.STICK));
        return target.above();
    }

    void filter(BlockPos antenna, ItemStack stack) {
        host.player.setShiftKeyDown(true);
        host.use(antenna, Direction.NORTH, stack);
        host.player.setShiftKeyDown(false);
    }

    int count(BlockPos pos, Item item) {
        int n = 0;
        // Adds up the counts of the item across every slot of the block's item handler.
        for (int i = 0; i < inv(pos).getSlots(); i++) if (inv(pos).getStackInSlot(i).is(item)) n += inv(pos).getStackInSlot(i).getCount();
        return n;
    }

    @Test
    void pullsIntoPushersThenThePool() {
        // The source and sink chests stand six blocks apart.
        BlockPos source = new BlockPos(10, 1, 0), sink = new BlockPos(10, 1, 6);
        BlockPos puller = chestWithAntenna(source, 1, new ItemStack(Items.IRON_INGOT, 10));
        // Gold goes into slot 1, so the source holds two kinds of item.
        inv(source).insertItem(1, new ItemStack(Items.GOLD_INGOT, 5), false);
        BlockPos pusher = chestWithAntenna(sink, 2);
        BlockPos furnace = new BlockPos(10, 1, -3);
        host.level.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), 3);
        inv(furnace).insertItem(0, new ItemStack(Items.COBBLESTONE), false);
        // The furnace's only item is cobblestone in its first slot, under a pulling antenna.
        antennaOn(furnace, 1);
        assertEquals(Direction.UP, host.state(puller).getValue(TransientAntennaBlock.FACING));
        assertEquals(TransientAntennaBlock.Mode.PULL, host.state(puller).getValue(TransientAntennaBlock.MODE));
        assertEquals(TransientAntennaBlock.Mode.PUSH, host.state(pusher).getValue(TransientAntennaBlock.MODE));
        filter(pusher, new ItemStack(Items.IRON_INGOT, 3));
        // A filter keeps a single item even when it is set from a stack of three.
        assertEquals(1, ((TransientAntennaBlockEntity) host.level.getBlockEntity(pusher)).filter().getCount());
        host.tick(25);
        assertEquals(0, count(source, Items.IRON_INGOT) + count(source, Items.GOLD_INGOT));
        // All ten iron ingots reach the sink, because the pusher's filter matches them.
        assertEquals(10, count(sink, Items.IRON_INGOT));
        // Gold matches no pusher, so it goes to the pool barrel.
        assertEquals(5, count(barrel, Items.GOLD_INGOT));
        assertEquals(1, count(furnace, Items.COBBLESTONE), "a machine gives up only its finished output");
    }

    @Test
    void pushFeedsTheFilteredItemFromThePoolAndAnEmptyFilterMovesNothing() {
        // Stock the pool barrel with iron and cobblestone.
        inv(barrel).insertItem(0, new ItemStack(Items.IRON_INGOT, 20), false);
        inv(barrel).insertItem(1, new ItemStack(Items.COBBLESTONE, 4), false);
        BlockPos sink = new BlockPos(10, 1, 0);
        BlockPos pusher = chestWithAntenna(sink, 2);
        filter(pusher, new ItemStack(Items.COBBLESTONE)); // set as the filter, not placed
        // The block north of the pusher is still air, so the cobblestone was not placed.
        assertTrue(host.state(pusher.north()).isAir());
        host.tick(25);
        // All four cobblestone leave the pool for the sink, and the iron stays behind because it
        // does not match the filter.
        assertEquals(4, count(sink, Items.COBBLESTONE));
        assertEquals(0, count(sink, Items.IRON_INGOT));
        filter(pusher, ItemStack.EMPTY); // sneak-click with an empty hand clears the filter
        inv(barrel).insertItem(1, new ItemStack(Items.COBBLESTONE, 4), false);
        host.tick(25);
        // With no filter, the newly added cobblestone stays in the barrel.
        assertEquals(4, count(barrel, Items.COBBLESTONE));
        host.use(pusher, Direction.NORTH, new ItemStack(Items.STICK)); // PUSH -> IDLE
        assertEquals(TransientAntennaBlock.Mode.IDLE, host.state(pusher).getValue(TransientAntennaBlock.MODE));
    }

    @Test
    void pullOnTheFarHalfOfAPooledDoubleChestMovesNothing() {
        BlockPos near = new BlockPos(1, 1, 2), far = near.east(); // only the near half touches the tar
        // The planks north of the near half join that half to the tar.
        host.level.setBlock(near.north(), ModBlocks.TAR_SOAKED_PLANKS.get().defaultBlockState(), 3);
        // The LEFT and RIGHT chest types join the two blocks into one double chest.
        host.level.setBlock(near, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
        host.level.setBlock(far, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);
        ((net.minecraft.world.Container) host.level.getBlockEntity(far)).setItem(0, new ItemStack(Items.DIRT, 10));
        antennaOn(far, 1);
        host.tick(100);
        // Even after 100 ticks the far half keeps its dirt, and none reaches the pool.
        assertEquals(10, count(far, Items.DIRT));
        assertEquals(0, count(barrel, Items.DIRT));
    }

    @Test
    void movesFluidThroughThePoolToAPusherWithAFilledFilter() {
        BlockPos pooled = new BlockPos(1, 1, 1), source = new BlockPos(10, 1, 0), sink = new BlockPos(10, 1, 6);
        // The cask at (1,1,1) touches the planks at (1,1,0), so it belongs to the pool.
        for (BlockPos p : new BlockPos[] {pooled, source, sink}) host.level.setBlock(p, ModBlocks.PITCH_CASK.get().defaultBlockState(), 3);
        tank(source).fill(new FluidStack(ModFluids.TAR.get(), 2500), FluidAction.EXECUTE);
        antennaOn(source, 1);
        filter(antennaOn(sink, 2), new ItemStack(ModItems.TAR_BUCKET.get())); // a filled container pushes its fluid
        // After 80 ticks, all 2500 units have left the source and none remain in the pooled cask,
        // so all of it reaches the sink.
        host.tick(80);
        assertTrue(tank(source).getFluidInTank(0).isEmpty());
        assertTrue(tank(pooled).getFluidInTank(0).isEmpty());
        assertEquals(2500, tank(sink).getFluidInTank(0).getAmount());
    }

    IFluidHandler tank(BlockPos pos) {
        // Queries the fluid handler with no side given.
        return host.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
    }
}
