// Stand-in for Minecraft 1.21.1's DefaultedMappedRegistry: MappedRegistry whose lookups fall back to the default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import javax.annotation.Nullable;
import java.util.Optional;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getDefaultKey() { return defaultKey; }

    /**
     * Looked up on every call; the game caches the default entry when it is registered.
     */
    @Nullable
    private T defaultValue() { return super.get(defaultKey); }

    @Nullable @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public int getId(@Nullable T value) {
        int id = super.getId(value);
        return id == DEFAULT ? super.getId(defaultValue()) : id;
    }

    @Override
    public T byId(int id) {
        T value = super.byId(id);
        return value != null ? value : defaultValue();
    }

    @Override
    public T get(@Nullable ResourceLocation id) {
        T value = super.get(id);
        return value != null ? value : defaultValue();
    }

    @Override
    public T get(@Nullable ResourceKey<T> key) {
        T value = super.get(key);
        return value != null ? value : defaultValue();
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) { return Optional.ofNullable(super.get(id)); }

    @Override
    public Optional<T> getOptional(@Nullable ResourceKey<T> key) { return Optional.ofNullable(super.get(key)); }
}
