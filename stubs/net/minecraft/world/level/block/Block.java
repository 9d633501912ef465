// Stand-in for Minecraft 1.21.1's Block: states, registry holder, placement hooks, drops, update flags, global state ids.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;
    public static final int UPDATE_LIMIT = 512;

    /** Global state id table: ids are handed out as blocks are made, and always map back to the same instances. */
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

    private final Holder.Reference<Block> builtInRegistryHolder = BuiltInRegistries.BLOCK.createIntrusiveHolder(this);
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    @Nullable private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
        synchronized (STATES_BY_ID) {
            for (BlockState s : stateDefinition.getPossibleStates()) {
                IDS.put(s, STATES_BY_ID.size());
                STATES_BY_ID.add(s);
            }
        }
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        // Encodes nothing and decodes a new block with default properties, unlike the game's
        // codec, which reads and writes the block properties.
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    public static int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        Integer id = IDS.get(state);
        // An unknown state gives -1 here; the game returns 0 for it, as for null.
        return id == null ? -1 : id;
    }

    public static BlockState stateById(int id) {
        BlockState s = id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : null;
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public static Block byItem(@Nullable Item item) {
        return item instanceof BlockItem bi ? bi.getBlock() : Blocks.AIR;
    }

    /** A box in pixels (0..16), as block shapes are written. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        // Only the bounds are tested, so a shape with gaps that spans the whole cube counts as
        // full; the game compares the whole shape with a full cube.
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    public Holder.Reference<Block> builtInRegistryHolder() { return builtInRegistryHolder; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public BlockState withPropertiesOf(BlockState other) {
        BlockState s = defaultBlockState();
        for (var p : other.getBlock().getStateDefinition().getProperties()) {
            if (s.hasProperty(p)) s = copyProperty(other, s, p);
        }
        return s;
    }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState from, BlockState to,
                                                                    net.minecraft.world.level.block.state.properties.Property<T> p) {
        return to.setValue(p, from.getValue(p));
    }

    // ---- placement and breaking ----

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    /**
     * Only returns the state; the game also spawns break particles, angers piglins at guarded
     * blocks and emits a block-destroy game event here.
     */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity be, ItemStack tool) {
        // The game also awards the block-mined stat and food exhaustion before dropping; this stub
        // only drops.
        dropResources(state, level, pos, be, player, tool);
    }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {}

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    // ---- drops ----

    /**
     * What breaking drops (the stand-in's loot: the block's item carrying the block entity's collected
     * components, as the mod's loot tables say). Blocks with other drops override this.
     */
    protected List<ItemStack> getStandInDrops(BlockState state, @Nullable BlockEntity be) {
        if (properties.noLootTable) return List.of();
        Block source = properties.dropsLike != null ? properties.dropsLike : this;
        Item item = source.asItem();
        if (item == Items.AIR) return List.of();
        ItemStack stack = new ItemStack(item);
        if (be != null) stack.applyComponents(be.collectComponents());
        return List.of(stack);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be) {
        return state.getBlock().getStandInDrops(state, be);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be,
                                           @Nullable Entity entity, ItemStack tool) {
        // Entity and tool are ignored here, so drops never depend on the tool as the game's loot
        // tables make them.
        return getDrops(state, level, pos, be);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, level.getBlockEntity(pos));
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity be) {
        if (level instanceof ServerLevel sl) for (ItemStack s : getDrops(state, sl, pos, be)) popResource(sl, pos, s);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be,
                                     @Nullable Entity entity, ItemStack tool) {
        dropResources(state, level, pos, be);
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The doTileDrops game rule is not checked here, unlike the game.
        if (level.isClientSide || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    public static void popResourceFromFace(Level level, BlockPos pos, Direction face, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        // Spawns the item motionless 0.6 out from the centre; the game scatters it randomly over
        // the face and throws it outward.
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5 + face.getStepX() * 0.6,
                pos.getY() + 0.5 + face.getStepY() * 0.6, pos.getZ() + 0.5 + face.getStepZ() * 0.6, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    /** Applies a neighbour-driven state change; a change to air breaks the block with its drops. */
    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags) {
        updateOrDestroy(oldState, newState, level, pos, flags, UPDATE_LIMIT);
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        if (newState == oldState) return;
        if (newState.isAir()) {
            if (!level.isClientSide()) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    // ---- names and properties ----

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        if (descriptionId != null) return descriptionId;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        if (id == null || BuiltInRegistries.BLOCK.get(id) != this) return "block.unregistered";
        return descriptionId = "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public net.minecraft.network.chat.MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public SoundType getSoundType(BlockState state) { return properties.soundType; }

    public float getExplosionResistance() { return properties.explosionResistance; }

    public float defaultDestroyTime() { return properties.destroyTime; }

    public float getFriction() { return properties.friction; }

    public float getSpeedFactor() { return properties.speedFactor; }

    public float getJumpFactor() { return properties.jumpFactor; }

    /**
     * Always false here; the game returns the dynamic-shape flag set in the block's properties.
     */
    public boolean hasDynamicShape() { return false; }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id.toString()) + "}";
    }
}
