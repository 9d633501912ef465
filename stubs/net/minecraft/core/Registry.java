// Stand-in for Minecraft 1.21.1's Registry (with NeoForge's data-map lookups): ids, keys, holders, tags and data maps of one kind of thing.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import javax.annotation.Nullable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface Registry<T> extends IdMap<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    ResourceKey<? extends Registry<T>> key();

    @Nullable ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    @Nullable T get(@Nullable ResourceKey<T> key);

    @Nullable T get(@Nullable ResourceLocation id);

    default Optional<T> getOptional(@Nullable ResourceLocation id) { return Optional.ofNullable(get(id)); }

    default Optional<T> getOptional(@Nullable ResourceKey<T> key) { return Optional.ofNullable(get(key)); }

    default T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    Set<ResourceLocation> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    boolean containsKey(ResourceLocation id);

    boolean containsKey(ResourceKey<T> key);

    /** NeoForge. */
    default boolean containsValue(T value) { return getResourceKey(value).isPresent(); }

    default Stream<T> stream() { return java.util.stream.StreamSupport.stream(spliterator(), false); }

    Stream<Holder.Reference<T>> holders();

    Optional<Holder.Reference<T>> getHolder(int id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    default Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return getHolder(ResourceKey.create(key(), id));
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    /** The registered holder of the value, or a direct holder if it is not registered. */
    Holder<T> wrapAsHolder(T value);

    /** Made by Block, Item, Fluid, EntityType... in their constructors; bound to its key on registration. */
    Holder.Reference<T> createIntrusiveHolder(T value);

    // --- tags ---

    /** Present only if the tag was bound (found in data). */
    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    HolderSet.Named<T> getOrCreateTag(TagKey<T> tag);

    default Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return getTag(tag).<Iterable<Holder<T>>>map(s -> s).orElse(List.of());
    }

    Stream<TagKey<T>> getTagNames();

    Stream<HolderSet.Named<T>> getTags();

    /** Host (data loader): replaces all tags of this registry and each holder's tag set. */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    default void resetTags() { bindTags(Map.of()); }

    // --- data maps (NeoForge) ---

    @Nullable <A> A getData(DataMapType<T, A> type, ResourceKey<T> key);

    <A> Map<ResourceKey<T>, A> getDataMap(DataMapType<T, A> type);

    /** Host (data loader): replaces the contents of one data map of this registry. */
    <A> void bindDataMap(DataMapType<T, A> type, Map<ResourceKey<T>, A> values);

    // --- registration (host; vanilla does this through WritableRegistry) ---

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    // --- codecs and lookups ---

    default Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(
                id -> {
                    T value = get(id);
                    return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown registry key in " + key() + ": " + id);
                },
                value -> {
                    ResourceLocation id = getKey(value);
                    if (id == null) throw new IllegalStateException("Unregistered value in " + key() + ": " + value);
                    return id;
                });
    }

    default Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(
                id -> getHolder(id).<DataResult<Holder<T>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                holder -> holder.unwrapKey().map(ResourceKey::location)
                        .orElseThrow(() -> new IllegalStateException("Unregistered holder in " + key() + ": " + holder)));
    }

    HolderLookup.RegistryLookup<T> asLookup();

    // --- static registration helpers ---

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.register(key, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
