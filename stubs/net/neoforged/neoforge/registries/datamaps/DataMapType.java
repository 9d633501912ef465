// Stand-in for NeoForge 21.1's DataMapType: a named, codec-decoded value attached to registry entries (data/<ns>/data_maps/<registry>/<name>.json).
package net.neoforged.neoforge.registries.datamaps;

import java.util.Objects;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DataMapType<R, T> {
    private final ResourceKey<Registry<R>> registryKey;
    private final ResourceLocation id;
    private final Codec<T> codec;
    private final Codec<T> networkCodec;
    private final boolean mandatorySync;

    protected DataMapType(ResourceKey<Registry<R>> registryKey, ResourceLocation id, Codec<T> codec, Codec<T> networkCodec,
            boolean mandatorySync) {
        this.registryKey = Objects.requireNonNull(registryKey);
        this.id = Objects.requireNonNull(id);
        this.codec = Objects.requireNonNull(codec);
        this.networkCodec = networkCodec;
        this.mandatorySync = mandatorySync;
    }

    public static <T, R> Builder<T, R> builder(ResourceLocation id, ResourceKey<Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(registry, id, codec);
    }

    public ResourceKey<Registry<R>> registryKey() { return registryKey; }

    public ResourceLocation id() { return id; }

    public Codec<T> codec() { return codec; }

    /** Null when the map is not synced to clients. */
    public Codec<T> networkCodec() { return networkCodec; }

    public boolean mandatorySync() { return mandatorySync; }

    @Override
    public String toString() { return "DataMapType[" + registryKey.location() + " " + id + "]"; }

    public static class Builder<T, R> {
        private final ResourceKey<Registry<R>> registryKey;
        private final ResourceLocation id;
        private final Codec<T> codec;
        private Codec<T> networkCodec;
        private boolean mandatory;

        Builder(ResourceKey<Registry<R>> registryKey, ResourceLocation id, Codec<T> codec) {
            this.registryKey = registryKey;
            this.id = id;
            this.codec = codec;
        }

        public Builder<T, R> synced(Codec<T> networkCodec, boolean mandatory) {
            this.networkCodec = Objects.requireNonNull(networkCodec);
            this.mandatory = mandatory;
            return this;
        }

        public DataMapType<R, T> build() {
            return new DataMapType<>(registryKey, id, codec, networkCodec, mandatory);
        }
    }
}
