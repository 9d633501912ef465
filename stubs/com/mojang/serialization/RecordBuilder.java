// Stand-in for DataFixerUpper's RecordBuilder: collects the fields a MapCodec encodes, then builds the map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) { this.ops = ops; }

    public DynamicOps<T> ops() { return ops; }
    public RecordBuilder<T> add(String key, T value) { fields.put(key, value); return this; }
    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial(errors::add).ifPresent(v -> fields.put(key, v));
        return this;
    }
    /**
     * A key that does not read as a string throws IllegalStateException here, while the library's
     * builder accepts any key.
     */
    public RecordBuilder<T> add(T key, T value) { return add(ops.getStringValue(key).getOrThrow(), value); }
    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) { result.error().ifPresent(e -> errors.add(e.message())); return this; }

    /** The fields as a map value, merged after the entries of prefix (if prefix is a map). */
    public DataResult<T> build(T prefix) {
        Stream<Pair<T, T>> own = fields.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()));
        T result;
        if (prefix == null || prefix.equals(ops.empty())) result = ops.createMap(own);
        else {
            DataResult<Stream<Pair<T, T>>> old = ops.getMapValues(prefix);
            if (old.isError()) return DataResult.error(() -> "Cannot add fields to a non-map: " + prefix, prefix);
            result = ops.createMap(Stream.concat(old.getOrThrow().filter(p -> !fields.containsKey(ops.getStringValue(p.getFirst()).result().orElse(null))), own));
        }
        if (errors.isEmpty()) return DataResult.success(result);
        String msg = String.join("; ", errors);
        return DataResult.error(() -> msg, result);
    }
}
