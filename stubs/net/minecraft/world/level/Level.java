// Stand-in for Minecraft 1.21.1's Level: block states and block entities per position, their lifecycle, tickers, entities, capabilities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The world is loaded everywhere inside the build height unless the host unloads a chunk
 * ({@link #unloadChunk}); chunk objects are made on the first write. The host advances it with
 * {@link #tickStandIn()}.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private long gameTime;
    private long dayTime;

    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    /** Block entity data of unloaded chunks, kept as saved NBT, restored by loadChunk. */
    private final Map<Long, List<CompoundTag>> savedBlockEntities = new HashMap<>();
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final Map<BlockPos, TickingBlockEntity> tickers = new LinkedHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    @Nullable private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    // ------------------------------------------------------------------ identity and data

    public ResourceKey<Level> dimension() { return dimension; }

    @Override public DimensionType dimensionType() { return dimensionType; }

    @Override public boolean isClientSide() { return isClientSide; }

    @Override public RandomSource getRandom() { return random; }

    @Override public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    @Override public RegistryAccess registryAccess() { return RegistryAccess.global(); }

    @Override @Nullable public MinecraftServer getServer() { return null; }

    /** Recipes live on the server; the one-JVM client reads the same manager. */
    public RecipeManager getRecipeManager() {
        return standin.Sides.server != null ? standin.Sides.server.getRecipeManager() : null;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public FeatureFlagSet enabledFeatures() { return FeatureFlags.VANILLA_SET; }

    public ChunkSource getChunkSource() { return chunkSource; }

    // ------------------------------------------------------------------ chunks

    /** The chunk if it is loaded and has been made (an untouched chunk is all air); never makes one. */
    @Nullable
    public LevelChunk getChunkIfLoaded(int cx, int cz) { return chunks.get(ChunkPos.asLong(cx, cz)); }

    /** The chunk, made empty on first use; null when unloaded. */
    @Nullable
    public LevelChunk getChunk(int cx, int cz) {
        long key = ChunkPos.asLong(cx, cz);
        // The game's getChunk never gives null: it loads or generates the chunk instead.
        if (unloadedChunks.contains(key)) return null;
        return chunks.computeIfAbsent(key, k -> new LevelChunk(this, new ChunkPos(cx, cz)));
    }

    @Nullable
    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public boolean hasChunk(int cx, int cz) { return !unloadedChunks.contains(ChunkPos.asLong(cx, cz)); }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }

    /**
     * Host: unloads a chunk as the game does when players leave: each block entity gets
     * onChunkUnloaded then setRemoved, and is kept as saved NBT for {@link #loadChunk}.
     */
    public void unloadChunk(int cx, int cz) {
        long key = ChunkPos.asLong(cx, cz);
        if (!unloadedChunks.add(key)) return;
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) return;
        List<BlockEntity> bes = new ArrayList<>(chunk.getBlockEntities().values());
        List<CompoundTag> saved = new ArrayList<>();
        for (BlockEntity be : bes) saved.add(be.saveWithFullMetadata(registryAccess()));
        bes.forEach(BlockEntity::onChunkUnloaded);
        bes.forEach(BlockEntity::setRemoved);
        for (BlockEntity be : bes) {
            chunk.removeBlockEntityRaw(be.getBlockPos());
            tickers.remove(be.getBlockPos());
        }
        freshBlockEntities.removeAll(bes);
        if (!isClientSide) savedBlockEntities.put(key, saved);
    }

    /** Host: loads an unloaded chunk again, rebuilding its block entities from their saved NBT (onLoad next tick). */
    public void loadChunk(int cx, int cz) {
        long key = ChunkPos.asLong(cx, cz);
        if (!unloadedChunks.remove(key)) return;
        List<CompoundTag> saved = savedBlockEntities.remove(key);
        if (saved == null) return;
        for (CompoundTag tag : saved) {
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, getBlockState(pos), tag, registryAccess());
            if (be != null) setBlockEntity(be);
        }
    }

    // ------------------------------------------------------------------ blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        // An unloaded or never-touched chunk reads as air here; the game's getBlockState loads or
        // generates the chunk instead.
        LevelChunk chunk = getChunkIfLoaded(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        LevelChunk chunk = getChunkIfLoaded(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        // Gives null for an unloaded chunk; the game loads the chunk, and on the server gives null
        // when called from a thread other than the level's.
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, Block.UPDATE_LIMIT); }

    /**
     * Sets a state as the game does: the old block's onRemove runs (server) while its block entity
     * can still be read; the same block keeps its block entity with the new state; a new entity
     * block gets its block entity; then clients, neighbours, comparators and neighbour shapes are told.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        // Setting a block in an unloaded chunk fails here; the game loads the chunk first.
        if (chunk == null) return false;
        pos = pos.immutable();
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        Block block = state.getBlock();
        chunk.setBlockStateRaw(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        else if (!old.is(block) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!chunk.getBlockState(pos).is(block)) return false;
        if (!isClientSide) state.onPlace(this, pos, old, moving);
        boolean newBlockEntity = false;
        if (state.hasBlockEntity()) {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be != null && !be.getType().isValid(state)) {
                removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                be = ((EntityBlock) block).newBlockEntity(pos, state);
                if (be != null) {
                    setBlockEntity(be);
                    newBlockEntity = true;
                }
            } else {
                be.setBlockState(state);
                updateTicker(be);
            }
        }
        onBlockStateSet(pos, old, state, newBlockEntity);
        if ((flags & Block.UPDATE_CLIENTS) != 0 && (!isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            blockUpdated(pos, old.getBlock());
            if (!isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, block);
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            // Only the new state's updateNeighbourShapes runs; the game also calls
            // updateIndirectNeighbourShapes on the old state before it and on the new state after
            // it.
            state.updateNeighbourShapes(this, pos, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    /** Hook after a state is stored and its block entity settled (ServerLevel mirrors to the client here). */
    protected void onBlockStateSet(BlockPos pos, BlockState old, BlockState state, boolean newBlockEntity) {}

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks a block: drops first (its block entity still present), then the fluid's block or air. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (dropBlock) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, entity, ItemStack.EMPTY);
        }
        // Unlike the game's destroyBlock, no BLOCK_DESTROY game event follows a successful set.
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    // ------------------------------------------------------------------ block entities

    /** Puts a block entity into the level (replacing any other there); onLoad runs at the next tick. */
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos().immutable();
        LevelChunk chunk = getChunkAt(pos);
        if (chunk == null || !chunk.getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = chunk.getBlockEntity(pos);
        chunk.putBlockEntityRaw(be);
        if (old != null && old != be) {
            old.setRemoved();
            freshBlockEntities.remove(old);
        }
        freshBlockEntities.add(be);
        updateTicker(be);
    }

    /** Removes the block entity at a position and marks it removed. */
    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkIfLoaded(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
        if (chunk == null) return;
        BlockEntity be = chunk.removeBlockEntityRaw(pos);
        if (be != null) {
            be.setRemoved();
            tickers.remove(pos);
            freshBlockEntities.remove(be);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateTicker(BlockEntity be) {
        BlockEntityTicker ticker = be.getBlockState().getTicker(this, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
        if (ticker == null) tickers.remove(be.getBlockPos());
        else tickers.put(be.getBlockPos(), new TickingBlockEntity(be, ticker));
    }

    /** Marks a block entity's chunk as changed (nothing to save here). */
    public void blockEntityChanged(BlockPos pos) {}

    private record TickingBlockEntity(BlockEntity be, BlockEntityTicker<BlockEntity> ticker) {}

    // ------------------------------------------------------------------ ticking (host)

    /**
     * Host: one game tick of this level: time advances, fresh block entities get onLoad, every
     * block entity ticker runs, then every entity ticks between EntityTickEvent.Pre and Post.
     */
    public void tickStandIn() {
        gameTime++;
        // Day time advances every tick here; the game advances it only while the doDaylightCycle
        // game rule is true.
        dayTime++;
        tickBlockEntities();
        tickEntities();
    }

    /** Runs onLoad for block entities added since the last tick (NeoForge defers it to the next tick; the host may call it early). */
    public void flushFreshBlockEntities() {
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity be : fresh) if (!be.isRemoved()) be.onLoad();
    }

    protected void tickBlockEntities() {
        flushFreshBlockEntities();
        for (TickingBlockEntity t : new ArrayList<>(tickers.values())) {
            BlockEntity be = t.be();
            if (be.isRemoved() || tickers.get(be.getBlockPos()) != t) continue;
            BlockState state = be.getBlockState();
            if (be.getType().isValid(state)) t.ticker().tick(this, be.getBlockPos(), state, be);
        }
    }

    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            // Each unremoved entity's tick is called directly; the game skips passengers, which
            // their vehicle ticks, and first stores the old position and rotation and raises
            // tickCount.
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ------------------------------------------------------------------ entities

    /** Adds an entity (EntityJoinLevelEvent first; a cancelled event keeps it out). */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        // An entity already in the list is kept once but still gives true; the game gives false
        // when an entity with the same UUID is already in the level.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Every entity in the level that is not removed. */
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        return out;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    // ------------------------------------------------------------------ updates and signals

    @Override
    public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are told in Direction.values() order (down, up, north, south, west, east);
        // the game tells them west, east, down, up, north, south.
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), block, pos);
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip) {
        for (Direction d : Direction.values()) if (d != skip) neighborChanged(pos.relative(d), block, pos);
    }

    public void neighborChanged(BlockPos pos, Block fromBlock, BlockPos fromPos) {
        if (isClientSide || !isLoaded(pos)) return;
        // Runs the neighbour's handler at once, so chained updates recurse; the game's neighbour
        // updater collects nested updates and runs them in turn, with a cap on chained updates.
        getBlockState(pos).neighborChanged(this, pos, fromBlock, fromPos, false);
    }

    /** Comparator hook: the horizontal neighbours hear that this block's analog output may have changed. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        for (Direction d : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BlockPos np = pos.relative(d);
            // Every loaded horizontal neighbour gets neighborChanged here; the game tells only
            // comparators, either beside the block or one step past a redstone conductor.
            if (isLoaded(np)) neighborChanged(np, block, pos);
        }
    }

    /** Client sync hook: the ServerLevel pushes the state and block entity data to the client level. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int s = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(s, getDirectSignalTo(pos)) : s;
    }

    public int getDirectSignal(BlockPos pos, Direction direction) { return getBlockState(pos).getDirectSignal(this, pos, direction); }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getDirectSignal(pos.relative(d), d));
        return best;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) { return getSignal(pos, direction) > 0; }

    public boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }

    // ------------------------------------------------------------------ heights

    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans the column down from the top on each call instead of reading a stored heightmap:
        // if the highest block the type counts is at y 63 the result is 64, and an empty column
        // gives the minimum build height; the game gives sea level + 1 for x or z outside
        // ±30,000,000.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, getMaxBuildHeight() - 1, z);
        for (; p.getY() >= getMinBuildHeight(); p.move(Direction.DOWN)) {
            if (type.isOpaque().test(getBlockState(p))) return p.getY() + 1;
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    // ------------------------------------------------------------------ capabilities (NeoForge)

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable C context) {
        return cap.getCapability(this, pos, null, null, context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable BlockState state,
                                  @Nullable BlockEntity be, @Nullable C context) {
        return cap.getCapability(this, pos, state, be, context);
    }

    /** Tells capability caches at this position to look again (they re-query on every read here). */
    public void invalidateCapabilities(BlockPos pos) {}

    public void invalidateCapabilities(ChunkPos pos) {}

    // ------------------------------------------------------------------ presentation: accepted, nothing happens

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source) {}

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {}

    public void levelEvent(int type, BlockPos pos, int data) {}

    public void blockEvent(BlockPos pos, Block block, int id, int param) { getBlockState(pos).triggerEvent(this, pos, id, param); }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
