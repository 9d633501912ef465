// Stand-in for Minecraft 1.21.1's ByteBufCodecs: the basic stream codecs (numbers, strings, NBT, codec bridges, collections, registry ids).
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.ResourceKey;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT = StreamCodec.of(ByteBuf::writeShort, ByteBuf::readUnsignedShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = byteArray(Integer.MAX_VALUE);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(Short.MAX_VALUE);
    StreamCodec<ByteBuf, Tag> TAG = tagCodec(() -> NbtAccounter.create(FriendlyByteBuf.DEFAULT_NBT_QUOTA));
    StreamCodec<ByteBuf, Tag> TRUSTED_TAG = tagCodec(NbtAccounter::unlimitedHeap);
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = compoundTagCodec(() -> NbtAccounter.create(FriendlyByteBuf.DEFAULT_NBT_QUOTA));
    StreamCodec<ByteBuf, CompoundTag> TRUSTED_COMPOUND_TAG = compoundTagCodec(NbtAccounter::unlimitedHeap);
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of(
            (b, v) -> FriendlyByteBuf.writeNbt(b, v.orElse(null)),
            b -> Optional.ofNullable(FriendlyByteBuf.readNbt(b)));
    StreamCodec<ByteBuf, Vector3f> VECTOR3F = StreamCodec.of(
            (b, v) -> { b.writeFloat(v.x()); b.writeFloat(v.y()); b.writeFloat(v.z()); },
            b -> new Vector3f(b.readFloat(), b.readFloat(), b.readFloat()));
    StreamCodec<ByteBuf, Quaternionf> QUATERNIONF = StreamCodec.of(
            (b, v) -> { b.writeFloat(v.x()); b.writeFloat(v.y()); b.writeFloat(v.z()); b.writeFloat(v.w()); },
            b -> new Quaternionf(b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat()));

    static StreamCodec<ByteBuf, byte[]> byteArray(int max) {
        return StreamCodec.of((b, v) -> {
            // Both directions throw IllegalArgumentException here. Minecraft's byteArray throws
            // IllegalStateException when writing and the DecoderException of
            // FriendlyByteBuf.readByteArray when reading, and it does not compare the size with
            // the readable bytes.
            if (v.length > max) throw new IllegalArgumentException("ByteArray with size " + v.length + " is bigger than allowed " + max);
            VarInt.write(b, v.length);
            b.writeBytes(v);
        }, b -> {
            int n = VarInt.read(b);
            if (n > max || n > b.readableBytes()) throw new IllegalArgumentException("ByteArray with size " + n + " is bigger than allowed " + max);
            byte[] a = new byte[n];
            b.readBytes(a);
            return a;
        });
    }

    /** Throws IllegalArgumentException on strings longer than maxLength characters, both ways. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, v) -> Utf8String.write(b, v, maxLength), b -> Utf8String.read(b, maxLength));
    }

    static StreamCodec<ByteBuf, Tag> tagCodec(Supplier<NbtAccounter> accounter) {
        return StreamCodec.of(FriendlyByteBuf::writeNbt, b -> {
            Tag t = FriendlyByteBuf.readNbt(b, accounter.get());
            // A missing tag decodes to EndTag.INSTANCE and an EndTag is written as is, so
            // compoundTagCodec then fails with "Not a compound tag". Minecraft's tagCodec rejects
            // both cases, with a DecoderException or an EncoderException.
            return t == null ? EndTag.INSTANCE : t;
        });
    }

    static StreamCodec<ByteBuf, CompoundTag> compoundTagCodec(Supplier<NbtAccounter> accounter) {
        return tagCodec(accounter).map(t -> {
            if (t instanceof CompoundTag c) return c;
            throw new IllegalArgumentException("Not a compound tag: " + t);
        }, c -> c);
    }

    /** Sends the value as the NBT its codec encodes. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) { return fromCodec(codec, () -> NbtAccounter.create(FriendlyByteBuf.DEFAULT_NBT_QUOTA)); }
    static <T> StreamCodec<ByteBuf, T> fromCodecTrusted(Codec<T> codec) { return fromCodec(codec, NbtAccounter::unlimitedHeap); }
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec, Supplier<NbtAccounter> accounter) {
        StreamCodec<ByteBuf, Tag> tag = tagCodec(accounter);
        // Codec errors come out as IllegalArgumentException here and in fromCodecWithRegistries,
        // where Minecraft throws DecoderException when decoding and EncoderException when
        // encoding.
        return StreamCodec.of(
                (b, v) -> tag.encode(b, codec.encodeStart(NbtOps.INSTANCE, v).getOrThrow(m -> new IllegalArgumentException("Failed to encode: " + m + " " + v))),
                b -> codec.parse(NbtOps.INSTANCE, tag.decode(b)).getOrThrow(m -> new IllegalArgumentException("Failed to decode: " + m)));
    }

    /** Like fromCodec, with the buffer's registries as serialization context. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return fromCodecWithRegistries(codec, () -> NbtAccounter.create(FriendlyByteBuf.DEFAULT_NBT_QUOTA));
    }
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistriesTrusted(Codec<T> codec) {
        return fromCodecWithRegistries(codec, NbtAccounter::unlimitedHeap);
    }
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec, Supplier<NbtAccounter> accounter) {
        StreamCodec<ByteBuf, Tag> tag = tagCodec(accounter);
        return StreamCodec.of((b, v) -> {
            DynamicOps<Tag> ops = b.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            tag.encode(b, codec.encodeStart(ops, v).getOrThrow(m -> new IllegalArgumentException("Failed to encode: " + m + " " + v)));
        }, b -> {
            DynamicOps<Tag> ops = b.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            return codec.parse(ops, tag.decode(b)).getOrThrow(m -> new IllegalArgumentException("Failed to decode: " + m));
        });
    }

    /** A presence flag, then the value. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, v) -> {
            b.writeBoolean(v.isPresent());
            v.ifPresent(x -> codec.encode(b, x));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    static int readCount(ByteBuf buf, int max) {
        int n = VarInt.read(buf);
        // Minecraft throws DecoderException here and EncoderException in writeCount, and it does
        // not reject a negative count, which this stub does.
        if (n < 0 || n > max) throw new IllegalArgumentException(n + " elements exceeded max size of: " + max);
        return n;
    }
    static void writeCount(ByteBuf buf, int n, int max) {
        if (n > max) throw new IllegalArgumentException(n + " elements exceeded max size of: " + max);
        VarInt.write(buf, n);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return collection(factory, element, Integer.MAX_VALUE);
    }
    /** A var-int count (at most max), then the elements. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element, int max) {
        return StreamCodec.of((b, c) -> {
            writeCount(b, c.size(), max);
            for (V v : c) element.encode(b, v);
        }, b -> {
            int n = readCount(b, max);
            C c = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < n; i++) c.add(element.decode(b));
            return c;
        });
    }
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return element -> collection(factory, element);
    }
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> collection(ArrayList::new, element);
    }
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return element -> collection(ArrayList::new, element, max);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return map(factory, keys, values, Integer.MAX_VALUE);
    }
    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values, int max) {
        return StreamCodec.of((b, m) -> {
            writeCount(b, m.size(), max);
            m.forEach((k, v) -> { keys.encode(b, k); values.encode(b, v); });
        }, b -> {
            int n = readCount(b, max);
            M m = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < n; i++) { K k = keys.decode(b); m.put(k, values.decode(b)); }
            return m;
        });
    }

    static <B extends ByteBuf, L, R> StreamCodec<B, Either<L, R>> either(StreamCodec<? super B, L> left, StreamCodec<? super B, R> right) {
        return StreamCodec.of((b, e) -> e.ifLeft(l -> { b.writeBoolean(true); left.encode(b, l); })
                        .ifRight(r -> { b.writeBoolean(false); right.encode(b, r); }),
                b -> b.readBoolean() ? Either.left(left.decode(b)) : Either.right(right.decode(b)));
    }

    /** By var-int id. */
    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((b, v) -> VarInt.write(b, toId.applyAsInt(v)), b -> byId.apply(VarInt.read(b)));
    }
    static <T> StreamCodec<ByteBuf, T> idMapper(IdMap<T> ids) { return idMapper(ids::byIdOrThrow, ids::getIdOrThrow); }

    /** A registry entry by its var-int id in the buffer's registry access. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((b, v) -> VarInt.write(b, registryOf(b, key).getIdOrThrow(v)),
                b -> registryOf(b, key).byIdOrThrow(VarInt.read(b)));
    }
    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((b, h) -> VarInt.write(b, registryOf(b, key).getIdOrThrow(h.value())),
                b -> {
                    int id = VarInt.read(b);
                    return registryOf(b, key).getHolder(id).orElseThrow(() -> new IllegalArgumentException("No registry entry with id " + id + " in " + key));
                });
    }
    private static <T> Registry<T> registryOf(RegistryFriendlyByteBuf buf, ResourceKey<? extends Registry<T>> key) {
        return buf.registryAccess().registryOrThrow(key);
    }
}
