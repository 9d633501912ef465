// Stand-in for Minecraft 1.21.1's BlastFurnaceBlock: a furnace block making a BlastFurnaceBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the game's blast furnace, this stub has no animateTick, so a lit one shows no smoke or
 * crackle.
 */
public class BlastFurnaceBlock extends AbstractFurnaceBlock {
    public static final MapCodec<BlastFurnaceBlock> CODEC = simpleCodec(BlastFurnaceBlock::new);

    public BlastFurnaceBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<BlastFurnaceBlock> codec() { return CODEC; }

    @Override protected BlockEntityType<? extends AbstractFurnaceBlockEntity> furnaceType() { return BlockEntityType.BLAST_FURNACE; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlastFurnaceBlockEntity(pos, state); }
}
