// Stand-in for DataFixerUpper's Codec: a two-way (encode/decode) translation between a Java value and JSON/NBT, with the usual combinators.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    // ---- primitives -------------------------------------------------------------------------

    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
        public <T> T write(DynamicOps<T> ops, Boolean v) { return ops.createBoolean(v); }
        public String toString() { return "Bool"; }
    };
    PrimitiveCodec<Byte> BYTE = new PrimitiveCodec<>() {
        public <T> DataResult<Byte> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::byteValue); }
        public <T> T write(DynamicOps<T> ops, Byte v) { return ops.createByte(v); }
        public String toString() { return "Byte"; }
    };
    PrimitiveCodec<Short> SHORT = new PrimitiveCodec<>() {
        public <T> DataResult<Short> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::shortValue); }
        public <T> T write(DynamicOps<T> ops, Short v) { return ops.createShort(v); }
        public String toString() { return "Short"; }
    };
    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
        public <T> T write(DynamicOps<T> ops, Integer v) { return ops.createInt(v); }
        public String toString() { return "Int"; }
    };
    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        public <T> DataResult<Long> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::longValue); }
        public <T> T write(DynamicOps<T> ops, Long v) { return ops.createLong(v); }
        public String toString() { return "Long"; }
    };
    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); }
        public <T> T write(DynamicOps<T> ops, Float v) { return ops.createFloat(v); }
        public String toString() { return "Float"; }
    };
    PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); }
        public <T> T write(DynamicOps<T> ops, Double v) { return ops.createDouble(v); }
        public String toString() { return "Double"; }
    };
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
        public <T> T write(DynamicOps<T> ops, String v) { return ops.createString(v); }
        public String toString() { return "String"; }
    };
    PrimitiveCodec<IntStream> INT_STREAM = new PrimitiveCodec<>() {
        public <T> DataResult<IntStream> read(DynamicOps<T> ops, T in) { return ops.getIntStream(in); }
        public <T> T write(DynamicOps<T> ops, IntStream v) { return ops.createIntList(v); }
        public String toString() { return "IntStream"; }
    };
    PrimitiveCodec<LongStream> LONG_STREAM = new PrimitiveCodec<>() {
        public <T> DataResult<LongStream> read(DynamicOps<T> ops, T in) { return ops.getLongStream(in); }
        public <T> T write(DynamicOps<T> ops, LongStream v) { return ops.createLongList(v); }
        public String toString() { return "LongStream"; }
    };
    PrimitiveCodec<ByteBuffer> BYTE_BUFFER = new PrimitiveCodec<>() {
        public <T> DataResult<ByteBuffer> read(DynamicOps<T> ops, T in) {
            return ops.getIntStream(in).map(s -> {
                int[] ints = s.toArray();
                ByteBuffer b = ByteBuffer.allocate(ints.length);
                for (int i : ints) b.put((byte) i);
                return b.flip();
            });
        }
        public <T> T write(DynamicOps<T> ops, ByteBuffer v) { return ops.createByteList(v); }
        public String toString() { return "ByteBuffer"; }
    };

    // ---- construction ------------------------------------------------------------------------

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) { return of(encoder, decoder, "Codec[" + encoder + " " + decoder + "]"); }

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder, String name) {
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return encoder.encode(input, ops, prefix); }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return decoder.decode(ops, input); }
            public String toString() { return name; }
        };
    }

    /** Always decodes to value and encodes to an empty map. */
    static <A> Codec<A> unit(A value) { return unit(() -> value); }
    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<List<A>> list(Codec<A> element) { return list(element, 0, Integer.MAX_VALUE); }

    static <A> Codec<List<A>> list(Codec<A> element, int min, int max) {
        return new Codec<>() {
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                if (input.size() < min || input.size() > max) return DataResult.error(() -> "List size " + input.size() + " outside [" + min + ", " + max + "]");
                List<T> out = new ArrayList<>(input.size());
                List<String> errors = new ArrayList<>();
                for (A a : input) element.encodeStart(ops, a).resultOrPartial(errors::add).ifPresent(out::add);
                T list = ops.createList(out.stream());
                if (prefix != null && !prefix.equals(ops.empty())) {
                    DataResult<Stream<T>> old = ops.getStream(prefix);
                    if (old.isSuccess()) list = ops.createList(Stream.concat(old.getOrThrow(), out.stream()));
                }
                if (errors.isEmpty()) return DataResult.success(list);
                String msg = String.join("; ", errors);
                return DataResult.error(() -> msg, list);
            }
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> element.parse(ops, t).resultOrPartial(errors::add).ifPresent(out::add));
                    List<A> result = List.copyOf(out);
                    if (!errors.isEmpty()) {
                        String msg = String.join("; ", errors);
                        return DataResult.error(() -> msg, Pair.of(result, input));
                    }
                    if (result.size() < min || result.size() > max)
                        return DataResult.error(() -> "List size " + result.size() + " outside [" + min + ", " + max + "]", Pair.of(result, input));
                    return DataResult.success(Pair.of(result, ops.empty()));
                });
            }
            public String toString() { return "ListCodec[" + element + "]"; }
        };
    }

    /** A map whose keys are encoded as strings by keyCodec. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> b = new RecordBuilder<>(ops);
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) return DataResult.error(() -> "Bad map key: " + key.error().get().message());
                    b.add(key.getOrThrow(), valueCodec.encodeStart(ops, e.getValue()));
                }
                return b.build(prefix);
            }
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, p.getSecond());
                        k.error().ifPresent(e -> errors.add(e.message()));
                        v.error().ifPresent(e -> errors.add(e.message()));
                        if (k.isSuccess() && v.isSuccess()) out.put(k.getOrThrow(), v.getOrThrow());
                    });
                    Map<K, V> result = java.util.Collections.unmodifiableMap(out);
                    if (errors.isEmpty()) return DataResult.success(Pair.of(result, input));
                    String msg = String.join("; ", errors);
                    return DataResult.error(() -> msg, Pair.of(result, input));
                });
            }
            public String toString() { return "UnboundedMapCodec[" + keyCodec + " -> " + valueCodec + "]"; }
        };
    }

    /** A map whose value codec depends on the key (keys encoded as strings). */
    @SuppressWarnings("unchecked")
    static <K, V> Codec<Map<K, V>> dispatchedMap(Codec<K> keyCodec, Function<K, ? extends Codec<? extends V>> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> b = new RecordBuilder<>(ops);
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) return DataResult.error(() -> "Bad map key: " + key.error().get().message());
                    b.add(key.getOrThrow(), ((Codec<V>) valueCodec.apply(e.getKey())).encodeStart(ops, e.getValue()));
                }
                return b.build(prefix);
            }
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(p -> {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        if (k.isError()) { errors.add(k.error().get().message()); return; }
                        DataResult<? extends V> v = valueCodec.apply(k.getOrThrow()).parse(ops, p.getSecond());
                        if (v.isError()) errors.add(v.error().get().message());
                        else out.put(k.getOrThrow(), v.getOrThrow());
                    });
                    Map<K, V> result = java.util.Collections.unmodifiableMap(out);
                    if (errors.isEmpty()) return DataResult.success(Pair.of(result, input));
                    String msg = String.join("; ", errors);
                    return DataResult.error(() -> msg, Pair.of(result, input));
                });
            }
            public String toString() { return "DispatchedMapCodec[" + keyCodec + "]"; }
        };
    }

    /** Tries first, then second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> l = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
                if (l.isSuccess()) return l;
                DataResult<Pair<Either<F, S>, T>> r = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
                if (r.isSuccess()) return r;
                return DataResult.error(() -> "Failed to parse either. First: " + l.error().get().message() + "; Second: " + r.error().get().message());
            }
            public String toString() { return "Either[" + first + ", " + second + "]"; }
        };
    }

    /**
     * In this stub xor is just either, so input that both codecs can read is taken as the first;
     * DataFixerUpper's xor fails when both alternatives decode.
     */
    static <F, S> Codec<Either<F, S>> xor(Codec<F> first, Codec<S> second) { return either(first, second); }

    /** Decodes with primary, falling back to alternative; encodes with primary. */
    static <S> Codec<S> withAlternative(Codec<S> primary, Codec<? extends S> alternative) {
        return either(primary, alternative).xmap(e -> Either.unwrap(e), Either::left);
    }

    static <S, U> Codec<S> withAlternative(Codec<S> primary, Codec<U> alternative, Function<U, S> converter) {
        return either(primary, alternative).xmap(e -> e.map(s -> s, converter), Either::left);
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }
    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }
    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v));
    }
    static Codec<String> string(int minLength, int maxLength) {
        return STRING.validate(s -> s.length() >= minLength && s.length() <= maxLength ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" length outside [" + minLength + ", " + maxLength + "]"));
    }
    static Codec<String> sizeLimitedString(int maxLength) { return string(0, maxLength); }

    /** A codec made on first use (for codecs that refer to themselves or to later constants). */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;
            private Codec<A> get() { if (codec == null) codec = supplier.get(); return codec; }
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return get().encode(input, ops, prefix); }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return get().decode(ops, input); }
        };
    }

    /**
     * The name argument is ignored here, so the codec's toString is the default Object one, unlike
     * DataFixerUpper, whose recursive codec reports the name.
     */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        Codec<A>[] self = new Codec[1];
        self[0] = lazyInitialized(() -> wrapped.apply(self[0]));
        return self[0];
    }

    // ---- combinators --------------------------------------------------------------------------

    default Codec<List<A>> listOf() { return list(this); }
    default Codec<List<A>> listOf(int min, int max) { return list(this, min, max); }
    default Codec<List<A>> sizeLimitedListOf(int max) { return list(this, 0, max); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) { return self.encode(from.apply(input), ops, prefix); }
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) { return self.decode(ops, input).map(p -> p.mapFirst(to)); }
            public String toString() { return self + "[xmapped]"; }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }
            public String toString() { return self + "[flatXmapped]"; }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this, false); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /**
     * The lifecycle argument is ignored in this stub; DataFixerUpper attaches it to the field's
     * results.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue, Lifecycle lifecycle) { return optionalFieldOf(name, defaultValue); }

    /** Like optionalFieldOf, but a present value that fails to decode also gives the default. */
    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) { return MapCodec.optionalField(name, this, true); }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return lenientOptionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** A failed decode gives value instead. */
    default Codec<A> orElse(A value) { return orElseGet(e -> {}, () -> value); }
    default Codec<A> orElse(Consumer<String> onError, A value) { return orElseGet(onError, () -> value); }
    default Codec<A> orElseGet(Supplier<? extends A> value) { return orElseGet(e -> {}, value); }
    default Codec<A> orElseGet(Consumer<String> onError, Supplier<? extends A> value) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return self.encode(input, ops, prefix); }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> r = self.decode(ops, input);
                if (r.isSuccess()) return r;
                onError.accept(r.error().get().message());
                return DataResult.success(Pair.of(value.get(), input));
            }
            public String toString() { return "OrElse[" + self + "]"; }
        };
    }

    default Codec<A> promotePartial(Consumer<String> onError) {
        Codec<A> self = this;
        return Codec.of(self, new Decoder<>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return self.decode(ops, input).promotePartial(onError); }
        });
    }

    /** A map with a type field (key typeKey, encoded by this codec) whose value chooses the MapCodec for the rest. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    /**
     * This is plain dispatch here, because the stub tracks no lifecycles; DataFixerUpper marks the
     * result stable.
     */
    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T key = input.get(typeKey);
                if (key == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                return self.parse(ops, key).flatMap(k -> {
                    MapCodec<? extends E> mc = codec.apply(k);
                    if (mc == null) return DataResult.error(() -> "No codec for type " + k);
                    return mc.decode(ops, input).map(e -> (E) e);
                });
            }
            @Override @SuppressWarnings("unchecked")
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A k = type.apply(input);
                MapCodec<E> mc = (MapCodec<E>) codec.apply(k);
                prefix.add(typeKey, self.encodeStart(ops, k));
                return mc == null ? prefix.withErrorsFrom(DataResult.error(() -> "No codec for type " + k)) : mc.encode(input, ops, prefix);
            }
            @Override public String toString() { return "KeyDispatchCodec[" + self + "]"; }
        };
    }

    /**
     * These three return the codec unchanged in this stub and ignore since and lifecycle;
     * DataFixerUpper marks results with the stable, deprecated or given lifecycle.
     */
    default Codec<A> stable() { return this; }
    default Codec<A> deprecated(int since) { return this; }
    default Codec<A> withLifecycle(Lifecycle lifecycle) { return this; }
}
