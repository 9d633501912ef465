// Stand-in for Minecraft 1.21.1's HolderLookup: lists and finds a registry's entries and tags; Provider reaches all registries.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Optional;
import java.util.stream.Stream;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    default Stream<ResourceKey<T>> listElementIds() { return listElements().map(Holder.Reference::key); }

    Stream<HolderSet.Named<T>> listTags();

    default Stream<TagKey<T>> listTagIds() { return listTags().map(HolderSet.Named::key); }

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    /**
     * Reaches every registry. In the stand-in all registries are global, so a provider is a light view of
     * BuiltInRegistries.REGISTRY plus the data-driven registries (see RegistryAccess).
     */
    interface Provider {
        Stream<ResourceKey<? extends Registry<?>>> listRegistries();

        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Registry " + registryKey.location() + " not found"));
        }

        default HolderGetter.Provider asGetterLookup() {
            Provider self = this;
            return new HolderGetter.Provider() {
                @Override
                public <T> Optional<HolderGetter<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    return self.<T>lookup(key).map(l -> l);
                }
            };
        }

        /** Registries are global here, so the ops need no registry context. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) { return ops; }

        static Provider create(Stream<RegistryLookup<?>> lookups) {
            java.util.Map<ResourceKey<? extends Registry<?>>, RegistryLookup<?>> map = new java.util.LinkedHashMap<>();
            lookups.forEach(l -> map.put(l.key(), l));
            return new Provider() {
                @Override
                public Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return map.keySet().stream(); }

                @Override
                @SuppressWarnings("unchecked")
                public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    return Optional.ofNullable((RegistryLookup<T>) map.get(key));
                }
            };
        }
    }
}
