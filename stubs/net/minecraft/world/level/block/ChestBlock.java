// Stand-in for Minecraft 1.21.1's ChestBlock: chests that pair into double chests (TYPE LEFT/RIGHT) with a same-facing neighbour.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Chest block that pairs with a single chest of the same facing beside it. Placement picks FACING
 * and TYPE, updateShape joins or splits halves as neighbours change, and getConnectedDirection
 * finds the partner's side.
 */
public class ChestBlock extends BaseEntityBlock {
    public static final MapCodec<ChestBlock> CODEC = simpleCodec(ChestBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    protected static final VoxelShape AABB = Block.box(1, 0, 1, 15, 14, 15);

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends ChestBlock> codec() { return CODEC; }

    /** The side the other half is on (LEFT: clockwise of facing, otherwise counter-clockwise). */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    /**
     * Every state gets the single-chest box here, while vanilla trims each double-chest half to
     * reach toward its partner.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return AABB; }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
                                     BlockPos pos, BlockPos neighbourPos) {
        if (neighbour.is(this) && direction.getAxis() != Direction.Axis.Y) {
            ChestType other = neighbour.getValue(TYPE);
            if (state.getValue(TYPE) == ChestType.SINGLE && other != ChestType.SINGLE
                    && state.getValue(FACING) == neighbour.getValue(FACING)
                    && getConnectedDirection(neighbour) == direction.getOpposite()) {
                return state.setValue(TYPE, other.getOpposite());
            }
        } else if (state.getValue(TYPE) != ChestType.SINGLE && getConnectedDirection(state) == direction) {
            return state.setValue(TYPE, ChestType.SINGLE);
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        ChestType type = ChestType.SINGLE;
        Direction facing = context.getHorizontalDirection().getOpposite();
        boolean sneaking = context.isSecondaryUseActive();
        Direction clicked = context.getClickedFace();
        if (clicked.getAxis() != Direction.Axis.Y && sneaking) {
            Direction partner = candidatePartnerFacing(context, clicked.getOpposite());
            if (partner != null && partner.getAxis() != clicked.getAxis()) {
                facing = partner;
                type = partner.getCounterClockWise() == clicked.getOpposite() ? ChestType.RIGHT : ChestType.LEFT;
            }
        }
        if (type == ChestType.SINGLE && !sneaking) {
            if (facing == candidatePartnerFacing(context, facing.getClockWise())) type = ChestType.LEFT;
            else if (facing == candidatePartnerFacing(context, facing.getCounterClockWise())) type = ChestType.RIGHT;
        }
        // Vanilla also sets WATERLOGGED from water at the clicked spot; here it stays at the
        // default.
        return defaultBlockState().setValue(FACING, facing).setValue(TYPE, type);
    }

    @Nullable
    private Direction candidatePartnerFacing(BlockPlaceContext context, Direction side) {
        BlockState s = context.getLevel().getBlockState(context.getClickedPos().relative(side));
        return s.is(this) && s.getValue(TYPE) == ChestType.SINGLE ? s.getValue(FACING) : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        Containers.dropContentsOnDestroy(state, newState, level, pos);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState s = state.rotate(mirror.getRotation(state.getValue(FACING)));
        return mirror == Mirror.NONE ? s : s.setValue(TYPE, s.getValue(TYPE).getOpposite());
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) { return true; }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Only this half's block entity is read, so a double chest reports one half's fill rather
        // than the combined inventory that vanilla reads.
        return level.getBlockEntity(pos) instanceof net.minecraft.world.Container c ? ContainerSignal.of(c) : 0;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, TYPE, WATERLOGGED); }
}
