// Stand-in for Minecraft 1.21.1's Containers: spilling container contents into the world as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class Containers {
    private Containers() {}

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        for (ItemStack s : items) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), s);
    }

    /** Drops a stack near the given corner, split into random smaller stacks as the game does. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (level.isClientSide) return;
        while (!stack.isEmpty()) {
            ItemEntity item = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.split(level.random.nextInt(21) + 10));
            level.addFreshEntity(item);
        }
    }

    /** Spills a container block's contents when the block is replaced by another block. */
    public static void dropContentsOnDestroy(BlockState state, BlockState newState, Level level, BlockPos pos) {
        if (state.is(newState.getBlock())) return;
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof Container c) {
            dropContents(level, pos, c);
            level.updateNeighbourForOutputSignal(pos, state.getBlock());
        }
    }
}
