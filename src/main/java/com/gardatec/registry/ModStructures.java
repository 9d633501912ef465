/*
 * Registers the one structure type that lets DryLandStructure load from worldgen data.
 */
package com.gardatec.registry;

import com.gardatec.worldgen.DryLandStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's structure types. */
public final class ModStructures {
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "gardatec");

    /**
     * The outer lambda is the deferred supplier; the inner one implements StructureType, whose
     * single method hands back DryLandStructure.CODEC for decoding.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<DryLandStructure>> DRY_LAND =
            TYPES.register("dry_land", () -> () -> DryLandStructure.CODEC);

    private ModStructures() {}
}
