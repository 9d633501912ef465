// Stand-in for Minecraft 1.21.1's SmokerBlock: a furnace block making a SmokerBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SmokerBlock extends AbstractFurnaceBlock {
    public static final MapCodec<SmokerBlock> CODEC = simpleCodec(SmokerBlock::new);

    public SmokerBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<SmokerBlock> codec() { return CODEC; }

    @Override protected BlockEntityType<? extends AbstractFurnaceBlockEntity> furnaceType() { return BlockEntityType.SMOKER; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SmokerBlockEntity(pos, state); }
}
