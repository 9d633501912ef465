package com.gardatec.block;

import com.mojang.serialization.MapCodec;
import com.gardatec.GardatecAdvancements;
import com.gardatec.client.AntennaScreen;
import com.gardatec.config.GardatecConfig;
import com.gardatec.network.PoolAccess;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An antenna piece. Up to three pieces stack along the block face it's attached
 * to, and the whole column behaves as one: range scales with the number of
 * segments, and all pieces carry the same link and mode.
 *
 * <p>Sneak-click opens the column's settings screen; a plain click steps the
 * column's mode.</p>
 */
public class TarAntennaBlock extends Block implements EntityBlock {
    public static final MapCodec<TarAntennaBlock> CODEC = simpleCodec(TarAntennaBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.FACING; // points away from support

    /**
     * The piece's place in its column, derived from the neighbouring blockstates.
     * {@code base} = lowest segment; {@code top} = highest.
     */
    public static final EnumProperty<Stage> STAGE = EnumProperty.create("stage", Stage.class);

    /**
     * The column's transfer behaviour. It lives on the blockstate and is kept in
     * lockstep down the whole column, so every segment behaves as one.
     */
    public static final EnumProperty<PoolAccess> MODE =
            EnumProperty.create("mode", PoolAccess.class);
    /** Hard cap on a single column. */
    public static final int MAX_SEGMENTS = 3;

    /** The reach each segment adds (config). */
    public static int reachPerSegment() { return GardatecConfig.SERVER.antennaReachPerPiece.get(); }

    /**
     * Each constant is one (size, index) pair, so a segment's shape depends both on how long its
     * column is and on where in the column it sits.
     */
    public enum Stage implements StringRepresentable {
        SINGLE("single", 1, 0), BASE2("base2", 2, 0), TOP2("top2", 2, 1),
        BASE3("base3", 3, 0), MID3("mid3", 3, 1), TOP3("top3", 3, 2);
        private final String name;
        /** Column length 1..3. */
        public final int size;
        /** Which segment this piece is, 0 = base (lowest). */
        public final int index;

        Stage(String name, int size, int index) {
            this.name = name;
            this.size = size;
            this.index = index;
        }

        /** The distinct piece for a column {@code size} long at segment {@code index}. */
        public static Stage of(int size, int index) {
            // A pair that matches no constant, such as index >= size or size 0, falls back to
            // SINGLE rather than throwing.
            for (Stage s : values()) if (s.size == size && s.index == index) return s;
            return SINGLE;
        }

        public boolean isBase() { return index == 0; }

        @Override public String getSerializedName() { return name; }
    }

    // Collision / outline boxes per stage, in pixel coords, mounted UP.
    private static final Map<Stage, double[][]> BOXES_UP = Map.of(
            // 1: a single piece.
            Stage.SINGLE, new double[][]{
                    {5, 0, 5, 11, 3, 11}, {3, 3, 7, 13, 16, 9}},
            // 2: base carries the rod; top is the head.
            Stage.BASE2, new double[][]{{4, 0, 4, 12, 1, 12}, {6, 1, 6, 10, 16, 10}},
            Stage.TOP2, new double[][]{{7, 0, 7, 9, 10, 9}, {0.5, 10, 0.5, 15.5, 13, 15.5}},
            // 3: a taller stack; mid carries the rod up a section.
            Stage.BASE3, new double[][]{{3, 0, 3, 13, 1, 13}, {5.5, 1, 5.5, 10.5, 4, 10.5}, {6.75, 1, 6.75, 9.25, 16, 9.25}},
            Stage.MID3, new double[][]{{6.75, 0, 6.75, 9.25, 16, 9.25}, {0.5, 7, 2.5, 15.5, 8.5, 13.5}},
            Stage.TOP3, new double[][]{{6.75, 0, 6.75, 9.25, 16, 9.25}, {0.5, 9, 0.5, 15.5, 14.5, 15.5}});

    /**
     * Built once at class load: one optimized shape per stage and facing, so there are 6 × 6 = 36
     * entries and getShape only does lookups.
     */
    private static final Map<Stage, Map<Direction, VoxelShape>> SHAPES = new EnumMap<>(Stage.class);

    static {
        // BOXES_UP must hold an entry for every Stage, or the inner loop fails while the class is
        // loading.
        for (Stage s : Stage.values()) {
            Map<Direction, VoxelShape> byFacing = new EnumMap<>(Direction.class);
            for (Direction d : Direction.values()) {
                VoxelShape shape = Shapes.empty();
                for (double[] b : BOXES_UP.get(s)) shape = Shapes.or(shape, rotatedBox(b, d));
                byFacing.put(d, shape.optimize());
            }
            SHAPES.put(s, byFacing);
        }
    }

    public TarAntennaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP)
                .setValue(STAGE, Stage.SINGLE).setValue(MODE, PoolAccess.COMMUNE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STAGE, MODE);
    }

    // --- placement ---

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The clicked face is the outward direction, so the support is the block on the opposite
        // side.
        Direction facing = context.getClickedFace(); // clicking a block's face mounts outward
        BlockState candidate = defaultBlockState().setValue(FACING, facing);
        if (!canSurvive(candidate, level, pos)) return null;
        // The count includes the new position. For example, clicking onto the tip of a 3-long
        // column gives 3 + 0 + 1 = 4, so placement is refused.
        if (columnLength(level, pos, facing) > MAX_SEGMENTS) return null;

        // Extending a column keeps the supporting segment's mode, so clicking onto
        // an existing segment can't switch the mode out from under it.
        BlockState behind = level.getBlockState(pos.relative(facing.getOpposite()));
        // Only a same-facing antenna directly behind counts as the segment being extended. A
        // sideways antenna leaves the default mode in place.
        if (behind.getBlock() instanceof TarAntennaBlock && behind.getValue(FACING) == facing) {
            candidate = candidate.setValue(MODE, behind.getValue(MODE));
        }
        return withStage(level, pos, candidate);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.isClientSide) return;
        if (!(level.getBlockEntity(pos) instanceof TarAntennaBlockEntity antenna)) return;
        // The state is already placed here, so the new segment counts towards the length.
        if (placer instanceof Player player && columnLength(level, pos, state.getValue(FACING)) >= MAX_SEGMENTS) {
            GardatecAdvancements.award(player, GardatecAdvancements.CELL_TOWER);
        }
        // A segment added to a column adopts the base's link.
        BlockPos base = baseOf(level, pos, state);
        // Only a segment that sits above its base picks up a link. When placed as the base, it
        // keeps whatever link it carries.
        if (base.equals(pos) || !(level.getBlockEntity(base) instanceof TarAntennaBlockEntity baseAntenna)) return;
        // When the base is linked, its link wins over any link the new segment brought with it.
        if (baseAntenna.link() != null) {
            antenna.setLink(baseAntenna.link(), baseAntenna.linkId());
        } else if (antenna.link() != null) {
            // The base is disconnected but the new segment holds a link: spread
            // that link down through the segments below it.
            Direction facing = state.getValue(FACING);
            // Runs from the base up to the new segment and stops before it, so every segment below
            // it ends up with the same link and id.
            for (BlockPos p = base; !p.equals(pos); p = p.relative(facing)) {
                if (level.getBlockEntity(p) instanceof TarAntennaBlockEntity piece) {
                    piece.setLink(antenna.link(), antenna.linkId());
                }
            }
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos behind = pos.relative(facing.getOpposite());
        BlockState support = level.getBlockState(behind);
        // Stacking on another antenna along the same axis is valid.
        if (support.getBlock() instanceof TarAntennaBlock) {
            // An antenna facing another way can never act as support, even if it is solid.
            return support.getValue(FACING) == facing;
        }
        // A support needs a non-empty collision shape, so air and pass-through blocks can't hold
        // an antenna.
        return !support.isAir() && !support.getCollisionShape(level, behind).isEmpty();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Turning to air here breaks the segment. The neighbour update then reaches the next
        // segment out, so losing the support takes down the rest of the column.
        if (!canSurvive(state, level, pos)) return Blocks.AIR.defaultBlockState();
        // A neighbour change along the column's axis can shift the stack's size,
        // so re-derive this segment's stage.
        Direction facing = state.getValue(FACING);
        // Neighbours off the column's axis can't change the stack length, so the stage is left as
        // it is.
        if (direction.getAxis() != facing.getAxis()) return state;
        return withStage(level, pos, state);
    }

    /** Derive {@code pos}'s stage from its column neighbours. */
    private static BlockState withStage(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        int depth = countRun(level, pos, facing, facing.getOpposite());
        int above = countRun(level, pos, facing, facing);
        // Example: one antenna below and one above gives size min(3, 1 + 1 + 1) = 3 and index 1,
        // so the stage is MID3.
        int size = Math.min(MAX_SEGMENTS, depth + above + 1);
        // In an over-long run, say depth 3 of 4, the index clamps to 2 and the stage becomes TOP3.
        int index = Math.min(depth, size - 1); // depth counts down to base; clamp if column outgrew the cap
        return state.setValue(STAGE, Stage.of(size, index));
    }

    /** Counts up to four same-facing antennas in a row from {@code pos} along {@code step}. */
    private static int countRun(BlockGetter level, BlockPos pos, Direction facing, Direction step) {
        int n = 0;
        BlockPos.MutableBlockPos p = pos.mutable();
        // Four steps is enough to see one segment past MAX_SEGMENTS on one side. That is all
        // placement needs to reject an over-long column.
        for (int i = 0; i < 4; i++) {
            p.move(step);
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof TarAntennaBlock && s.getValue(FACING) == facing) n++;
            else break;
        }
        return n;
    }

    /**
     * Total length of the antenna column containing {@code pos} along {@code facing}:
     * the contiguous same-facing antennas on both sides plus {@code pos} itself.
     */
    public static int columnLength(BlockGetter level, BlockPos pos, Direction facing) {
        return countRun(level, pos, facing, facing.getOpposite()) + countRun(level, pos, facing, facing) + 1;
    }

    /** The lowest segment of {@code pos}'s column. */
    public static BlockPos baseOf(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        // Since countRun stops at four, the base returned is never more than four blocks back.
        return pos.relative(facing.getOpposite(), countRun(level, pos, facing, facing.getOpposite()));
    }

    /** The topmost segment. */
    public static BlockPos tipOf(BlockGetter level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        return pos.relative(facing, countRun(level, pos, facing, facing));
    }

    /**
     * The range a column reaches, in blocks, given the column's base state.
     * Each segment adds {@link #reachPerSegment()}.
     */
    public static int reach(BlockState baseState) {
        // Uses the STAGE size, which is capped at 3. With 8 per segment, a full column reaches 24
        // blocks.
        return baseState.getValue(STAGE).size * reachPerSegment();
    }

    // --- interaction ---

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Empty hand falls through to the block's own interaction; anything else
        // is skipped.
        return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Reached only with an empty hand, because useItemOn skips this for any held item. That lets a
     * held item, such as another antenna, be used on the column without stepping the mode.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Sneak-click opens the column's settings screen. Plain is a quick mode step.
        if (player.isSecondaryUseActive()) {
            // The screen exists only on the client. The server just reports the click as consumed.
            if (level.isClientSide) AntennaScreen.open(pos);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The next mode is computed on both sides, but only the server writes it.
        PoolAccess next = state.getValue(MODE).next();
        if (!level.isClientSide) {
            // One mode for the whole column.
            setColumnMode(level, pos, state, next);
            // Pitch rises by mode: ordinal 0 gives 0.8, 1 gives 1.0 and 2 gives 1.2.
            level.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_ON,
                    SoundSource.BLOCKS, 0.6f, 0.8f + next.ordinal() * 0.2f);
            // Name the mode and say what it does.
            player.displayClientMessage(Component.translatable("message.gardatec.antenna.mode",
                    Component.translatable("mode.gardatec." + next.getSerializedName())
                            .withStyle(modeColor(next)),
                    Component.translatable("mode.gardatec." + next.getSerializedName() + ".desc")
                            .withStyle(ChatFormatting.GRAY)), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Apply a column's whole configuration at once — mode to every segment, the
     * priority to the base.
     */
    public static void applySettings(Level level, BlockPos pos, PoolAccess mode, int priority) {
        BlockState current = level.getBlockState(pos);
        if (!(current.getBlock() instanceof TarAntennaBlock)) return;
        // Compares only the clicked segment's mode. If it already matches, the column is not
        // rewritten.
        if (current.getValue(MODE) != mode) setColumnMode(level, pos, current, mode);
        if (level.getBlockEntity(baseOf(level, pos, current))
                instanceof TarAntennaBlockEntity base) {
            base.setPriority(priority);
        }
    }

    /** The chat colour for a mode. */
    public static ChatFormatting modeColor(PoolAccess mode) {
        // The switch covers every constant with no default, so adding a PoolAccess value won't
        // compile until a colour is given here.
        return switch (mode) {
            case COMMUNE -> ChatFormatting.RED;
            case SCRY -> ChatFormatting.GOLD;
            case TITHE -> ChatFormatting.LIGHT_PURPLE;
        };
    }

    /** Set {@link #MODE} on every connected segment of {@code pos}'s column. */
    private static void setColumnMode(Level level, BlockPos pos, BlockState state, PoolAccess mode) {
        Direction facing = state.getValue(FACING);
        BlockPos base = baseOf(level, pos, state);
        // Walks out from the base and stops at the first block that isn't a same-facing antenna,
        // writing at most three segments.
        for (int i = 0; i < MAX_SEGMENTS; i++) {
            BlockPos p = base.relative(facing, i);
            BlockState s = level.getBlockState(p);
            if (!(s.getBlock() instanceof TarAntennaBlock) || s.getValue(FACING) != facing) break;
            // UPDATE_CLIENTS only: neighbours get no shape update, so a mode change never re-runs
            // updateShape on the column.
            level.setBlock(p, s.setValue(MODE, mode), Block.UPDATE_CLIENTS);
        }
    }

    // --- shape / entity ---

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(STAGE)).get(state.getValue(FACING));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that maps the facing, so it shares the rotate
        // path.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TarAntennaBlockEntity(pos, state);
    }

    /** Faint smoke at the tips of a connected column, so it reads as "live" from range. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!GardatecConfig.CLIENT.antennaParticles.get()) return;
        // Smoke only at the column's far tip — mid-column segments stay clean.
        if (level.getBlockState(pos.relative(state.getValue(FACING))).getBlock() instanceof TarAntennaBlock) return;
        if (!(level.getBlockEntity(pos) instanceof TarAntennaBlockEntity antenna) || antenna.link() == null) return;
        // Taller columns smoke more readily, so the length reads from a distance.
        int length = state.getValue(STAGE).size;
        // The bound is 8 - 2 × size: 6, 4 or 2, so the chance per tick is 1 in 6, 1 in 4 or 1 in
        // 2. Size never exceeds 3, so the bound stays positive.
        if (random.nextInt(8 - length * 2) != 0) return;
        Direction facing = state.getValue(FACING);
        // Offset 0.45 from the centre towards the facing, with up to ±0.15 of jitter on each axis.
        double x = pos.getX() + 0.5 + facing.getStepX() * 0.45 + (random.nextDouble() - 0.5) * 0.3;
        double y = pos.getY() + 0.5 + facing.getStepY() * 0.45 + (random.nextDouble() - 0.5) * 0.3;
        double z = pos.getZ() + 0.5 + facing.getStepZ() * 0.45 + (random.nextDouble() - 0.5) * 0.3;
        // One particle in four is a soul. All of them drift outward, with a slight upward lift.
        level.addParticle(random.nextInt(4) == 0 ? ParticleTypes.SOUL : ParticleTypes.SMOKE,
                x, y, z, facing.getStepX() * 0.02, facing.getStepY() * 0.02 + 0.01, facing.getStepZ() * 0.02);
    }

    // --- shape rotation helpers ---

    private static VoxelShape rotatedBox(double[] b, Direction d) {
        // Starting min at 16 and max at 0 works because every rotated corner stays within 0..16
        // pixels.
        double minX = 16, minY = 16, minZ = 16, maxX = 0, maxY = 0, maxZ = 0;
        // Bits 0, 1 and 2 of i choose min or max for x, y and z, which visits all 8 corners of the
        // box.
        for (int i = 0; i < 8; i++) {
            double x = (i & 1) == 0 ? b[0] : b[3];
            double y = (i & 2) == 0 ? b[1] : b[4];
            double z = (i & 4) == 0 ? b[2] : b[5];
            double[] p = rotatePoint(x, y, z, d);
            minX = Math.min(minX, p[0]); minY = Math.min(minY, p[1]); minZ = Math.min(minZ, p[2]);
            maxX = Math.max(maxX, p[0]); maxY = Math.max(maxY, p[1]); maxZ = Math.max(maxZ, p[2]);
        }
        return Block.box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private static double[] rotatePoint(double x, double y, double z, Direction d) {
        if (d == Direction.UP) return new double[]{x, y, z};
        // DOWN is a half-turn about the X axis, so y and z both flip.
        if (d == Direction.DOWN) return new double[]{x, 16 - y, 16 - z};
        // This first tilts UP onto NORTH: the tip at y = 16 ends up at z = 0. The switch then
        // turns that about the vertical axis for the other horizontal facings.
        double ux = x, uy = z, uz = 16 - y;
        return switch (d) {
            case SOUTH -> new double[]{16 - ux, uy, 16 - uz};
            // For EAST the tip, at uz = 0, ends up at x = 16.
            case EAST -> new double[]{16 - uz, uy, ux};
            case WEST -> new double[]{uz, uy, 16 - ux};
            default -> new double[]{ux, uy, uz};
        };
    }
}
