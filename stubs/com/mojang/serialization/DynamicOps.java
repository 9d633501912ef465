// Stand-in for DataFixerUpper's DynamicOps: how a codec reads and builds values of one format (JSON, NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    default T emptyMap() { return createMap(Stream.empty()); }
    default T emptyList() { return createList(Stream.empty()); }

    T createNumeric(Number n);
    default T createByte(byte v) { return createNumeric(v); }
    default T createShort(short v) { return createNumeric(v); }
    default T createInt(int v) { return createNumeric(v); }
    default T createLong(long v) { return createNumeric(v); }
    default T createFloat(float v) { return createNumeric(v); }
    default T createDouble(double v) { return createNumeric(v); }
    T createBoolean(boolean v);
    T createString(String v);
    T createList(Stream<T> values);
    /** Map keys are created with createString; formats here only have string keys. */
    T createMap(Stream<Pair<T, T>> entries);
    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }
    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createInt)); }
    default T createLongList(LongStream values) { return createList(values.mapToObj(this::createLong)); }
    default T createByteList(ByteBuffer values) {
        return createList(IntStream.range(0, values.capacity()).mapToObj(i -> createByte(values.get(i))));
    }

    DataResult<Number> getNumberValue(T input);
    default Number getNumberValue(T input, Number fallback) { return getNumberValue(input).result().orElse(fallback); }
    DataResult<String> getStringValue(T input);
    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }
    DataResult<Stream<T>> getStream(T input);
    default DataResult<Consumer<Consumer<T>>> getList(T input) { return getStream(input).map(s -> c -> s.forEach(c)); }
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
    default DataResult<MapLike<T>> getMap(T input) { return getMapValues(input).map(s -> MapLike.of(this, s.toList())); }
    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> list = s.toList();
            int[] out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.isError()) return DataResult.error(() -> "Not an int list: " + input);
                out[i] = n.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(out));
        });
    }
    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> list = s.toList();
            long[] out = new long[list.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.isError()) return DataResult.error(() -> "Not a long list: " + input);
                out[i] = n.getOrThrow().longValue();
            }
            return DataResult.success(LongStream.of(out));
        });
    }

    /** Adds key=value to a map (or to empty()), giving the new map. */
    default DataResult<T> mergeToMap(T map, T key, T value) {
        if (map != null && !map.equals(empty())) {
            DataResult<Stream<Pair<T, T>>> old = getMapValues(map);
            if (old.isError()) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
            return DataResult.success(createMap(Stream.concat(old.getOrThrow(), Stream.of(Pair.of(key, value)))));
        }
        return DataResult.success(createMap(Stream.of(Pair.of(key, value))));
    }
    /** Adds value to a list (or to empty()), giving the new list. */
    default DataResult<T> mergeToList(T list, T value) {
        if (list != null && !list.equals(empty())) {
            DataResult<Stream<T>> old = getStream(list);
            if (old.isError()) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
            return DataResult.success(createList(Stream.concat(old.getOrThrow(), Stream.of(value))));
        }
        return DataResult.success(createList(Stream.of(value)));
    }
    default T remove(T input, String key) {
        return getMapValues(input).result()
                .map(s -> createMap(s.filter(p -> !getStringValue(p.getFirst()).result().orElse("").equals(key))))
                .orElse(input);
    }
    /**
     * Gives the value or null here; the library's get returns a DataResult, which is an error when
     * the input is not a map or lacks the key.
     */
    default T get(T input, String key) { return getMap(input).result().map(m -> m.get(key)).orElse(null); }

    /** Rebuilds a value of this format in another format. */
    <U> U convertTo(DynamicOps<U> out, T input);

    default <U> U convertMap(DynamicOps<U> out, T input) {
        return out.createMap(getMapValues(input).result().orElseGet(Stream::empty)
                .map(p -> Pair.of(convertTo(out, p.getFirst()), convertTo(out, p.getSecond()))));
    }
    default <U> U convertList(DynamicOps<U> out, T input) {
        return out.createList(getStream(input).result().orElseGet(Stream::empty).map(e -> convertTo(out, e)));
    }
}
