// Stand-in for Minecraft 1.21.1's LevelChunkSection: the block states of a 16x16x16 cube.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private BlockState[] states;               // null while all air
    private final Map<BlockState, Integer> palette = new HashMap<>(); // non-air states and their counts
    private int nonEmptyBlockCount;

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }

    public BlockState getBlockState(int x, int y, int z) {
        if (states == null) return Blocks.AIR.defaultBlockState();
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Sets a state, returning the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = getBlockState(x, y, z);
        if (old == state) return old;
        if (states == null) states = new BlockState[4096];
        states[index(x, y, z)] = state.isAir() ? null : state;
        if (!old.isAir()) { nonEmptyBlockCount--; palette.merge(old, -1, (a, b) -> a + b == 0 ? null : a + b); }
        if (!state.isAir()) { nonEmptyBlockCount++; palette.merge(state, 1, Integer::sum); }
        return old;
    }

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    /** Whether any state here may match (checked over the distinct states present). */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        if (nonEmptyBlockCount < 4096 && predicate.test(Blocks.AIR.defaultBlockState())) return true;
        for (BlockState s : palette.keySet()) if (predicate.test(s)) return true;
        return false;
    }
}
