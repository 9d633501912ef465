package com.gardatec.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The standing twin of VotiveWallSkullBlock: a skeleton skull on the ground with a candle on its
 * crown, lit by default, handing item use and the flame to VotiveSkulls.
 */
public class VotiveSkullBlock extends SkullBlock {

    public static final MapCodec<VotiveSkullBlock> CODEC = simpleCodec(VotiveSkullBlock::new);

    // The standing skull is 8 pixels tall; the candle sits on its centre, 4 pixels high.
    private static final VoxelShape CANDLE = Block.box(7, 8, 7, 9, 12, 9);

    public VotiveSkullBlock(Properties properties) {
        super(SkullBlock.Types.SKELETON, properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LIT, true));
    }

    @Override
    public MapCodec<? extends SkullBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.LIT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Drawn from the block model, like the wall twin.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.or(super.getShape(state, level, pos, context), CANDLE);
    }

    private static Vec3 wick(BlockPos pos) {
        // 3.5 pixels above the candle's top, as on the wall skull.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.96875, pos.getZ() + 0.5);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return VotiveSkulls.use(stack, state, level, pos, player, hand, wick(pos));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        VotiveSkulls.flame(state, level, wick(pos), random);
    }
}
