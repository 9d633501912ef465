package com.gardatec.block;

import com.mojang.serialization.MapCodec;
import com.gardatec.menu.ScribingLecternMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The scribing lectern: a horizontal-facing block holding blank contracts and one written
 * contract. Right-click opens the lectern's menu; breaking it spills both slots.
 */
public class ScribingLecternBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<ScribingLecternBlock> CODEC = simpleCodec(ScribingLecternBlock::new);

    private static final Component TITLE = Component.translatable("container.gardatec.scribing_lectern");

    public ScribingLecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The writing side faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ScribingLecternBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the server opens the menu, over the lectern's own two slots. The position rides
        // along as the open data; the client menu does not read it.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ScribingLecternBlockEntity lectern) {
            player.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> new ScribingLecternMenu(id, inventory, lectern.pages(),
                            ContainerLevelAccess.create(level, pos)),
                    TITLE), pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real block change spills, not a facing change. Must run before super.onRemove,
        // which removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ScribingLecternBlockEntity lectern) {
            lectern.dropContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
