// Stand-in for Minecraft 1.21.1's LiquidBlock: the block form of a flowing fluid; LEVEL 0 is the source.
package net.minecraft.world.level.block;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Fluid block that maps its LEVEL value to a FluidState of the fluid it holds.
 */
public class LiquidBlock extends Block {
    public static final MapCodec<LiquidBlock> CODEC = simpleCodec(p -> new LiquidBlock(null, p));
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        registerDefaultState(defaultBlockState().setValue(LEVEL, 0));
    }

    @Override protected MapCodec<? extends LiquidBlock> codec() { return CODEC; }

    public FlowingFluid getFluid() { return fluid; }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LEVEL); }

    /** LEVEL 0 is a source; 1..7 flowing with 8 - level; 8 and up falling. */
    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        if (level == 0) return fluid.getSource(false);
        // For LEVEL 8 and up this gives a falling fluid of amount 1 (LEVEL 9: 8 - min(9, 7) = 1),
        // whereas vanilla gives a falling amount of 8.
        return fluid.getFlowing(Math.max(1, 8 - Math.min(level, 7)), level >= 8);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.empty(); }

    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    protected List<ItemStack> getStandInDrops(BlockState state, @Nullable BlockEntity be) { return List.of(); }
}
