// Stand-in for NeoForge 21.1's BlockCapability: a named capability of blocks, answered from the providers RegisterCapabilitiesEvent collected.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> ALL = new LinkedHashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    final Map<Block, List<IBlockCapabilityProvider<T, C>>> blockProviders = new IdentityHashMap<>();
    final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> blockEntityProviders = new IdentityHashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /** The capability of that name; the same object for the same name. */
    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        BlockCapability<?, ?> cap = ALL.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
        if (cap.typeClass != typeClass || cap.contextClass != contextClass)
            throw new IllegalArgumentException("Capability " + name + " already exists with other classes");
        return (BlockCapability<T, C>) cap;
    }

    /** A capability whose context is the queried side (nullable). */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public static <T> BlockCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    /** Every block capability created so far. */
    public static synchronized List<BlockCapability<?, ?>> getAll() { return List.copyOf(ALL.values()); }

    public ResourceLocation name() { return name; }

    public Class<T> typeClass() { return typeClass; }

    public Class<C> contextClass() { return contextClass; }

    /**
     * The capability at a position: the block's providers first, then those of the block entity's type.
     * A null state or block entity is looked up in the level.
     */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        // A missing state is always read from the level, even when a block entity is passed;
        // NeoForge takes that block entity's own state instead.
        if (state == null) state = level.getBlockState(pos);
        List<IBlockCapabilityProvider<T, C>> byBlock = blockProviders.get(state.getBlock());
        if (byBlock != null) {
            for (IBlockCapabilityProvider<T, C> p : byBlock) {
                if (blockEntity == null && state.hasBlockEntity()) blockEntity = level.getBlockEntity(pos);
                T t = p.getCapability(level, pos, state, blockEntity, context);
                if (t != null) return t;
            }
        }
        // Every block provider is asked before any block-entity-type provider; NeoForge folds
        // block-entity providers into each block's single list, so there the registration order
        // decides between them.
        if (blockEntity == null && state.hasBlockEntity()) blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null || blockEntity.isRemoved()) return null;
        List<ICapabilityProvider<BlockEntity, C, T>> byType = blockEntityProviders.get(blockEntity.getType());
        if (byType != null) {
            for (ICapabilityProvider<BlockEntity, C, T> p : byType) {
                T t = p.getCapability(blockEntity, context);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Blocks with a provider of their own (for listing). */
    public Collection<Block> registeredBlocks() { return Collections.unmodifiableSet(blockProviders.keySet()); }

    /** Block entity types with a provider (for listing). */
    public Collection<BlockEntityType<?>> registeredBlockEntityTypes() {
        return Collections.unmodifiableSet(blockEntityProviders.keySet());
    }

    void clearProviders() {
        blockProviders.clear();
        blockEntityProviders.clear();
    }

    void addBlock(IBlockCapabilityProvider<T, C> provider, Block block) {
        blockProviders.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    void addBlockEntity(BlockEntityType<?> type, ICapabilityProvider<BlockEntity, C, T> provider) {
        blockEntityProviders.computeIfAbsent(type, b -> new ArrayList<>()).add(provider);
    }

    @Override
    public String toString() { return "BlockCapability[" + name + "]"; }
}
