/*
 * Defines a horizontally facing block whose stepped shape, placement, rotation and mirroring all
 * follow FACING. On the server, using it asks its OssuaryBlockEntity for the tuned font, collects
 * the reliquaries that ReliquaryRegistry lists for that font, sorts them and opens an OssuaryMenu
 * over that fixed list. Refusals come back as gold action-bar messages. On the client, animateTick
 * spawns flame and smoke particles at wick points rotated to match the facing.
 */
package com.gardatec.block;

import com.mojang.serialization.MapCodec;
import com.gardatec.menu.OssuaryMenu;
import com.gardatec.network.ReliquaryRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Ossuary: a horizontal-facing block that, once tuned to a Scrying Font,
 * opens a menu listing every reliquary tuned to that font.
 */
public class OssuaryBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * codec() returns this; simpleCodec builds the block from its properties alone.
     */
    public static final MapCodec<OssuaryBlock> CODEC = simpleCodec(OssuaryBlock::new);

    // Three stacked layers, each shallower than the one below.
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);
    static {
        // The shapes are built once when the class loads, so getShape is only a map lookup.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // The layers span heights 0–5, 5–10 and 10–15 pixels and are 16, 11 and 6 pixels deep.
            // For NORTH the middle layer runs from z 5 to 16.
            VoxelShape s = Shapes.or(
                    box(d, 0, 0, 16, 5, 16),
                    box(d, 0, 5, 16, 10, 11),
                    box(d, 0, 10, 16, 15, 6));
            SHAPES.put(d, s);
        }
    }

    /**
     * Depth is measured from the edge opposite the facing, so the steps descend toward the facing
     * side: z 16 for NORTH, z 0 for SOUTH, x 16 for WEST, and x 0 for EAST through default.
     * Horizontal directions never reach UP or DOWN here.
     */
    private static VoxelShape box(Direction d, double x0, double y0, double x1, double y1, double depth) {
        return switch (d) {
            case NORTH -> Block.box(x0, y0, 16 - depth, x1, y1, 16);
            case SOUTH -> Block.box(x0, y0, 0, x1, y1, depth);
            case WEST -> Block.box(16 - depth, y0, x0, 16, y1, x1);
            default -> Block.box(0, y0, x0, depth, y1, x1);
        };
    }

    public OssuaryBlock(BlockBehaviour.Properties properties) {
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
        // The block turns toward the player: a player looking north places it facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is expressed as the rotation it causes for the current facing, and then reuses
        // rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OssuaryBlockEntity(pos, state);
    }

    // Refuses with an action-bar message when untuned, without a radio, or with no reliquaries;
    // otherwise opens the menu, sending the sorted reliquary list along with the open.
    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The server consumes the click. The client gets SUCCESS from sidedSuccess so the hand
        // swings. A server with no ossuary entity at pos gets CONSUME from the same call.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OssuaryBlockEntity ossuary) {
            // The refusals are checked in order: not tuned, tuned font not resolvable, and no
            // reliquary found.
            if (ossuary.link() == null) {
                player.displayClientMessage(Component.translatable("message.gardatec.ossuary.untuned")
                        .withStyle(ChatFormatting.GOLD), true);
                return InteractionResult.CONSUME;
            }
            // radio() resolves the font again on every call, so a font that was removed or changed
            // is caught here.
            ScryingFontBlockEntity font = ossuary.radio();
            if (font == null) {
                player.displayClientMessage(Component.translatable("message.gardatec.ossuary.no_radio")
                        .withStyle(ChatFormatting.GOLD), true);
                return InteractionResult.CONSUME;
            }
            List<ReliquaryBlockEntity> reliquaries = new ArrayList<>();
            // Each listed position is checked against the live block entity; positions no longer
            // holding a reliquary entity are dropped.
            for (BlockPos p : ReliquaryRegistry.tunedTo(level, font.getBlockPos())) {
                if (level.getBlockEntity(p) instanceof ReliquaryBlockEntity r) reliquaries.add(r);
            }
            if (reliquaries.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.gardatec.ossuary.empty")
                        .withStyle(ChatFormatting.GOLD), true);
                return InteractionResult.CONSUME;
            }
            // Named first, then by name, then nearest first.
            reliquaries.sort(Comparator.<ReliquaryBlockEntity, Boolean>comparing(
                            r -> r.customNameString().isEmpty())
                    .thenComparing(r -> sortName(level, r))
                    .thenComparingDouble(r -> r.getBlockPos().distSqr(pos)));
            // One immutable list feeds both the server-side menu and the entries written to the
            // client, so both sides see the same order.
            List<ReliquaryBlockEntity> fixed = List.copyOf(reliquaries);
            player.openMenu(
                    new SimpleMenuProvider(
                            (id, inv, p) -> OssuaryMenu.server(id, inv, level, pos, fixed),
                            Component.translatable("block.gardatec.ossuary")),
                    buf -> OssuaryMenu.writeEntries(buf, level, fixed));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static String sortName(Level level, ReliquaryBlockEntity r) {
        // Lower-casing with Locale.ROOT makes the sort ignore case and the default locale.
        if (!r.customNameString().isEmpty()) return r.customNameString().toLowerCase(Locale.ROOT);
        // An unnamed reliquary sorts by the name of the block in its entry's machineState.
        var e = OssuaryMenu.entryFor(level, r);
        return e.machineState().getBlock().getName().getString().toLowerCase(Locale.ROOT);
    }

    // A flame at one random wick on about a third of the ticks.
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos,
            RandomSource random) {
        // Returns on two rolls of three, so a flame appears on about one tick in three.
        if (random.nextInt(3) != 0) return;
        Direction f = state.getValue(FACING);
        // Wick positions for a north-facing block, rotated into place.
        double[][] wicks = {
                {0.19, 0.75, 0.19}, {0.75, 0.62, 0.125}, {0.375, 0.97, 0.5}, {0.69, 0.84, 0.44},
                {0.25, 1.31, 0.81}, {0.75, 1.25, 0.81}
        };
        // The offsets are x, y, z within the block. Y values above 1 place wicks above the block's
        // top face.
        double[] w = wicks[random.nextInt(wicks.length)];
        double x = w[0], z = w[2];
        // Rotate the authored offset around the block center for the facing.
        switch (f) {
            // For example, the wick at (0.19, 0.19) turns to (0.81, 0.81).
            case SOUTH -> { x = 1 - x; z = 1 - z; }
            // For example, (0.75, 0.125) becomes x 0.125, z 0.25.
            case WEST -> { double t = x; x = z; z = 1 - t; }
            // For example, (0.75, 0.125) becomes x 0.875, z 0.75.
            case EAST -> { double t = x; x = 1 - z; z = t; }
            default -> {}
        }
        level.addParticle(ParticleTypes.SMALL_FLAME,
                pos.getX() + x, pos.getY() + w[1], pos.getZ() + z, 0, 0, 0);
        // Occasional smoke just above the flame.
        if (random.nextInt(4) == 0) {
            // Smoke follows on one flame in four, about one tick in twelve overall. It starts 0.05
            // above the flame and drifts up at 0.01.
            level.addParticle(ParticleTypes.SMOKE,
                    pos.getX() + x, pos.getY() + w[1] + 0.05, pos.getZ() + z, 0, 0.01, 0);
        }
    }
}
