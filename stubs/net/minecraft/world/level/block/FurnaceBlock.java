// Stand-in for Minecraft 1.21.1's FurnaceBlock: a furnace block making a FurnaceBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Furnace form of AbstractFurnaceBlock: it ties the block to the FURNACE block entity type and
 * makes a FurnaceBlockEntity for each block.
 */
public class FurnaceBlock extends AbstractFurnaceBlock {
    public static final MapCodec<FurnaceBlock> CODEC = simpleCodec(FurnaceBlock::new);

    public FurnaceBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<FurnaceBlock> codec() { return CODEC; }

    @Override protected BlockEntityType<? extends AbstractFurnaceBlockEntity> furnaceType() { return BlockEntityType.FURNACE; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new FurnaceBlockEntity(pos, state); }
}
