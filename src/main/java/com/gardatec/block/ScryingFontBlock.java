/*
 * A horizontally facing block that works as a console: it picks a footprint per facing, creates
 * its block entity, and hooks up a server-only ticker. Right-clicking with an item that has a
 * spirit value feeds that item to the block entity. Right-clicking with anything else plays a
 * local tune sound on the client and opens the menu on the server. Comparators read the block
 * entity's signal, breaking the block calls releaseAllShades on it, and client animation ticks
 * emit smoke, soul particles and static sounds, each gated by a client config flag.
 */
package com.gardatec.block;

import com.mojang.serialization.MapCodec;
import com.gardatec.GardatecAdvancements;
import com.gardatec.config.GardatecConfig;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModSounds;
import com.gardatec.spirit.Spirit;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The scrying font: the network's console.
 *
 *  <p>A horizontally facing block. Right-click to open its menu; right-click
 *  with a spirit-bearing item to feed it. Its block entity ticks on the server.
 */
public class ScryingFontBlock extends Block implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone. codec() returns this, so the
     * facing is carried by the block state, not by the codec.
     */
    public static final MapCodec<ScryingFontBlock> CODEC = simpleCodec(ScryingFontBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    private static final Component TITLE = Component.translatable("container.gardatec.scrying_font");

    // Footprint for each facing.
    private static final VoxelShape SHAPE_SOUTH = Block.box(1, 0, 4, 15, 9, 13);
    /**
     * Block.box works in pixels from 0 to 16. North is south reflected through the block centre on
     * z (16 - 13 = 3, 16 - 4 = 12), and west and east are the same pair with x and z swapped. All
     * four are 9 pixels tall.
     */
    private static final VoxelShape SHAPE_NORTH = Block.box(1, 0, 3, 15, 9, 12);
    private static final VoxelShape SHAPE_WEST = Block.box(3, 0, 1, 12, 9, 15);
    private static final VoxelShape SHAPE_EAST = Block.box(4, 0, 1, 13, 9, 15);

    public ScryingFontBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default facing is SOUTH, which matches the default branch of getShape.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the placer: a player looking north places it with FACING
        // south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into the rotation that the mirror implies for the current facing,
        // then applied through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case NORTH -> SHAPE_NORTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
            // FACING only holds horizontal values, so this branch serves SOUTH.
            default -> SHAPE_SOUTH;
        };
    }

    /* ------------------------------------------------------------------ */
    /* Block entity                                                        */
    /* ------------------------------------------------------------------ */

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients, and any block entity type other than the font's, get no ticker. This type check
        // is what makes the cast in the lambda below hold.
        if (level.isClientSide || type != ModBlockEntities.SCRYING_FONT.get()) {
            return null;
        }
        // Each tick hands the cast block entity to the static ScryingFontBlockEntity.serverTick
        // together with the level, position and state.
        return (l, p, s, be) -> ScryingFontBlockEntity.serverTick(l, p, s, (ScryingFontBlockEntity) be);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ScryingFontBlockEntity(pos, state);
    }

    /* ------------------------------------------------------------------ */
    /* Interaction                                                         */
    /* ------------------------------------------------------------------ */

    /** Right-clicking with a spirit-bearing item feeds it to the font and
     *  shrinks the stack by what was taken. Anything else falls through to
     *  the plain use. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A stack with no positive spirit value passes on to the default interaction, which
        // reaches useWithoutItem and opens the menu.
        if (Spirit.value(stack) <= 0) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Feeding happens only on the server. The client skips this block but still reports
        // success below.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ScryingFontBlockEntity font) {
            int taken = font.feed(stack, false);
            if (taken > 0) {
                // Players with instabuild keep their whole stack; everyone else loses exactly the
                // amount the font took.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(taken);
                }
                level.playSound(null, pos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS,
                        0.8F, 0.7F);
                GardatecAdvancements.award(player, GardatecAdvancements.FEED_RADIO);
                // The action-bar message shows the amount taken, the font's spirit after feeding,
                // and Spirit.capacity().
                player.displayClientMessage(
                        Component.translatable("message.gardatec.spirit.fed",
                                        taken, font.spirit(), Spirit.capacity())
                                .withStyle(ChatFormatting.DARK_AQUA),
                        true);
            } else {
                // Sated: nothing is taken.
                player.displayClientMessage(
                        Component.translatable("message.gardatec.spirit.sated")
                                .withStyle(ChatFormatting.GRAY),
                        true);
            }
        }
        // Success is returned for every item with spirit, even when the font took nothing or no
        // font block entity was found at pos.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Comparators read the font's own signal. */
    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // With no font block entity at pos, comparators read 0.
        return level.getBlockEntity(pos) instanceof ScryingFontBlockEntity font
                ? font.comparatorSignal() : 0;
    }

    /** Breaking the font releases every shade it holds. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // If the new state still belongs to this block, as when only FACING changes, nothing is
        // released. Release runs on the server before super.onRemove, while the block entity can
        // still be fetched.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof ScryingFontBlockEntity font) {
            font.releaseAllShades();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (level.isClientSide) {
            // The click sound is played locally with a random pitch from 0.9 to 1.1, and only when
            // the client radioSounds flag is on.
            if (GardatecConfig.CLIENT.radioSounds.get()) {
                level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        ModSounds.FONT_TUNE.get(), SoundSource.BLOCKS, 0.6F,
                        0.9F + level.random.nextFloat() * 0.2F, false);
            }
        } else {
            // The menu comes from getMenuProvider below, and pos is passed to openMenu along with
            // it.
            player.openMenu(state.getMenuProvider(level, pos), pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Each opening builds a new ScryingFontMenu whose ContainerLevelAccess is bound to this
        // level and position.
        return new SimpleMenuProvider(
                (containerId, inventory, player) -> new ScryingFontMenu(
                        containerId, inventory, ContainerLevelAccess.create(level, pos), pos),
                TITLE);
    }

    /* ------------------------------------------------------------------ */
    /* Client flavour                                                      */
    /* ------------------------------------------------------------------ */

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Direction front = state.getValue(FACING);
        // Particles start 0.3 blocks out from the centre toward the front. Facing east (stepX 1)
        // gives x = pos.x + 0.8, with z at the centre.
        double x = pos.getX() + 0.5 + front.getStepX() * 0.3;
        double z = pos.getZ() + 0.5 + front.getStepZ() * 0.3;

        // When no font block entity is found, the block counts as not hungry.
        boolean hungry = level.getBlockEntity(pos) instanceof ScryingFontBlockEntity font && font.hungry();

        // A hungry font emits on 1 call in 10, any other on 1 call in 4.
        if (GardatecConfig.CLIENT.radioParticles.get() && random.nextInt(hungry ? 10 : 4) == 0) {
            // Mostly smoke; a fed font now and then lets off a soul, a hungry
            // one smokes less often.
            double spread = 0.35;
            // The side offset falls in [-0.175, 0.175) and is applied along the clockwise
            // direction, so particles spread across the front face rather than toward it.
            double side = (random.nextDouble() - 0.5) * spread;
            // For a fed font, 1 in 5 of emitted particles is a soul, about 1 call in 20 overall.
            // Each particle drifts 0.01 forward and 0.015 upward.
            level.addParticle(hungry || random.nextInt(5) != 0 ? ParticleTypes.SMOKE : ParticleTypes.SOUL,
                    x + front.getClockWise().getStepX() * side,
                    pos.getY() + 0.2 + random.nextDouble() * 0.25,
                    z + front.getClockWise().getStepZ() * side,
                    front.getStepX() * 0.01, 0.015, front.getStepZ() * 0.01);
        }
        // Static plays on about 1 call in 60, with volume from 0.35 to 0.55 and pitch from 0.85 to
        // 1.15.
        if (GardatecConfig.CLIENT.radioSounds.get() && random.nextInt(60) == 0) {
            // Occasional static.
            level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                    ModSounds.FONT_STATIC.get(), SoundSource.BLOCKS, 0.35F + random.nextFloat() * 0.2F,
                    0.85F + random.nextFloat() * 0.3F, false);
        }
    }
}
