// Stand-in for Minecraft 1.21.1's DataComponentType: a registered kind of item/block-entity data with its codec and stream codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import javax.annotation.Nullable;

public interface DataComponentType<T> {
    Codec<DataComponentType<?>> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec());
    Codec<DataComponentType<?>> PERSISTENT_CODEC = CODEC.validate(t -> t.isTransient()
            ? com.mojang.serialization.DataResult.error(() -> "Encountered transient component " + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t))
            : com.mojang.serialization.DataResult.success(t));
    StreamCodec<RegistryFriendlyByteBuf, DataComponentType<?>> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DataComponentType<?> decode(RegistryFriendlyByteBuf buf) {
            return BuiltInRegistries.DATA_COMPONENT_TYPE.byIdOrThrow(buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, DataComponentType<?> type) {
            buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getIdOrThrow(type));
        }
    };

    /** Null for transient (not saved) components. */
    @Nullable Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    default boolean isTransient() { return codec() == null; }

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        @Nullable private Codec<T> codec;
        @Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * In this stub cacheEncoding() returns the builder and does nothing else. In Minecraft it
         * makes the built type wrap its codec in a shared encoding cache.
         */
        public Builder<T> cacheEncoding() { return this; }

        /**
         * With neither a codec nor a stream codec set, this stub still builds a type, and that
         * type's streamCodec() throws when it is used. Minecraft's build() fails at once because
         * the codec is missing.
         */
        public DataComponentType<T> build() {
            Codec<T> c = codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> sc = streamCodec;
            if (sc == null && c != null) sc = ByteBufCodecs.fromCodecWithRegistries(c);
            return new Simple<>(c, sc);
        }
    }

    final class Simple<T> implements DataComponentType<T> {
        @Nullable private final Codec<T> codec;
        @Nullable private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        Simple(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.codec = codec;
            this.streamCodec = streamCodec;
        }

        @Nullable @Override
        public Codec<T> codec() { return codec; }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
            if (streamCodec == null) throw new IllegalStateException(this + " is not network synchronized");
            return streamCodec;
        }

        @Override
        public String toString() {
            var key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
            return key != null ? key.toString() : "DataComponentType[unregistered]";
        }
    }
}
