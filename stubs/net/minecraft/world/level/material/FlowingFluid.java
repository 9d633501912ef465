// Stand-in for Minecraft 1.21.1's FlowingFluid: a fluid with source and flowing forms (no spreading simulation).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) { builder.add(FALLING); }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    public FluidState getFlowing(int level, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, level).setValue(FALLING, falling);
    }

    public FluidState getSource(boolean falling) { return getSource().defaultFluidState().setValue(FALLING, falling); }

    /**
     * False for water and lava here. Vanilla asks the matching water or lava source conversion
     * game rule.
     */
    protected boolean canConvertToSource(Level level) { return false; }

    protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {}

    /**
     * Water's values hold for lava too here. Vanilla lava uses slope 2 and drop-off 2 outside
     * ultra-warm dimensions.
     */
    protected int getSlopeFindDistance(LevelReader level) { return 4; }

    protected int getDropOff(LevelReader level) { return 1; }

    /** The LiquidBlock LEVEL for a fluid state: 0 for a source, 8 - amount when flowing, +8 when falling. */
    protected static int getLegacyLevel(FluidState state) {
        if (state.isSource()) return 0;
        return 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
    }
}
