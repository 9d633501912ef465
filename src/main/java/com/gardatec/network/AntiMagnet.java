package com.gardatec.network;

import com.gardatec.config.GardatecConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Keeps item magnets away from items near a ward. Inside a ward's radius items are flagged
 * with {@code PreventRemoteMovement}, so item magnets refuse to drag them, while machines may
 * still move them.
 */
public final class AntiMagnet {

    public static final int INTERVAL = 2;

    private static final Map<Level, Set<BlockPos>> WARDS = new WeakHashMap<>();

    /**
     * The first two keys are read by item magnets and machines; OURS records that this class set
     * them.
     */
    private static final String PREVENT = "PreventRemoteMovement";
    private static final String ALLOW_MACHINES = "AllowMachineRemoteMovement";
    private static final String OURS = "gardatec:demagnetized";

    public static double radius() { return GardatecConfig.SERVER.antiMagnetRadius.get(); }
    public static boolean enabled() { return GardatecConfig.SERVER.antiMagnet.get(); }

    /** Register or unregister a ward position. */
    public static synchronized void setWard(Level level, BlockPos pos, boolean active) {
        if (active) {
            WARDS.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
        } else {
            Set<BlockPos> set = WARDS.get(level);
            if (set != null) set.remove(pos);
        }
    }

    /** Flag newly-spawned items that land inside any ward's radius. */
    public static void onItemJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ItemEntity item) || !enabled()) return;
        Set<BlockPos> wards;
        synchronized (AntiMagnet.class) {
            Set<BlockPos> set = WARDS.get(event.getLevel());
            if (set == null || set.isEmpty()) return;
            // Copied under the lock so the distance checks run unlocked and cannot see a set
            // changed by a concurrent setWard.
            wards = Set.copyOf(set);
        }
        // Squared distances avoid a square root; a radius of 4 compares against 16.
        double r2 = radius() * radius();
        for (BlockPos ward : wards) {
            if (item.position().distanceToSqr(Vec3.atCenterOf(ward)) <= r2) { flag(item); return; }
        }
    }

    private AntiMagnet() {}

    /** Flag every loose item inside one ward's radius and unflag the ones just outside it that no other ward covers. */
    public static void apply(Level level, BlockPos pos) {
        if (!enabled()) return;
        Vec3 centre = Vec3.atCenterOf(pos);
        double r2 = radius() * radius();
        // The search box reaches 3 blocks past the radius, so items that just drifted out are
        // unflagged; items farther away keep their flag until release.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(pos).inflate(radius() + 3.0))) {
            if (item.position().distanceToSqr(centre) <= r2) flag(item);
            else if (!covered(level, item, pos)) unflag(item);
        }
    }

    /** Strip the flags this mod stamped from the items around a ward that no other ward covers. */
    public static void release(Level level, BlockPos pos) {
        // Not gated on enabled(), so flags are still stripped after the feature is switched off.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(pos).inflate(radius() + 3.0))) if (!covered(level, item, pos)) unflag(item);
    }

    /** Whether a ward of this level other than {@code pos} has the item inside its radius; none does while switched off. */
    private static synchronized boolean covered(Level level, ItemEntity item, BlockPos pos) {
        if (!enabled()) return false;
        for (BlockPos ward : WARDS.getOrDefault(level, Set.of()))
            if (!ward.equals(pos) && item.position().distanceToSqr(Vec3.atCenterOf(ward)) <= radius() * radius()) return true;
        return false;
    }

    private static void flag(ItemEntity item) {
        CompoundTag data = item.getPersistentData();
        // Already flagged by us, so nothing changes and repeat calls are harmless.
        if (data.getBoolean(OURS)) return;
        // another mod got here first — its immunity is not ours to touch or to claim
        if (data.getBoolean(PREVENT)) return;
        data.putBoolean(PREVENT, true);
        data.putBoolean(ALLOW_MACHINES, true);   // machines are not what we are warding off
        data.putBoolean(OURS, true);
    }

    /**
     * Only items this class flagged lose their keys, so another mod's PreventRemoteMovement is
     * left in place.
     */
    private static void unflag(ItemEntity item) {
        CompoundTag data = item.getPersistentData();
        if (data.getBoolean(OURS)) {
            data.remove(PREVENT);
            data.remove(ALLOW_MACHINES);
            data.remove(OURS);
        }
    }
}
