// Stand-in for NeoForge 21.1's DeferredHolder: a registry entry named up front, bound to its value once the registry is filled.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = Objects.requireNonNull(key);
    }

    /** The registry this holder's key points into, or null before it exists. */
    @SuppressWarnings("unchecked")
    private Registry<R> registry() {
        return (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
    }

    /** Called by DeferredRegister when the entry is registered; the value is then final. */
    void bind(T value) { this.value = value; }

    @SuppressWarnings("unchecked")
    private T resolve() {
        if (value == null) {
            Registry<R> reg = registry();
            if (reg != null && reg.containsKey(key.location())) value = (T) reg.get(key.location());
        }
        return value;
    }

    @Override
    public T get() { return value(); }

    @Override
    public T value() {
        T v = resolve();
        // An entry that is not yet bound gives a NullPointerException here, as in NeoForge. But
        // when the registry itself is absent, this stub also gives a NullPointerException, unlike
        // NeoForge, which throws IllegalStateException ("Registry not present").
        if (v == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return v;
    }

    /** The registry's own holder for this entry. */
    public Holder<R> getDelegate() {
        Registry<R> reg = registry();
        if (reg == null) throw new IllegalStateException("Registry not present: " + key.registry());
        return reg.getHolderOrThrow(key);
    }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    public boolean isBound() { return resolve() != null; }

    public boolean is(ResourceLocation id) { return id.equals(key.location()); }

    public boolean is(ResourceKey<R> otherKey) { return otherKey.equals(key); }

    public boolean is(Predicate<ResourceKey<R>> predicate) { return predicate.test(key); }

    public boolean is(TagKey<R> tag) { return isBound() && getDelegate().is(tag); }

    @SuppressWarnings("deprecation")
    public boolean is(Holder<R> holder) { return holder.is(key); }

    public Stream<TagKey<R>> tags() { return isBound() ? getDelegate().tags() : Stream.empty(); }

    public Either<ResourceKey<R>, R> unwrap() { return Either.left(key); }

    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    public Holder.Kind kind() { return Holder.Kind.REFERENCE; }

    /** NeoForge data map value of this entry (null when it has none). */
    @Override
    public <A> A getData(net.neoforged.neoforge.registries.datamaps.DataMapType<R, A> type) {
        return isBound() ? getDelegate().getData(type) : null;
    }

    public String getRegisteredName() { return key.location().toString(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
