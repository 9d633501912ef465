/*
 * Tracks the positions of antenna blocks for each level and answers which standing antenna columns
 * are linked to a given radio terminal. add and remove keep a per-level position set, and tunedTo
 * walks that set. tunedTo keeps only loaded base-stage antenna blocks whose link matches the radio
 * and builds a Column from their block state. Afterwards it rewrites the link on every piece of
 * any column whose link was stale. add, remove and tunedTo are synchronized on the class, which
 * guards the shared map.
 */
package com.gardatec.network;

import com.gardatec.block.TarAntennaBlock;
import com.gardatec.block.TarAntennaBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The live antenna columns, tracked per level.
 */
public final class AntennaRegistry {

    /** One standing antenna column. */
    public record Column(BlockPos base, Direction facing, int size, int reach, PoolAccess access, int priority) {
        /**
         * Lists the column's positions by stepping from the base along facing, size times; for
         * example, size 3 facing up gives base, base+1 and base+2.
         */
        public List<BlockPos> pieces() {
            List<BlockPos> out = new ArrayList<>(size);
            for (int i = 0; i < size; i++) out.add(base.relative(facing, i));
            return out;
        }
    }

    /**
     * Weak level keys let a level's set be collected once the level is no longer referenced
     * elsewhere.
     */
    private static final Map<Level, Set<BlockPos>> LOADED = new WeakHashMap<>();

    private AntennaRegistry() {}

    public static synchronized void add(Level level, BlockPos pos) {
        // Stores an immutable copy, since a mutable position changed after insertion would break
        // the hash set.
        LOADED.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
    }

    public static synchronized void remove(Level level, BlockPos pos) {
        Set<BlockPos> set = LOADED.get(level);
        if (set != null) set.remove(pos);
    }

    /**
     * Standing columns whose link matches the terminal at {@code radio}. Walks only loaded
     * blocks. Columns whose link is stale are re-tuned to the current radio afterwards.
     */
    public static synchronized List<Column> tunedTo(Level level, BlockPos radio) {
        Set<BlockPos> set = LOADED.get(level);
        if (set == null || set.isEmpty()) return List.of();
        GlobalPos target = GlobalPos.of(level.dimension(), radio);
        UUID radioId = RadioRegistry.idAt(level, radio);

        List<Column> out = new ArrayList<>();
        List<Column> stale = new ArrayList<>();
        for (BlockPos pos : set) {
            // Unloaded positions are skipped rather than read, so the walk touches only loaded
            // blocks.
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            // Only base-stage blocks produce a Column, so each column is reported once.
            if (!(state.getBlock() instanceof TarAntennaBlock)
                    || !state.getValue(TarAntennaBlock.STAGE).isBase()) continue;
            if (!(level.getBlockEntity(pos) instanceof TarAntennaBlockEntity antenna)) continue;
            if (!RadioRegistry.matches(antenna.link(), antenna.linkId(), target, radioId)) continue;
            Column column = new Column(pos, state.getValue(TarAntennaBlock.FACING),
                    state.getValue(TarAntennaBlock.STAGE).size,
                    TarAntennaBlock.reach(state), state.getValue(TarAntennaBlock.MODE), antenna.priority());
            out.add(column);
            // A matching column may still be stale; those columns are re-tuned after the scan.
            if (RadioRegistry.stale(antenna.link(), antenna.linkId(), target, radioId)) stale.add(column);
        }
        for (Column column : stale) {
            // The link is rewritten on every piece of the column, base included, so all pieces
            // point at the current radio and its id.
            for (BlockPos piece : column.pieces()) {
                if (level.getBlockEntity(piece) instanceof TarAntennaBlockEntity p) p.setLink(target, radioId);
            }
        }
        return out;
    }
}
