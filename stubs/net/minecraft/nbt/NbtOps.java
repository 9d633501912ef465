// Stand-in for Minecraft 1.21.1's NbtOps: DynamicOps over NBT tags, so codecs can save to and load from CompoundTags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    /** Key used to wrap the elements of a list of mixed types into compounds. */
    private static final String WRAPPER = "";

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }
    /**
     * Keeps the boxed type, so an Integer gives an IntTag and a Float a FloatTag, while
     * Minecraft's NbtOps turns every number into a DoubleTag.
     */
    @Override public Tag createNumeric(Number n) {
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Short s) return ShortTag.valueOf(s);
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(n.doubleValue());
    }
    @Override public Tag createByte(byte v) { return ByteTag.valueOf(v); }
    @Override public Tag createShort(short v) { return ShortTag.valueOf(v); }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createFloat(float v) { return FloatTag.valueOf(v); }
    @Override public Tag createDouble(double v) { return DoubleTag.valueOf(v); }
    @Override public Tag createBoolean(boolean v) { return ByteTag.valueOf(v); }
    @Override public Tag createString(String v) { return StringTag.valueOf(v); }
    @Override public Tag createIntList(IntStream v) { return new IntArrayTag(v.toArray()); }
    @Override public Tag createLongList(LongStream v) { return new LongArrayTag(v.toArray()); }
    @Override public Tag createByteList(ByteBuffer v) {
        byte[] b = new byte[v.capacity()];
        for (int i = 0; i < b.length; i++) b[i] = v.get(i);
        return new ByteArrayTag(b);
    }

    /** Bytes, ints and longs become arrays; a single element type a ListTag; mixed types are wrapped in compounds. */
    @Override public Tag createList(Stream<Tag> values) {
        List<Tag> list = values.toList();
        if (list.isEmpty()) return new ListTag();
        byte type = list.get(0).getId();
        boolean same = list.stream().allMatch(t -> t.getId() == type);
        if (same && type == Tag.TAG_BYTE) { byte[] a = new byte[list.size()]; for (int i = 0; i < a.length; i++) a[i] = ((ByteTag) list.get(i)).getAsByte(); return new ByteArrayTag(a); }
        if (same && type == Tag.TAG_INT) return new IntArrayTag(list.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        if (same && type == Tag.TAG_LONG) return new LongArrayTag(list.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        if (same) return new ListTag(new ArrayList<>(list), type);
        List<Tag> wrapped = new ArrayList<>(list.size());
        for (Tag t : list) {
            if (t instanceof CompoundTag c && !(c.size() == 1 && c.contains(WRAPPER))) wrapped.add(t);
            else { CompoundTag c = new CompoundTag(); c.put(WRAPPER, t); wrapped.add(c); }
        }
        return new ListTag(wrapped, Tag.TAG_COMPOUND);
    }

    @Override public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach(p -> {
            if (p.getSecond().getId() != Tag.TAG_END) c.put(p.getFirst().getAsString(), p.getSecond());
        });
        return c;
    }

    @Override public DataResult<Number> getNumberValue(Tag in) {
        return in instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + in);
    }
    @Override public DataResult<String> getStringValue(Tag in) {
        return in instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + in);
    }
    @Override public DataResult<Stream<Tag>> getStream(Tag in) {
        if (in instanceof ListTag l) {
            if (l.getElementType() == Tag.TAG_COMPOUND)
                return DataResult.success(l.stream().map(t -> t instanceof CompoundTag c && c.size() == 1 && c.contains(WRAPPER) ? c.get(WRAPPER) : t));
            return DataResult.success(l.stream());
        }
        if (in instanceof CollectionTag<?> c) return DataResult.success(c.stream().map(t -> (Tag) t));
        return DataResult.error(() -> "Not a list: " + in);
    }
    @Override public DataResult<IntStream> getIntStream(Tag in) {
        if (in instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsIntArray()));
        return DynamicOps.super.getIntStream(in);
    }
    @Override public DataResult<LongStream> getLongStream(Tag in) {
        if (in instanceof LongArrayTag a) return DataResult.success(LongStream.of(a.getAsLongArray()));
        return DynamicOps.super.getLongStream(in);
    }
    @Override public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag in) {
        if (in instanceof CompoundTag c)
            return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))));
        return DataResult.error(() -> "Not a map: " + in);
    }
    @Override public Tag remove(Tag in, String key) {
        if (in instanceof CompoundTag c) { CompoundTag copy = c.copy(); copy.remove(key); return copy; }
        return in;
    }

    @Override public <U> U convertTo(DynamicOps<U> out, Tag in) {
        if (out instanceof NbtOps) {
            @SuppressWarnings("unchecked") U same = (U) in;
            return same;
        }
        return switch (in.getId()) {
            case Tag.TAG_END -> out.empty();
            case Tag.TAG_BYTE -> out.createByte(((NumericTag) in).getAsByte());
            case Tag.TAG_SHORT -> out.createShort(((NumericTag) in).getAsShort());
            case Tag.TAG_INT -> out.createInt(((NumericTag) in).getAsInt());
            case Tag.TAG_LONG -> out.createLong(((NumericTag) in).getAsLong());
            case Tag.TAG_FLOAT -> out.createFloat(((NumericTag) in).getAsFloat());
            case Tag.TAG_DOUBLE -> out.createDouble(((NumericTag) in).getAsDouble());
            case Tag.TAG_STRING -> out.createString(in.getAsString());
            case Tag.TAG_COMPOUND -> convertMap(out, in);
            case Tag.TAG_INT_ARRAY -> out.createIntList(IntStream.of(((IntArrayTag) in).getAsIntArray()));
            case Tag.TAG_LONG_ARRAY -> out.createLongList(LongStream.of(((LongArrayTag) in).getAsLongArray()));
            case Tag.TAG_BYTE_ARRAY -> out.createByteList(ByteBuffer.wrap(((ByteArrayTag) in).getAsByteArray()));
            // Any id not matched above is converted as a list, while Minecraft's NbtOps handles
            // the list id alone here and throws IllegalStateException for an unknown id.
            default -> convertList(out, in);
        };
    }

    @Override public String toString() { return "NBT"; }
}
