// Stand-in for Minecraft 1.21.1's ShulkerBoxBlock: a 27-slot box whose contents stay with the item when broken.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class ShulkerBoxBlock extends BaseEntityBlock {
    /**
     * This codec always decodes a box with no color; Minecraft's codec also carries the block's
     * optional color.
     */
    public static final MapCodec<ShulkerBoxBlock> CODEC = simpleCodec(p -> new ShulkerBoxBlock(null, p));
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    @Nullable private final DyeColor color;

    public ShulkerBoxBlock(@Nullable DyeColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override protected MapCodec<ShulkerBoxBlock> codec() { return CODEC; }

    @Nullable public DyeColor getColor() { return color; }

    /**
     * The block's color is not handed to the block entity here, unlike Minecraft, which passes it
     * to the ShulkerBoxBlockEntity constructor.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ShulkerBoxBlockEntity(pos, state); }

    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState().setValue(FACING, context.getClickedFace()); }

    @Override protected boolean hasAnalogOutputSignal(BlockState state) { return true; }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof net.minecraft.world.Container c ? ContainerSignal.of(c) : 0;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }
}
