// Stand-in for NeoForge 21.1's BlockCapabilityCache: a capability looked up at a fixed position; here always the current one.
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;
    private final Runnable invalidationListener;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
        this.isValid = isValid;
        this.invalidationListener = invalidationListener;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context) {
        return create(capability, level, pos, context, () -> true, () -> {});
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        return new BlockCapabilityCache<>(capability, level, pos, context, isValid, invalidationListener);
    }

    public ServerLevel level() { return level; }

    public BlockPos pos() { return pos; }

    public C context() { return context; }

    /** The capability at the position now (null while the owner says the cache is invalid or the position is unloaded). */
    @Nullable
    public T getCapability() {
        if (!isValid.getAsBoolean() || !level.isLoaded(pos)) return null;
        return capability.getCapability(level, pos, null, null, context);
    }

    /** Host side: tells the owner the capability may have changed. */
    public void invalidate() { invalidationListener.run(); }
}
