// Stand-in for Minecraft 1.21.1's LevelReader: a BlockGetter that knows its dimension, loaded area and registries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.dimension.DimensionType;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    DimensionType dimensionType();

    RegistryAccess registryAccess();

    /** Whether the chunk holding the position is loaded. */
    boolean hasChunkAt(BlockPos pos);

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    default int getSeaLevel() { return 63; }

    @Override default int getMinBuildHeight() { return dimensionType().minY(); }

    @Override default int getHeight() { return dimensionType().height(); }
}
