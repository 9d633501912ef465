// Stand-in for NeoForge 21.1's GameData: posts RegisterEvent once per registry, in the loader's order, on a mod bus.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public final class GameData {
    /** Registries filled first, in this order; the rest follow in the order they were created. */
    private static final List<String> FIRST = List.of(
            "minecraft:data_component_type", "minecraft:sound_event", "neoforge:fluid_type", "minecraft:fluid",
            "minecraft:block", "minecraft:entity_type", "minecraft:item", "minecraft:block_entity_type",
            "minecraft:menu", "minecraft:recipe_type", "minecraft:recipe_serializer", "minecraft:attribute",
            "minecraft:worldgen/structure_type", "minecraft:creative_mode_tab");

    /** The registry ids in registration order (NeoForge's own registries included). */
    public static List<ResourceLocation> registrationOrder() {
        NeoForgeRegistries.FLUID_TYPES.key(); // makes sure NeoForge's registries exist
        Set<ResourceLocation> known = BuiltInRegistries.REGISTRY.keySet();
        Set<ResourceLocation> ordered = new LinkedHashSet<>();
        for (String id : FIRST) {
            ResourceLocation rl = ResourceLocation.parse(id);
            if (known.contains(rl)) ordered.add(rl);
        }
        for (Registry<?> r : BuiltInRegistries.REGISTRY) ordered.add(r.key().location());
        return new ArrayList<>(ordered);
    }

    /** Posts one RegisterEvent per registry on the bus; DeferredRegisters fill their entries as their registry comes. */
    public static void postRegisterEvents(IEventBus modBus) {
        for (ResourceLocation id : registrationOrder()) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(id);
            modBus.post(new RegisterEvent(ResourceKey.createRegistryKey(id), registry));
        }
    }

    private GameData() {}
}
