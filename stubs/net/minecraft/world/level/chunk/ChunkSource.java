// Stand-in for Minecraft 1.21.1's ChunkSource: the level's loaded chunks.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /** The loaded chunk at these chunk coordinates, or null; never loads or makes a chunk. */
    @Nullable
    public LevelChunk getChunkNow(int x, int z) { return level.getChunkIfLoaded(x, z); }

    public boolean hasChunk(int x, int z) { return getChunkNow(x, z) != null; }

    public Level getLevel() { return level; }
}
