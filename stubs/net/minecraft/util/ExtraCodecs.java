// Stand-in for Minecraft 1.21.1's ExtraCodecs: extra codecs for checked numbers, strings, JSON and joml vectors.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.JsonOps;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    public static final Codec<Integer> NON_NEGATIVE_INT = intRangeWithMessage(0, Integer.MAX_VALUE, v -> "Value must be non-negative: " + v);
    public static final Codec<Integer> POSITIVE_INT = intRangeWithMessage(1, Integer.MAX_VALUE, v -> "Value must be positive: " + v);
    public static final Codec<Float> POSITIVE_FLOAT = Codec.FLOAT.validate(v -> v > 0 ? DataResult.success(v) : DataResult.error(() -> "Value must be positive: " + v));
    public static final Codec<String> NON_EMPTY_STRING = Codec.STRING.validate(s -> s.isEmpty() ? DataResult.error(() -> "Expected non-empty string") : DataResult.success(s));
    /**
     * Passes strings through unchanged; the real codec unescapes Java-style escapes on decode and
     * escapes them on encode.
     */
    public static final Codec<String> ESCAPED_STRING = Codec.STRING;
    /** Any JSON value, passed through (converted for non-JSON formats). */
    public static final Codec<JsonElement> JSON = Codec.of(
            new Encoder<>() {
                public <T> DataResult<T> encode(JsonElement in, DynamicOps<T> ops, T prefix) { return DataResult.success(JsonOps.INSTANCE.convertTo(ops, in)); }
            },
            new Decoder<>() {
                public <T> DataResult<Pair<JsonElement, T>> decode(DynamicOps<T> ops, T in) {
                    return DataResult.success(Pair.of(ops.convertTo(JsonOps.INSTANCE, in), ops.empty()));
                }
            }, "JSON");
    public static final Codec<Vector3f> VECTOR3F = Codec.FLOAT.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new Vector3f(l.get(0), l.get(1), l.get(2))) : DataResult.error(() -> "Expected 3 floats: " + l),
            v -> List.of(v.x(), v.y(), v.z()));
    public static final Codec<Quaternionf> QUATERNIONF = Codec.FLOAT.listOf().comapFlatMap(
            l -> l.size() == 4 ? DataResult.success(new Quaternionf(l.get(0), l.get(1), l.get(2), l.get(3))) : DataResult.error(() -> "Expected 4 floats: " + l),
            q -> List.of(q.x(), q.y(), q.z(), q.w()));
    public static final Codec<Integer> RGB_COLOR_WITH_ALPHA = Codec.INT;

    public static Codec<Integer> intRange(int min, int max) {
        return intRangeWithMessage(min, max, v -> "Value must be within range [" + min + ";" + max + "]: " + v);
    }

    private static Codec<Integer> intRangeWithMessage(int min, int max, Function<Integer, String> message) {
        return Codec.INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> message.apply(v)));
    }

    /** Optional.empty() as an empty map, anything else by codec. */
    public static <A> Codec<Optional<A>> optionalEmptyMap(Codec<A> codec) {
        return new Codec<>() {
            public <T> DataResult<Pair<Optional<A>, T>> decode(DynamicOps<T> ops, T in) {
                boolean emptyMap = ops.getMapValues(in).result().map(s -> s.findAny().isEmpty()).orElse(false);
                if (emptyMap) return DataResult.success(Pair.of(Optional.empty(), in));
                return codec.decode(ops, in).map(p -> p.mapFirst(Optional::of));
            }
            public <T> DataResult<T> encode(Optional<A> value, DynamicOps<T> ops, T prefix) {
                return value.isEmpty() ? DataResult.success(ops.emptyMap()) : codec.encode(value.get(), ops, prefix);
            }
        };
    }

    public static <T> Codec<List<T>> nonEmptyList(Codec<List<T>> codec) {
        return codec.validate(l -> l.isEmpty() ? DataResult.error(() -> "List must have contents") : DataResult.success(l));
    }

    public static <T> Codec<T> converter(DynamicOps<T> ops) {
        return Codec.of(
                new Encoder<>() {
                    public <U> DataResult<U> encode(T in, DynamicOps<U> out, U prefix) { return DataResult.success(ops.convertTo(out, in)); }
                },
                new Decoder<>() {
                    public <U> DataResult<Pair<T, U>> decode(DynamicOps<U> in, U value) {
                        return DataResult.success(Pair.of(in.convertTo(ops, value), in.empty()));
                    }
                }, "converter[" + ops + "]");
    }
}
