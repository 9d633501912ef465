package com.gardatec.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The pitch cask: an 8000 mB fluid store. Its tank is reached through the fluid capability
 * (Gardatec.registerCapabilities), and it keeps its fluid when broken.
 */
public class PitchCaskBlock extends Block implements EntityBlock {
    public static final MapCodec<PitchCaskBlock> CODEC = simpleCodec(PitchCaskBlock::new);

    public PitchCaskBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PitchCaskBlockEntity(pos, state);
    }
}
