/*
 * Keeps a weak-keyed set of loaded reliquary positions per level, filled and emptied by add and
 * remove calls. tunedTo reads the font's radio id through RadioRegistry, keeps each loaded
 * reliquary whose link matches that font, and rewrites any matching link that has gone stale.
 */
package com.gardatec.network;

import com.gardatec.block.ReliquaryBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;

/**
 * The loaded reliquaries per level, so receivers tuned to a font can be found without searching the world.
 */
public final class ReliquaryRegistry {

    /**
     * Weak keys: the map does not keep a level alive.
     */
    private static final Map<Level, Set<BlockPos>> LOADED =
            new WeakHashMap<>();

    /** Register a loaded reliquary. */
    public static synchronized void add(Level level, BlockPos pos) {
        // Stored immutable, so a mutable position changed later cannot corrupt the set.
        LOADED.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
    }

    public static synchronized void remove(Level level, BlockPos pos) {
        var set = LOADED.get(level);
        if (set != null) {
            set.remove(pos);
        }
    }

    /** Loaded reliquaries whose link reaches the font at {@code radio}; stale links are updated. */
    public static synchronized List<BlockPos> tunedTo(Level level, BlockPos radio) {
        var set = LOADED.get(level);
        if (set == null || set.isEmpty()) {
            return List.of();
        }
        var target = GlobalPos.of(level.dimension(), radio);
        // Null when no loaded font stands at radio; matching then falls back to positions.
        var radioId = RadioRegistry.idAt(level, radio);
        List<BlockPos> out = new ArrayList<>();
        List<ReliquaryBlockEntity> drifted = new ArrayList<>();
        for (var pos : set) {
            if (level.isLoaded(pos)
                    && level.getBlockEntity(pos) instanceof ReliquaryBlockEntity bound
                    && RadioRegistry.matches(bound.link(), bound.linkId(), target, radioId)) {
                out.add(pos);
                // A link with the font's id but an old position matches by id yet is stale, so it
                // is moved to the current position.
                if (RadioRegistry.stale(bound.link(), bound.linkId(), target, radioId)) {
                    drifted.add(bound);
                }
            }
        }
        // Links are rewritten only after the scan, not while the set is being iterated.
        for (var bound : drifted) {
            bound.setLink(target, radioId);
        }
        return out;
    }

    private ReliquaryRegistry() {
    }
}
