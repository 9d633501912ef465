// Stand-in for Minecraft 1.21.1's RegistryAccess: reaches registries by key (the global ones plus the data-driven ones).
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<Registry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(Registry::key); }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    default Frozen freeze() {
        RegistryAccess self = this;
        return new Frozen() {
            @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return self.registry(key); }
            @Override public Stream<Registry<?>> registries() { return self.registries(); }
        };
    }

    interface Frozen extends RegistryAccess {
        @Override default Frozen freeze() { return this; }
    }

    Frozen EMPTY = new Frozen() {
        @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return Optional.empty(); }
        @Override public Stream<Registry<?>> registries() { return Stream.empty(); }
    };

    /**
     * The stand-in's view: registries listed in the given registry of registries (use BuiltInRegistries.REGISTRY),
     * then the data-driven ones (damage types ...), which are created empty on first request and filled by the
     * host's data loader with Registry.register.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> builtIn = registries.get((ResourceLocation) key.location());
                if (builtIn != null) return Optional.of((Registry<E>) builtIn);
                return Optional.of((Registry<E>) DataRegistries.get((ResourceKey) key));
            }

            @Override
            public Stream<Registry<?>> registries() {
                return Stream.concat(registries.stream(), DataRegistries.ALL.values().stream());
            }
        };
    }

    /** Host: the data-driven registries (filled from data files), shared by every RegistryAccess view. */
    final class DataRegistries {
        static final Map<ResourceLocation, Registry<?>> ALL = new ConcurrentHashMap<>();

        private DataRegistries() {}

        @SuppressWarnings("unchecked")
        public static <T> Registry<T> get(ResourceKey<? extends Registry<T>> key) {
            return (Registry<T>) ALL.computeIfAbsent(key.location(), k -> new MappedRegistry<>(key));
        }
    }

    /** Convenience for the stand-in: the view over BuiltInRegistries.REGISTRY and the data registries. */
    static Frozen global() { return fromRegistryOfRegistries(BuiltInRegistries.REGISTRY); }
}
