// Stand-in for Minecraft 1.21.1's StringRepresentable: values with a serialized name (enum properties, enum codecs).
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import javax.annotation.Nullable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec for the enum by serialized name. */
    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return fromEnumWithMapping(values, s -> s);
    }

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnumWithMapping(Supplier<E[]> values, Function<String, String> keyMapper) {
        E[] all = values.get();
        Map<String, E> byName = new LinkedHashMap<>();
        for (E e : all) byName.put(keyMapper.apply(e.getSerializedName()), e);
        return new EnumCodec<>(all, byName::get);
    }

    static <T extends StringRepresentable> Codec<T> fromValues(Supplier<T[]> values) {
        T[] all = values.get();
        Map<String, T> byName = new LinkedHashMap<>();
        for (T t : all) byName.put(t.getSerializedName(), t);
        return Codec.STRING.comapFlatMap(
                s -> byName.containsKey(s) ? DataResult.success(byName.get(s)) : DataResult.error(() -> "Unknown element name: " + s),
                StringRepresentable::getSerializedName);
    }

    /** Encodes an enum as its serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final E[] values;
        private final Function<String, E> resolver;

        public EnumCodec(E[] values, Function<String, E> resolver) { this.values = values; this.resolver = resolver; }

        @Nullable public E byName(@Nullable String name) { return name == null ? null : resolver.apply(name); }
        public E byName(@Nullable String name, E fallback) { E e = byName(name); return e == null ? fallback : e; }
        public E byName(@Nullable String name, Supplier<? extends E> fallback) { E e = byName(name); return e == null ? fallback.get() : e; }

        /**
         * This stub always writes the plain serialized name and ignores prefix, while the game's
         * enum codec merges into prefix and writes the ordinal instead under ops that compress
         * maps.
         */
        @Override public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createString(input.getSerializedName()));
        }
        @Override public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(s -> {
                E e = byName(s);
                return e != null ? DataResult.success(Pair.of(e, ops.empty())) : DataResult.error(() -> "Unknown element name: " + s);
            });
        }
        @Override public String toString() { return "EnumCodec" + Arrays.toString(values); }
    }
}
