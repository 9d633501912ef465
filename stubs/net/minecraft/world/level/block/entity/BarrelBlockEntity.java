// Stand-in for Minecraft 1.21.1's BarrelBlockEntity: a 27-slot container block entity (no opening animation or transfer logic).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    protected BarrelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.BARREL, pos, state);
    }

    @Override public int getContainerSize() { return 27; }

    @Override protected NonNullList<ItemStack> getItems() { return items; }

    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }

    @Override protected Component getDefaultName() { return Component.translatable("container.barrel"); }
}
