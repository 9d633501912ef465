// Stand-in for Minecraft 1.21.1's BlockBehaviour: the overridable block hooks with their default behaviour, and block Properties.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    public Properties properties() { return properties; }

    protected abstract MapCodec<? extends Block> codec();

    // ---- placement, removal and updates ----

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** Default: a block entity goes with its block when the block changes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {}

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(((Block) this).asItem()));
    }

    protected void tick(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, RandomSource random) {}

    protected void randomTick(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, RandomSource random) {
        tick(state, level, pos, random);
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}

    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }

    // ---- interaction ----

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {}

    @Nullable
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return null; }

    // ---- shapes and looks ----

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected boolean isCollisionShapeFullBlock(BlockState state, BlockGetter level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(state, level, pos, CollisionContext.empty());
        if (shape.isEmpty()) return false;
        // Only the bounding box is tested, while vanilla's Block.isShapeFullBlock compares the
        // whole shape to a full cube. For example, stairs have bounds from 0 to 1 on every axis,
        // so they count as a full block here but not in vanilla, and so they also pass the default
        // isRedstoneConductor.
        net.minecraft.world.phys.AABB b = shape.bounds();
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    // ---- redstone ----

    protected boolean isSignalSource(BlockState state) { return false; }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }

    /** Tests a state at a position (Properties.isRedstoneConductor and friends). */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    public enum OffsetType { NONE, XZ, XYZ }

    /** Block settings. Only collision, air, liquid, replaceable, light and drops change behaviour here. */
    public static class Properties {
        public MapColor mapColor = MapColor.NONE;
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isAir;
        public boolean liquid;
        public boolean replaceable;
        public boolean randomTicks;
        public boolean requiresCorrectToolForDrops;
        public boolean noLootTable;
        public float destroyTime;
        public float explosionResistance;
        public float friction = 0.6F;
        public float speedFactor = 1.0F;
        public float jumpFactor = 1.0F;
        public SoundType soundType = SoundType.STONE;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public StatePredicate isRedstoneConductor = (s, l, p) -> s.isCollisionShapeFullBlock(l, p);
        @Nullable public Block dropsLike;

        private Properties() {}

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties o = block.properties, p = new Properties();
            p.mapColor = o.mapColor; p.hasCollision = o.hasCollision; p.canOcclude = o.canOcclude; p.isAir = o.isAir;
            p.liquid = o.liquid; p.replaceable = o.replaceable; p.randomTicks = o.randomTicks;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops; p.noLootTable = o.noLootTable;
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance; p.friction = o.friction;
            p.speedFactor = o.speedFactor; p.jumpFactor = o.jumpFactor; p.soundType = o.soundType;
            p.lightEmission = o.lightEmission; p.pushReaction = o.pushReaction; p.isRedstoneConductor = o.isRedstoneConductor;
            p.dropsLike = o.dropsLike;
            return p;
        }

        /**
         * This copies every setting, the same as ofFullCopy, while vanilla's ofLegacyCopy copies
         * only a subset of them.
         */
        public static Properties ofLegacyCopy(BlockBehaviour block) { return ofFullCopy(block); }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        /**
         * The dye colour is ignored and mapColor keeps its old value, while vanilla sets the map
         * colour from the dye.
         */
        public Properties mapColor(DyeColor color) { return this; }
        /**
         * The per-state function is ignored here, while vanilla stores it as the block's map
         * colour.
         */
        public Properties mapColor(Function<BlockState, MapColor> color) { return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties friction(float f) { friction = f; return this; }
        public Properties speedFactor(float f) { speedFactor = f; return this; }
        public Properties jumpFactor(float f) { jumpFactor = f; return this; }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0); }
        public Properties destroyTime(float t) { destroyTime = t; return this; }
        public Properties explosionResistance(float r) { explosionResistance = Math.max(0, r); return this; }
        public Properties randomTicks() { randomTicks = true; return this; }
        /**
         * No flag is set here, while vanilla marks the block's shape as dynamic.
         */
        public Properties dynamicShape() { return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties dropsLike(Block block) { dropsLike = block; return this; }
        /**
         * The supplier is ignored here, so drops are unchanged, while NeoForge takes the loot
         * table from the supplied block.
         */
        public Properties lootFrom(java.util.function.Supplier<? extends Block> block) { return this; }
        public Properties air() { isAir = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties isRedstoneConductor(StatePredicate p) { isRedstoneConductor = p; return this; }
        /**
         * From here through requiredFeatures, each setter drops its argument and returns, while
         * vanilla stores each predicate, flag, offset type, instrument or feature set.
         */
        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> p) { return this; }
        public Properties isSuffocating(StatePredicate p) { return this; }
        public Properties isViewBlocking(StatePredicate p) { return this; }
        public Properties hasPostProcess(StatePredicate p) { return this; }
        public Properties emissiveRendering(StatePredicate p) { return this; }
        public Properties ignitedByLava() { return this; }
        public Properties forceSolidOn() { return this; }
        public Properties forceSolidOff() { return this; }
        public Properties noTerrainParticles() { return this; }
        public Properties offsetType(OffsetType type) { return this; }
        public Properties instrument(NoteBlockInstrument instrument) { return this; }
        public Properties requiredFeatures(Object... flags) { return this; }
        public Properties setId(ResourceKey<Block> key) { return this; }
    }
}
