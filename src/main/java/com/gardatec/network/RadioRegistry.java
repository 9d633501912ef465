package com.gardatec.network;

import com.gardatec.block.ScryingFontBlockEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.Level;

/**
 * Which loaded scrying font answers each radio UUID, per level. An entry is removed only by the font
 * that still holds it.
 */
public final class RadioRegistry {

    /**
     * Keyed weakly by level so a discarded level's map can be collected; every access is
     * synchronized because WeakHashMap is not thread-safe.
     */
    private static final Map<Level, Map<UUID, BlockPos>> LOADED =
            new WeakHashMap<>();

    /**
     * Register {@code pos} as {@code id}'s answering font. Returns false only if ANOTHER loaded font still
     * answers that UUID.
     */
    public static synchronized boolean add(Level level, UUID id, BlockPos pos) {
        var map = LOADED.computeIfAbsent(level, l -> new HashMap<>());
        var previous = map.get(id);
        // The previous holder blocks only while it is loaded, is a live scrying font and still
        // reports this id; otherwise its entry is overwritten. Re-adding the same position always
        // succeeds.
        if (previous != null && !previous.equals(pos) && level.isLoaded(previous)
                && level.getBlockEntity(previous) instanceof ScryingFontBlockEntity font
                && !font.isRemoved() && id.equals(font.radioId())) {
            return false;
        }
        // Stored immutable so a mutable position passed in cannot change the entry afterwards.
        map.put(id, pos.immutable());
        return true;
    }

    public static synchronized void remove(Level level, UUID id, BlockPos pos) {
        var map = LOADED.get(level);
        // Removes only when the entry still points at pos, so a font that lost the id cannot
        // remove the new owner.
        if (map != null && pos.equals(map.get(id))) {
            map.remove(id);
        }
    }

    public static synchronized List<BlockPos> all(Level level) {
        var map = LOADED.get(level);
        // A copy, so callers can iterate outside the lock.
        return map == null ? List.of() : List.copyOf(map.values());
    }

    @Nullable
    public static synchronized BlockPos find(Level level, UUID id) {
        var map = LOADED.get(level);
        return map == null ? null : map.get(id);
    }

    /** The radio id of a LOADED font at {@code pos}; null for an unloaded position or no font. */
    @Nullable
    public static UUID idAt(Level level, BlockPos pos) {
        // The loaded check comes first, so unloaded positions yield null without reading the block
        // entity.
        return level.isLoaded(pos)
                && level.getBlockEntity(pos) instanceof ScryingFontBlockEntity font
                ? font.radioId() : null;
    }

    /**
     * Whether a stored link reaches a font. When both ids are known they decide; otherwise the positions do.
     */
    public static boolean matches(@Nullable GlobalPos link, @Nullable UUID linkId,
                                  GlobalPos radio, @Nullable UUID radioId) {
        if (link == null) return false;
        // When both ids are known the positions are ignored, so a link keeps matching a font that
        // moved.
        if (linkId != null && radioId != null) return linkId.equals(radioId);
        return radio.equals(link);
    }

    /**
     * Whether a link differs from its target's current position, or from the id the radio currently has.
     */
    public static boolean stale(@Nullable GlobalPos link, @Nullable UUID linkId,
                                GlobalPos radio, @Nullable UUID radioId) {
        // A null link never equals the radio position, so it always counts as stale.
        return !radio.equals(link)
                || (radioId != null && !radioId.equals(linkId));
    }

    private RadioRegistry() {
    }
}
