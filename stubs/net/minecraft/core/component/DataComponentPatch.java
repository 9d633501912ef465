// Stand-in for Minecraft 1.21.1's DataComponentPatch: changes against a prototype (set values and removals), with codec and stream codec.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import javax.annotation.Nullable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** Saved form: {"ns:type": value, "!ns:type": {}} (removals prefixed with '!'); transient types are skipped. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : input.map.entrySet()) {
                DataComponentType<?> type = e.getKey();
                if (type.isTransient()) continue;
                String id = Objects.requireNonNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type), "unregistered component").toString();
                if (e.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.emptyMap());
                } else {
                    DataResult<T> v = encodeValue(type, e.getValue().get(), ops);
                    if (v.isError()) return DataResult.error(v.error().get().messageSupplier());
                    out.put(ops.createString(id), v.getOrThrow());
                }
            }
            T map = ops.createMap(out);
            if (prefix == null || prefix.equals(ops.empty())) return DataResult.success(map);
            DataResult<T> acc = DataResult.success(prefix);
            for (Map.Entry<T, T> e : out.entrySet()) acc = acc.flatMap(m -> ops.mergeToMap(m, e.getKey(), e.getValue()));
            return acc;
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder b = builder();
                for (Pair<T, T> e : entries.toList()) {
                    DataResult<String> key = ops.getStringValue(e.getFirst());
                    if (key.isError()) return DataResult.error(key.error().get().messageSupplier());
                    String s = key.getOrThrow();
                    boolean removed = s.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? s.substring(1) : s);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null) return DataResult.error(() -> "No such component type: " + s);
                    if (type.isTransient()) return DataResult.error(() -> "Encountered transient component " + s);
                    if (removed) {
                        b.map.put(type, Optional.empty());
                    } else {
                        DataResult<?> v = decodeInto(type, ops, e.getSecond(), b);
                        if (v.isError()) return DataResult.error(v.error().get().messageSupplier());
                    }
                }
                return DataResult.success(Pair.of(b.build(), input));
            });
        }

        @SuppressWarnings("unchecked")
        private <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
            return type.codecOrThrow().encodeStart(ops, (V) value);
        }

        private <V, T> DataResult<V> decodeInto(DataComponentType<V> type, DynamicOps<T> ops, T value, Builder b) {
            return type.codecOrThrow().parse(ops, value).ifSuccess(v -> b.set(type, v));
        }
    };

    /** Network form: count of set values, count of removals, then (type id, value) pairs, then removed type ids. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DataComponentPatch decode(RegistryFriendlyByteBuf buf) {
            int added = buf.readVarInt(), removed = buf.readVarInt();
            if (added == 0 && removed == 0) return EMPTY;
            Builder b = builder();
            for (int i = 0; i < added; i++) readValue(buf, DataComponentType.STREAM_CODEC.decode(buf), b);
            for (int i = 0; i < removed; i++) b.map.put(DataComponentType.STREAM_CODEC.decode(buf), Optional.empty());
            return b.build();
        }

        private <V> void readValue(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Builder b) {
            b.set(type, type.streamCodec().decode(buf));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
            List<Map.Entry<DataComponentType<?>, Optional<?>>> added = new ArrayList<>(), removed = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) (e.getValue().isPresent() ? added : removed).add(e);
            buf.writeVarInt(added.size());
            buf.writeVarInt(removed.size());
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : added) {
                DataComponentType.STREAM_CODEC.encode(buf, e.getKey());
                writeValue(buf, e.getKey(), e.getValue().get());
            }
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : removed) DataComponentType.STREAM_CODEC.encode(buf, e.getKey());
        }

        @SuppressWarnings("unchecked")
        private <V> void writeValue(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Object value) {
            type.streamCodec().encode(buf, (V) value);
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) { this.map = map; }

    public static Builder builder() { return new Builder(); }

    /** Null if the patch says nothing about the type; empty if it removes it; else the new value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) { return (Optional<? extends T>) map.get(type); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return Collections.unmodifiableSet(map.entrySet()); }

    public int size() { return map.size(); }

    public boolean isEmpty() { return map.isEmpty(); }

    public DataComponentPatch forget(Predicate<DataComponentType<?>> drop) {
        if (isEmpty()) return EMPTY;
        Map<DataComponentType<?>, Optional<?>> copy = new LinkedHashMap<>(map);
        copy.keySet().removeIf(drop);
        return copy.isEmpty() ? EMPTY : new DataComponentPatch(copy);
    }

    public SplitResult split() {
        if (isEmpty()) return SplitResult.EMPTY;
        DataComponentMap.Builder added = DataComponentMap.builder();
        Set<DataComponentType<?>> removed = new java.util.LinkedHashSet<>();
        map.forEach((type, value) -> {
            if (value.isPresent()) added.setUnchecked(type, value.get());
            else removed.add(type);
        });
        return new SplitResult(added.build(), removed);
    }

    /** Package helper for PatchedDataComponentMap. */
    Map<DataComponentType<?>, Optional<?>> asMap() { return map; }

    @Override
    public boolean equals(Object o) { return this == o || o instanceof DataComponentPatch p && map.equals(p.map); }

    @Override
    public int hashCode() { return map.hashCode(); }

    @Override
    public String toString() {
        return map.entrySet().stream().map(e -> e.getValue().map(v -> e.getKey() + "=>" + v).orElse("!" + e.getKey()))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    public record SplitResult(DataComponentMap added, Set<DataComponentType<?>> removed) {
        public static final SplitResult EMPTY = new SplitResult(DataComponentMap.EMPTY, Set.of());
    }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        Builder() {}

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public <T> Builder set(TypedDataComponent<T> component) { return set(component.type(), component.value()); }

        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map)); }
    }
}
