/*
 * Registers the weakened blaze entity type and supplies two setup hooks for it: one for attributes
 * and one for spawn placement. Both hooks call WEAKENED_BLAZE.get(), so they must be subscribed to
 * events that fire after the entity register has run.
 */
package com.gardatec.registry;

import com.gardatec.entity.WeakenedBlaze;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "gardatec");

    /**
     * A fire-immune monster with a 0.6 by 1.8 block hitbox, tracked for clients within 8 chunks;
     * the string passed to build is the type's id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WeakenedBlaze>> WEAKENED_BLAZE =
            ENTITIES.register("weakened_blaze", () ->
                    EntityType.Builder.of(WeakenedBlaze::new, MobCategory.MONSTER)
                            .fireImmune()
                            .sized(0.6f, 1.8f)
                            .clientTrackingRange(8)
                            .build("weakened_blaze"));

    private ModEntities() {
    }

    /**
     * Living entity types need an attribute set registered for them; this one comes from
     * WeakenedBlaze.createAttributes.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(WEAKENED_BLAZE.get(), WeakenedBlaze.createAttributes().build());
    }

    /** Spawns on the ground at any light level, replacing existing placement rules. */
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // The heightmap finds the top surface while ignoring leaves, and REPLACE throws away any
        // placement rule registered earlier for this type.
        event.register(WEAKENED_BLAZE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Monster::checkAnyLightMonsterSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
