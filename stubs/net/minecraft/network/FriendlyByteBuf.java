// Stand-in for Minecraft 1.21.1's FriendlyByteBuf: a netty ByteBuf wrapper with Minecraft's var-ints, strings, ids, positions, NBT and collections.
package net.minecraft.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;

import javax.annotation.Nullable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntFunction;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int DEFAULT_NBT_QUOTA = 2097152;
    public static final short MAX_STRING_LENGTH = Short.MAX_VALUE;
    public static final int MAX_COMPONENT_STRING_LENGTH = 262144;

    /** The wrapped buffer (Minecraft's field name). */
    protected final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
        this.source = source;
    }

    // ---- var ints, enums, ids ------------------------------------------------------------------
    public static int getVarIntSize(int v) { return VarInt.getByteSize(v); }
    public static int getVarLongSize(long v) { return VarLong.getByteSize(v); }
    public FriendlyByteBuf writeVarInt(int v) { VarInt.write(source, v); return this; }
    public int readVarInt() { return VarInt.read(source); }
    public FriendlyByteBuf writeVarLong(long v) { VarLong.write(source, v); return this; }
    public long readVarLong() { return VarLong.read(source); }

    /** By ordinal, as a var-int. */
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    /**
     * A bad ordinal throws IllegalArgumentException here, while Minecraft indexes the constants
     * array directly and so throws ArrayIndexOutOfBoundsException.
     */
    public <T extends Enum<T>> T readEnum(Class<T> type) {
        int i = readVarInt();
        T[] values = type.getEnumConstants();
        if (i < 0 || i >= values.length) throw new IllegalArgumentException("Bad ordinal " + i + " for enum " + type.getSimpleName());
        return values[i];
    }
    /**
     * Writes one boolean byte per enum constant, in declaration order, while Minecraft packs the
     * same flags into a fixed bit set of ceil(n/8) bytes, so the two forms do not match on the
     * wire; a five-constant enum takes five bytes here and one in Minecraft.
     */
    public <E extends Enum<E>> void writeEnumSet(EnumSet<E> set, Class<E> type) {
        for (E e : type.getEnumConstants()) writeBoolean(set.contains(e));
    }
    public <E extends Enum<E>> EnumSet<E> readEnumSet(Class<E> type) {
        EnumSet<E> set = EnumSet.noneOf(type);
        for (E e : type.getEnumConstants()) if (readBoolean()) set.add(e);
        return set;
    }

    // ---- strings and ids -----------------------------------------------------------------------
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }
    /** Throws IllegalArgumentException if s is longer than maxLength characters. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) { Utf8String.write(source, s, maxLength); return this; }
    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }
    /** Throws IllegalArgumentException if the string is longer than maxLength characters. */
    public String readUtf(int maxLength) { return Utf8String.read(source, maxLength); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }
    public void writeResourceKey(ResourceKey<?> key) { writeResourceLocation(key.location()); }
    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) { return ResourceKey.create(registry, readResourceLocation()); }

    public FriendlyByteBuf writeUUID(UUID id) { writeUUID(source, id); return this; }
    public UUID readUUID() { return readUUID(source); }
    public static void writeUUID(ByteBuf buf, UUID id) { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); }
    public static UUID readUUID(ByteBuf buf) { return new UUID(buf.readLong(), buf.readLong()); }

    // ---- positions -----------------------------------------------------------------------------
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeBlockPos(source, pos); return this; }
    public BlockPos readBlockPos() { return readBlockPos(source); }
    public static void writeBlockPos(ByteBuf buf, BlockPos pos) { buf.writeLong(pos.asLong()); }
    public static BlockPos readBlockPos(ByteBuf buf) { return BlockPos.of(buf.readLong()); }

    // ---- arrays --------------------------------------------------------------------------------
    public FriendlyByteBuf writeByteArray(byte[] a) { writeVarInt(a.length); writeBytes(a); return this; }
    public byte[] readByteArray() { return readByteArray(readableBytes()); }
    public byte[] readByteArray(int max) {
        int n = readVarInt();
        if (n > max) throw new IllegalArgumentException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] a = new byte[n];
        readBytes(a);
        return a;
    }
    public FriendlyByteBuf writeVarIntArray(int[] a) { writeVarInt(a.length); for (int v : a) writeVarInt(v); return this; }
    public int[] readVarIntArray() {
        int n = readVarInt();
        if (n > readableBytes()) throw new IllegalArgumentException("VarIntArray with size " + n + " is bigger than allowed " + readableBytes());
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readVarInt();
        return a;
    }
    public FriendlyByteBuf writeLongArray(long[] a) { writeVarInt(a.length); for (long v : a) writeLong(v); return this; }
    public long[] readLongArray() {
        int n = readVarInt();
        if (n > readableBytes() / 8) throw new IllegalArgumentException("LongArray with size " + n + " is bigger than allowed");
        long[] a = new long[n];
        for (int i = 0; i < n; i++) a[i] = readLong();
        return a;
    }

    // ---- collections ---------------------------------------------------------------------------
    public <T> void writeCollection(Collection<T> values, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        for (T v : values) writer.encode(this, v);
    }
    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, StreamDecoder<? super FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        C c = factory.apply(n);
        for (int i = 0; i < n; i++) c.add(reader.decode(this));
        return c;
    }
    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> reader) { return readCollection(ArrayList::new, reader); }
    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keys, StreamEncoder<? super FriendlyByteBuf, V> values) {
        writeVarInt(map.size());
        map.forEach((k, v) -> { keys.encode(this, k); values.encode(this, v); });
    }
    public <K, V> Map<K, V> readMap(StreamDecoder<? super FriendlyByteBuf, K> keys, StreamDecoder<? super FriendlyByteBuf, V> values) {
        int n = readVarInt();
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i < n; i++) map.put(keys.decode(this), values.decode(this));
        return map;
    }
    public <T> void writeOptional(Optional<T> value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value.isPresent());
        value.ifPresent(v -> writer.encode(this, v));
    }
    public <T> Optional<T> readOptional(StreamDecoder<? super FriendlyByteBuf, T> reader) { return readBoolean() ? Optional.of(reader.decode(this)) : Optional.empty(); }
    public <T> void writeNullable(@Nullable T value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value != null);
        if (value != null) writer.encode(this, value);
    }
    @Nullable public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> reader) { return readBoolean() ? reader.decode(this) : null; }

    // ---- NBT and codecs ------------------------------------------------------------------------
    /** Type id and payload; null writes TAG_END. */
    public FriendlyByteBuf writeNbt(@Nullable Tag tag) { writeNbt(source, tag); return this; }
    @Nullable public CompoundTag readNbt() { return readNbt(source); }
    @Nullable public Tag readNbt(NbtAccounter accounter) { return readNbt(source, accounter); }

    /**
     * A write failure comes out as IllegalStateException here, while Minecraft throws netty's
     * EncoderException.
     */
    public static void writeNbt(ByteBuf buf, @Nullable Tag tag) {
        if (tag == null) tag = EndTag.INSTANCE;
        try (ByteBufOutputStream out = new ByteBufOutputStream(buf)) {
            out.writeByte(tag.getId());
            if (tag.getId() != Tag.TAG_END) tag.write(out);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write NBT", e);
        }
    }
    /**
     * A non-compound tag, or an IOException in the read below, throws IllegalArgumentException
     * here, while Minecraft throws netty's DecoderException for both.
     */
    @Nullable public static CompoundTag readNbt(ByteBuf buf) {
        Tag t = readNbt(buf, NbtAccounter.create(DEFAULT_NBT_QUOTA));
        if (t == null || t instanceof CompoundTag) return (CompoundTag) t;
        throw new IllegalArgumentException("Not a compound tag: " + t);
    }
    @Nullable public static Tag readNbt(ByteBuf buf, NbtAccounter accounter) {
        try (ByteBufInputStream in = new ByteBufInputStream(buf)) {
            byte id = in.readByte();
            if (id == Tag.TAG_END) return null;
            return NbtIo.readPayload(id, in, accounter, 0);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to read NBT", e);
        }
    }

    public <T> void writeJsonWithCodec(Codec<T> codec, T value) { writeJsonWithCodec(codec, value, MAX_STRING_LENGTH); }
    public <T> void writeJsonWithCodec(Codec<T> codec, T value, int maxLength) {
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow(m -> new IllegalArgumentException("Failed to encode: " + m + " " + value));
        writeUtf(json.toString(), maxLength);
    }
    public <T> T readJsonWithCodec(Codec<T> codec) {
        JsonElement json = JsonParser.parseString(readUtf());
        return codec.parse(JsonOps.INSTANCE, json).getOrThrow(m -> new IllegalArgumentException("Failed to decode json: " + m));
    }
    public <T> void writeWithCodec(DynamicOps<Tag> ops, Codec<T> codec, T value) {
        writeNbt(codec.encodeStart(ops, value).getOrThrow(m -> new IllegalArgumentException("Failed to encode: " + m + " " + value)));
    }
    public <T> T readWithCodec(DynamicOps<Tag> ops, Codec<T> codec, NbtAccounter accounter) {
        Tag tag = readNbt(accounter);
        return codec.parse(ops, tag == null ? EndTag.INSTANCE : tag).getOrThrow(m -> new IllegalArgumentException("Failed to decode: " + m + " " + tag));
    }
    public <T> T readWithCodecTrusted(DynamicOps<Tag> ops, Codec<T> codec) { return readWithCodec(ops, codec, NbtAccounter.unlimitedHeap()); }

    @Override public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    @Override public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    @Override public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    @Override public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    @Override public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    @Override public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    @Override public FriendlyByteBuf writeShort(int v) { source.writeShort(v); return this; }
}
