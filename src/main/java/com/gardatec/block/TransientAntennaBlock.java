package com.gardatec.block;

import com.mojang.serialization.MapCodec;
import com.gardatec.registry.ModBlockEntities;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * An antenna mounted on one face of a block. Linked to a radio, it pulls from or pushes to the
 * block it is mounted on (see TransientAntennaBlockEntity).
 *
 * <p>A wrench steps the mode; a sneak-click with an item sets the push filter, with an empty
 * hand clears it.</p>
 */
public class TransientAntennaBlock extends Block implements EntityBlock {
    public static final MapCodec<TransientAntennaBlock> CODEC = simpleCodec(TransientAntennaBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.FACING; // points away from support

    /** What the antenna does with the block behind it. */
    public enum Mode implements StringRepresentable {
        IDLE, PULL, PUSH;

        @Override
        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public static final EnumProperty<Mode> MODE = EnumProperty.create("mode", Mode.class);

    public TransientAntennaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP).setValue(MODE, Mode.IDLE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MODE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking a block's face mounts the antenna outward from it.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    /** The block the antenna is mounted on, which it pulls from or pushes to. */
    public static BlockPos target(BlockPos pos, BlockState state) {
        return pos.relative(state.getValue(FACING).getOpposite());
    }

    /** Any item in the common wrench tag. */
    public static boolean isWrench(ItemStack stack) {
        return stack.is(Tags.Items.TOOLS_WRENCH);
    }

    /**
     * Runs before the block's own use, so a sneak-click with a block in hand sets the filter
     * instead of placing it. Main hand only, so one click is handled once.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (event.getHand() != InteractionHand.MAIN_HAND || !(state.getBlock() instanceof TransientAntennaBlock)) return;
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        if (isWrench(stack)) {
            // IDLE > PULL > PUSH > IDLE.
            Mode next = Mode.values()[(state.getValue(MODE).ordinal() + 1) % Mode.values().length];
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(MODE, next), Block.UPDATE_CLIENTS);
                level.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_ON,
                        SoundSource.BLOCKS, 0.6f, 0.8f + next.ordinal() * 0.2f);
                player.displayClientMessage(Component.translatable("message.gardatec.antenna.mode",
                        Component.translatable("mode.gardatec." + next.getSerializedName())
                                .withStyle(ChatFormatting.AQUA),
                        Component.translatable("mode.gardatec." + next.getSerializedName() + ".desc")
                                .withStyle(ChatFormatting.GRAY)), true);
            }
        } else if (player.isSecondaryUseActive()) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof TransientAntennaBlockEntity antenna) {
                antenna.setFilter(stack);
                // The client copy shows the filter too.
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
                player.displayClientMessage(stack.isEmpty()
                        ? Component.translatable("message.gardatec.transient.filter_cleared").withStyle(ChatFormatting.GRAY)
                        : Component.translatable("message.gardatec.transient.filter", stack.getHoverName())
                                .withStyle(ChatFormatting.DARK_AQUA), true);
            }
        } else {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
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
        return new TransientAntennaBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The server moves things; the client needs no tick.
        if (level.isClientSide || type != ModBlockEntities.TRANSIENT_ANTENNA.get()) return null;
        return (l, p, s, be) -> TransientAntennaBlockEntity.serverTick(l, p, s, (TransientAntennaBlockEntity) be);
    }
}
