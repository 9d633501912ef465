// Stand-in for Minecraft 1.21.1's DataComponentMap: a read-only map from component type to value (with Builder and codec).
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = new Simple(Map.of());

    /** Saved form: {"namespace:type": value, ...}; transient types are skipped. */
    Codec<DataComponentMap> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentMap input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new java.util.LinkedHashMap<>();
            for (TypedDataComponent<?> c : input) {
                if (c.type().isTransient()) continue;
                DataResult<T> value = encodeValue(c, ops);
                if (value.isError()) return DataResult.error(value.error().get().messageSupplier());
                out.put(ops.createString(Objects.requireNonNull(
                        net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(c.type())).toString()), value.getOrThrow());
            }
            T map = ops.createMap(out);
            return prefix == null || prefix.equals(ops.empty()) ? DataResult.success(map)
                    : ops.getMapValues(map).flatMap(s -> {
                        DataResult<T> acc = DataResult.success(prefix);
                        for (Pair<T, T> p : s.toList()) acc = acc.flatMap(m -> ops.mergeToMap(m, p.getFirst(), p.getSecond()));
                        return acc;
                    });
        }

        @Override
        public <T> DataResult<Pair<DataComponentMap, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder b = builder();
                for (Pair<T, T> e : entries.toList()) {
                    DataResult<DataComponentType<?>> type = DataComponentType.PERSISTENT_CODEC.parse(ops, e.getFirst());
                    if (type.isError()) return DataResult.error(type.error().get().messageSupplier());
                    DataResult<?> value = decodeValue(type.getOrThrow(), ops, e.getSecond(), b);
                    if (value.isError()) return DataResult.error(value.error().get().messageSupplier());
                }
                return DataResult.success(Pair.of(b.build(), input));
            });
        }

        private <V, T> DataResult<T> encodeValue(TypedDataComponent<V> c, DynamicOps<T> ops) {
            return c.type().codecOrThrow().encodeStart(ops, c.value());
        }

        private <V, T> DataResult<V> decodeValue(DataComponentType<V> type, DynamicOps<T> ops, T value, Builder b) {
            return type.codecOrThrow().parse(ops, value).ifSuccess(v -> b.set(type, v));
        }
    };

    @Nullable <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) { return get(type) != null; }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    @Nullable
    default <T> TypedDataComponent<T> getTyped(DataComponentType<T> type) {
        T value = get(type);
        return value == null ? null : new TypedDataComponent<>(type, value);
    }

    default int size() { return keySet().size(); }

    default boolean isEmpty() { return size() == 0; }

    /**
     * This stub silently skips any key whose value is null, whereas Minecraft maps each key
     * through getTyped wrapped in Objects.requireNonNull, so such a key makes its iterator throw.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Iterator<TypedDataComponent<?>> iterator() {
        List<TypedDataComponent<?>> out = new ArrayList<>();
        for (DataComponentType<?> t : keySet()) {
            Object v = get(t);
            if (v != null) out.add(new TypedDataComponent(t, v));
        }
        return out.iterator();
    }

    default Stream<TypedDataComponent<?>> stream() {
        return java.util.stream.StreamSupport.stream(spliterator(), false);
    }

    default DataComponentMap filter(java.util.function.Predicate<DataComponentType<?>> keep) {
        Builder b = builder();
        for (TypedDataComponent<?> c : this) if (keep.test(c.type())) b.setUnchecked(c.type(), c.value());
        return b.build();
    }

    static Builder builder() { return new Builder(); }

    /** Values from overrides, falling back to prototype. */
    static DataComponentMap composite(DataComponentMap prototype, DataComponentMap overrides) {
        return new DataComponentMap() {
            @Nullable @Override
            public <T> T get(DataComponentType<? extends T> type) {
                T v = overrides.get(type);
                return v != null ? v : prototype.get(type);
            }

            @Override
            public Set<DataComponentType<?>> keySet() {
                Set<DataComponentType<?>> keys = new java.util.LinkedHashSet<>();
                keys.addAll(prototype.keySet());
                keys.addAll(overrides.keySet());
                return keys;
            }
        };
    }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        Builder() {}

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            setUnchecked(type, value);
            return this;
        }

        <T> void setUnchecked(DataComponentType<T> type, @Nullable Object value) {
            if (value != null) map.put(type, value);
            else map.remove(type);
        }

        public Builder addAll(DataComponentMap other) {
            for (TypedDataComponent<?> c : other) map.put(c.type(), c.value());
            return this;
        }

        public DataComponentMap build() { return map.isEmpty() ? EMPTY : new Simple(new LinkedHashMap<>(map)); }
    }

    /** An immutable map; equal to another Simple with equal contents. */
    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> map;

        Simple(Map<DataComponentType<?>, Object> map) { this.map = map; }

        @Nullable @Override
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }

        @Override
        public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }

        @Override
        public int size() { return map.size(); }

        @Override
        public boolean equals(Object o) { return this == o || o instanceof Simple s && map.equals(s.map); }

        @Override
        public int hashCode() { return map.hashCode(); }

        @Override
        public String toString() {
            return map.entrySet().stream().map(e -> e.getKey() + "=>" + e.getValue()).collect(Collectors.joining(", ", "{", "}"));
        }
    }
}
