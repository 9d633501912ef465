// Stand-in for Minecraft 1.21.1's LevelChunk: a 16-wide column of sections plus its block entities.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Unlike the real chunk, this one keeps no heightmaps, light data or scheduled ticks, only
 * sections and a block-entity map.
 */
public class LevelChunk implements LevelHeightAccessor {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public Level getLevel() { return level; }

    public ChunkPos getPos() { return pos; }

    @Override public int getHeight() { return level.getHeight(); }

    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }

    public LevelChunkSection[] getSections() { return sections; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    public BlockState getBlockState(BlockPos p) {
        if (isOutsideBuildHeight(p.getY())) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(p.getY())].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    public FluidState getFluidState(BlockPos p) { return getBlockState(p).getFluidState(); }

    /** Raw state write with no hooks (the Level runs the hooks); returns the old state. */
    public BlockState setBlockStateRaw(BlockPos p, BlockState state) {
        return sections[getSectionIndex(p.getY())].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return Collections.unmodifiableMap(blockEntities); }

    public void putBlockEntityRaw(BlockEntity be) { blockEntities.put(be.getBlockPos(), be); }

    @Nullable
    public BlockEntity removeBlockEntityRaw(BlockPos p) { return blockEntities.remove(p); }
}
