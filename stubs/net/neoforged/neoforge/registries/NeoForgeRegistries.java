// Stand-in for NeoForge 21.1's NeoForgeRegistries: NeoForge's own registries (fluid types), listed in BuiltInRegistries.REGISTRY.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

public final class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = RegistryBuilder.create(Keys.FLUID_TYPES);

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("fluid_type");

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name));
        }

        private Keys() {}
    }

    /** Makes a new registry and lists it in BuiltInRegistries.REGISTRY. */
    static final class RegistryBuilder {
        @SuppressWarnings({"unchecked", "rawtypes"})
        static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
            Registry<T> registry = new MappedRegistry<>(key);
            // Lists the new registry in BuiltInRegistries.REGISTRY as soon as this class loads,
            // whereas NeoForge adds its registries through NewRegistryEvent.
            Registry.register((Registry) net.minecraft.core.registries.BuiltInRegistries.REGISTRY, key.location(), registry);
            return registry;
        }
    }

    private NeoForgeRegistries() {}
}
