// Stand-in for Minecraft 1.21.1's HopperBlockEntity: a 5-slot container block entity pushing one item every 8 ticks into the block it faces (no pulling, no opening animation).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class HopperBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int cooldownTime;

    protected HopperBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.HOPPER, pos, state);
    }

    /** The stand-in's hopper ticker: one item into the item capability of the faced block, through the face it enters by; then 8 ticks' rest. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (hopper.cooldownTime > 0 && --hopper.cooldownTime > 0) return;
        Direction facing = state.getValue(HopperBlock.FACING);
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(facing), facing.getOpposite());
        for (ItemStack stack : hopper.items) {
            if (target == null || stack.isEmpty() || !ItemHandlerHelper.insertItem(target, stack.copyWithCount(1), false).isEmpty()) continue;
            stack.shrink(1);
            hopper.cooldownTime = 8;
            hopper.setChanged();
            return;
        }
    }

    @Override public int getContainerSize() { return 5; }

    @Override protected NonNullList<ItemStack> getItems() { return items; }

    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }

    @Override protected Component getDefaultName() { return Component.translatable("container.hopper"); }
}
