/*
 * Keeps the loaded shade positions of each level in a WeakHashMap, so a level nobody else
 * references can drop out with its set. add and remove edit that level's set, and all returns a
 * copy; each locks the class.
 */
package com.gardatec.network;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The loaded shades per level, so a font can find a free shade without searching the world.
 */
public final class ShadeRegistry {

    private static final Map<Level, Set<BlockPos>> LOADED = new WeakHashMap<>();

    private ShadeRegistry() {}

    public static synchronized void add(Level level, BlockPos pos) {
        // Stored as immutable, since a mutable position changing after insertion would break the
        // set's hashing.
        LOADED.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
    }

    public static synchronized void remove(Level level, BlockPos pos) {
        Set<BlockPos> set = LOADED.get(level);
        // An unknown level or position changes nothing; an emptied set stays in the map.
        if (set != null) set.remove(pos);
    }

    public static synchronized List<BlockPos> all(Level level) {
        Set<BlockPos> set = LOADED.get(level);
        // The copy lets callers iterate after the lock is released while other threads add or
        // remove.
        return set == null ? List.of() : List.copyOf(set);
    }
}
