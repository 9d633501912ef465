/*
 * A wall skull with a candle, carrying an extra LIT block-state property that is true by default.
 * Its outline is the skull shape plus a thin candle box near the wall. A single wick point,
 * derived from the facing, is passed to VotiveSkulls both for item use and for the flame
 * particles.
 */
package com.gardatec.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.WallSkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wall-mounted skeleton skull with a candle on its crown. It is lit by default,
 * shows a flame at the wick and hands item use to VotiveSkulls.
 */
public class VotiveWallSkullBlock extends WallSkullBlock {

    /**
     * The codec rebuilds the block from its Properties alone, because the skull type is fixed to
     * SKELETON in the constructor.
     */
    public static final MapCodec<VotiveWallSkullBlock> CODEC = simpleCodec(VotiveWallSkullBlock::new);

    public VotiveWallSkullBlock(Properties properties) {
        super(SkullBlock.Types.SKELETON, properties);
        // LIT can be set here only because createBlockStateDefinition adds it to this block's
        // state definition.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LIT, true));
    }

    @Override
    public MapCodec<? extends WallSkullBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The wall skull's properties are kept, and LIT is added on top of them.
        builder.add(BlockStateProperties.LIT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The skull's shape plus a small candle on top, set back toward the wall.
        Direction facing = state.getValue(FACING);
        // Box units run 0 to 16 per block, with the candle shifted 4 units against the facing. For
        // example, facing NORTH gives cx = 8 and cz = 12, so the box spans x 7 to 9, y 12 to 16
        // and z 11 to 13.
        double cx = 8 - facing.getStepX() * 4;
        double cz = 8 - facing.getStepZ() * 4;
        return Shapes.or(super.getShape(state, level, pos, context),
                Block.box(cx - 1, 12, cz - 1, cx + 1, 16, cz + 1));
    }

    private static Vec3 wick(BlockState state, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // This is the same offset as the candle box in block units: 4/16 is 0.25, and 1.21875 is
        // 19.5/16. For example, facing NORTH places the wick at x + 0.5 and z + 0.75.
        return new Vec3(pos.getX() + 0.5 - facing.getStepX() * 0.25,
                pos.getY() + 1.21875,
                pos.getZ() + 0.5 - facing.getStepZ() * 0.25);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Item use hands the computed wick position to VotiveSkulls.
        return VotiveSkulls.use(stack, state, level, pos, player, hand, wick(state, pos));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Flame particles use the same wick point, so they sit on the candle drawn by getShape.
        VotiveSkulls.flame(state, level, wick(state, pos), random);
    }
}
