// Stand-in for Minecraft 1.21.1's Holder (with NeoForge's getData/getKey): a registry entry reference or a direct value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import javax.annotation.Nullable;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation id);

    boolean is(ResourceKey<T> key);

    boolean is(Predicate<ResourceKey<T>> predicate);

    boolean is(TagKey<T> tag);

    @Deprecated
    default boolean is(Holder<T> other) { return equals(other) || other.unwrapKey().map(this::is).orElse(false); }

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    Kind kind();

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]");
    }

    /** NeoForge: the key, or null for a direct holder. */
    @Nullable
    default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }

    /** NeoForge: this entry's value in a data map (kept by the entry's registry), or null if it has none. */
    @Nullable
    default <A> A getData(DataMapType<T, A> type) {
        ResourceKey<T> key = getKey();
        if (key == null) return null;
        return RegistryAccess.global().<T>registry(key.registryKey()).map(r -> r.getData(type, key)).orElse(null);
    }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public boolean is(ResourceLocation id) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(Predicate<ResourceKey<T>> predicate) { return false; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public Kind kind() { return Kind.DIRECT; }
        @Override public String toString() { return "Direct{" + value + "}"; }
    }

    /**
     * An entry of a registry. Intrusive references (Block, Item, ...) are made with the value and get their
     * key when registered; stand-alone ones are made with the key and get their value when registered.
     * Tags are bound by the registry's bindTags.
     */
    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        @Nullable private ResourceKey<T> key;
        @Nullable private T value;
        private Set<TagKey<T>> tags = Set.of();

        public Reference(Registry<T> owner, T value) {
            this.owner = owner;
            this.value = Objects.requireNonNull(value);
        }

        public Reference(Registry<T> owner, ResourceKey<T> key) {
            this.owner = owner;
            this.key = Objects.requireNonNull(key);
        }

        public static <T> Reference<T> createIntrusive(Registry<T> owner, T value) { return new Reference<>(owner, value); }

        public static <T> Reference<T> createStandAlone(Registry<T> owner, ResourceKey<T> key) { return new Reference<>(owner, key); }

        public Registry<T> owner() { return owner; }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner.key().location());
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner.key().location());
            return value;
        }

        @Override public boolean isBound() { return key != null && value != null; }
        @Override public boolean is(ResourceLocation id) { return key != null && key.location().equals(id); }
        @Override public boolean is(ResourceKey<T> k) { return key == k; }
        @Override public boolean is(Predicate<ResourceKey<T>> predicate) { return key != null && predicate.test(key); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        @Override public Kind kind() { return Kind.REFERENCE; }

        @Nullable
        @Override
        public <A> A getData(DataMapType<T, A> type) { return key == null ? null : owner.getData(type, key); }

        /** Host: called by the registry when the entry is registered. */
        public void bindKey(ResourceKey<T> k) {
            if (key != null && k != key) throw new IllegalStateException("Can't change holder key: existing=" + key + ", new=" + k);
            key = k;
        }

        /** Host: called by the registry when the entry is registered. */
        public void bindValue(T v) {
            if (value != null && v != value) throw new IllegalStateException("Can't change holder " + key + " value: existing=" + value + ", new=" + v);
            value = v;
        }

        /** Host: called by the registry's bindTags. */
        public void bindTags(Collection<TagKey<T>> newTags) { tags = Set.copyOf(newTags); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
