// Stand-in for Minecraft 1.21.1's ChunkGenerator: answers surface and column questions; here it reads an existing BlockGetter.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final BlockGetter world;

    /** A generator whose "generated" terrain is what the given world (e.g. a Level) holds. */
    public ChunkGenerator(BlockGetter world) { this.world = world; }

    /**
     * The real ChunkGenerator leaves this to subclasses that compute terrain from noise; here the
     * existing blocks are scanned from the top down and the random state is ignored.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        for (int y = height.getMaxBuildHeight() - 1; y >= height.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(world.getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return height.getMinBuildHeight();
    }

    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return getBaseHeight(x, z, type, height, random);
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return getBaseHeight(x, z, type, height, random) - 1;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        BlockState[] column = new BlockState[height.getHeight()];
        for (int i = 0; i < column.length; i++) column[i] = world.getBlockState(new BlockPos(x, height.getMinBuildHeight() + i, z));
        return new NoiseColumn(height.getMinBuildHeight(), column);
    }
}
