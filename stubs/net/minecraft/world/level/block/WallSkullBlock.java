// Stand-in for Minecraft 1.21.1's WallSkullBlock: a mob head on a wall, with a horizontal FACING.
package net.minecraft.world.level.block;

import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallSkullBlock extends AbstractSkullBlock {
    /**
     * Every decoded wall head is a skeleton head here; Minecraft's codec keeps the head type.
     */
    public static final MapCodec<WallSkullBlock> CODEC = simpleCodec(p -> new WallSkullBlock(SkullBlock.Types.SKELETON, p));
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    private static final Map<Direction, VoxelShape> SHAPES = Map.of(
            Direction.NORTH, Block.box(4, 4, 8, 12, 12, 16),
            Direction.SOUTH, Block.box(4, 4, 0, 12, 12, 8),
            Direction.EAST, Block.box(0, 4, 4, 8, 12, 12),
            Direction.WEST, Block.box(8, 4, 4, 16, 12, 12));

    public WallSkullBlock(SkullBlock.Type type, BlockBehaviour.Properties properties) {
        super(type, properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<? extends WallSkullBlock> codec() { return CODEC; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    /** Faces away from the wall that was clicked; none when a top or bottom face was clicked. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Minecraft instead walks the player's nearest looking directions, takes the first
        // horizontal one whose neighbouring block cannot be replaced, and returns null when none
        // fits; here the clicked face alone decides and the wall block is never checked.
        Direction face = context.getClickedFace();
        return face.getAxis() == Direction.Axis.Y ? null : defaultBlockState().setValue(FACING, face);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }
}
