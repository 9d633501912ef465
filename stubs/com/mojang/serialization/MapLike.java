// Stand-in for DataFixerUpper's MapLike: read access to the entries of a map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {
    T get(String key);
    T get(T key);
    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> of(DynamicOps<T> ops, List<Pair<T, T>> entries) {
        Map<String, T> byName = new LinkedHashMap<>();
        for (Pair<T, T> p : entries) ops.getStringValue(p.getFirst()).result().ifPresent(k -> byName.put(k, p.getSecond()));
        return new MapLike<>() {
            @Override public T get(String key) { return byName.get(key); }
            // Keys that do not read as strings are never found here; the library's map lookup
            // accepts any key.
            @Override public T get(T key) { return ops.getStringValue(key).result().map(byName::get).orElse(null); }
            @Override public Stream<Pair<T, T>> entries() { return entries.stream(); }
            @Override public String toString() { return "MapLike" + byName; }
        };
    }
}
