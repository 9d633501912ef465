// Stand-in for NeoForge 21.1's RegisterSpawnPlacementsEvent: collects spawn placement rules per entity type.
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public enum Operation { OR, AND, REPLACE }

    /** One registered rule. */
    public record Placement<T extends Entity>(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {}

    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        if (operation != Operation.REPLACE && placements.containsKey(entityType)) {
            // AND / OR combine with an earlier rule; the stand-in keeps the placement and heightmap of the first.
            @SuppressWarnings("unchecked") Placement<T> old = (Placement<T>) placements.get(entityType);
            SpawnPlacements.SpawnPredicate<T> a = old.predicate();
            SpawnPlacements.SpawnPredicate<T> combined = operation == Operation.AND
                    ? (type, level, reason, pos, random) -> a.test(type, level, reason, pos, random) && predicate.test(type, level, reason, pos, random)
                    : (type, level, reason, pos, random) -> a.test(type, level, reason, pos, random) || predicate.test(type, level, reason, pos, random);
            placements.put(entityType, new Placement<>(entityType, old.placementType(), old.heightmap(), combined, operation));
            return;
        }
        // A first AND or OR rule becomes the type's whole rule in this stub; NeoForge instead
        // merges it with the entity type's existing vanilla placement, so the vanilla conditions
        // still apply.
        placements.put(entityType, new Placement<>(entityType, placementType, heightmap, predicate, operation));
    }

    public Map<EntityType<?>, Placement<?>> getPlacements() { return Collections.unmodifiableMap(placements); }
}
