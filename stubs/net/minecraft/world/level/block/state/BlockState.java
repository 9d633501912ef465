// Stand-in for Minecraft 1.21.1's BlockState: a block with property values; forwards behaviour to its Block.
package net.minecraft.world.level.block.state;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike the real class, this state caches nothing and reads the block's properties on each call.
 */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    protected BlockState asState() { return this; }

    public Block getBlock() { return owner; }

    public Holder<Block> getBlockHolder() { return owner.builtInRegistryHolder(); }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }

    public boolean is(Holder<Block> holder) { return holder.value() == owner; }

    public boolean is(HolderSet<Block> set) { return set.contains(owner.builtInRegistryHolder()); }

    public boolean isAir() { return owner.properties().isAir; }

    public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return owner instanceof net.minecraft.world.level.block.EntityBlock eb ? eb.getTicker(level, this, type) : null;
    }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean liquid() { return owner.properties().liquid; }

    public boolean isRandomlyTicking() { return owner.properties().randomTicks; }

    public boolean canBeReplaced() { return owner.properties().replaceable; }

    public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(this, context); }

    /**
     * The real blocksMotion also returns false for cobweb and bamboo sapling and builds on
     * isSolid; here any non-air state whose block has collision counts.
     */
    public boolean blocksMotion() { return owner.properties().hasCollision && !isAir(); }

    /**
     * The real isSolid is a cached value that honours the properties' forced solid on/off flags
     * and the size of the collision shape; here only the air, liquid and collision flags decide.
     */
    public boolean isSolid() { return !isAir() && !liquid() && owner.properties().hasCollision; }

    public boolean canOcclude() { return owner.properties().canOcclude; }

    public int getLightEmission() { return owner.properties().lightEmission.applyAsInt(this); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }

    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }

    public SoundType getSoundType() { return owner.getSoundType(this); }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties().mapColor; }

    public PushReaction getPistonPushReaction() { return owner.properties().pushReaction; }

    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /**
     * The real state asks its block for an interaction shape, which is empty by default; this stub
     * returns the full outline shape instead.
     */
    public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) { return getShape(level, pos); }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return owner.properties().hasCollision && owner.isCollisionShapeFullBlock(this, level, pos);
    }

    /**
     * The direction is ignored: any face of a full-cube collision shape counts as sturdy. The real
     * method tests the support shape of the given face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        return isCollisionShapeFullBlock(level, pos);
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return owner.properties().isRedstoneConductor.test(this, level, pos);
    }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    /** Tells the six neighbours this state changed (their updateShape), as Level.setBlock does. */
    public void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        // The visit order follows Direction.values(), whereas the real state uses the fixed order
        // west, east, north, south, down, up, so neighbours may react in a different order.
        for (Direction d : Direction.values()) {
            BlockPos np = pos.relative(d);
            BlockState neighbour = level.getBlockState(np);
            Block.updateOrDestroy(neighbour, neighbour.updateShape(d.getOpposite(), this, level, np, pos), level, np, flags, recursionLeft);
        }
    }

    public void neighborChanged(Level level, BlockPos pos, Block fromBlock, BlockPos fromPos, boolean moving) {
        owner.neighborChanged(this, level, pos, fromBlock, fromPos, moving);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moving) {
        owner.onPlace(this, level, pos, oldState, moving);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) {
        owner.onRemove(this, level, pos, newState, moving);
    }

    public void tick(net.minecraft.server.level.ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(net.minecraft.server.level.ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void attack(Level level, BlockPos pos, Player player) { owner.attack(this, level, pos, player); }

    @Nullable
    public MenuProvider getMenuProvider(Level level, BlockPos pos) { return owner.getMenuProvider(this, level, pos); }

    public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(this); }

    public int getAnalogOutputSignal(Level level, BlockPos pos) { return owner.getAnalogOutputSignal(this, level, pos); }

    public boolean isSignalSource() { return owner.isSignalSource(this); }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(this, level, pos, direction); }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getDirectSignal(this, level, pos, direction);
    }

    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return owner.triggerEvent(this, level, pos, id, param); }
}
