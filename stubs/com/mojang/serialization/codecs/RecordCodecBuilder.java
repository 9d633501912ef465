// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a codec for a record from its fields (fieldOf(...).forGetter(...)) and its constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** One field of a record O: how to read it from O and how to (de)serialize it. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, String name, Codec<F> codec) { return of(getter, codec.fieldOf(name)); }
    public static <O, F> RecordCodecBuilder<O, F> point(F value) { return of(o -> value, MapCodec.unit(value)); }
    public static <O, F> RecordCodecBuilder<O, F> stable(F value) { return point(value); }

    public Function<O, F> getter() { return getter; }
    public MapCodec<F> fieldCodec() { return codec; }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) { return mapCodec(builder).codec(); }
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) { return build(builder.apply(new Instance<>())); }
    public static <O> MapCodec<O> build(RecordCodecBuilder<O, O> builder) { return builder.codec; }

    /** The record codec of the given fields: decodes each field then calls ctor with their values in order. */
    @SuppressWarnings("unchecked")
    public static <O, R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], R> ctor) {
        MapCodec<R> codec = new MapCodec<>() {
            @Override public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                Object[] values = new Object[fields.size()];
                List<String> errors = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    if (r.isError()) errors.add(r.error().get().message());
                    else values[i] = r.getOrThrow();
                }
                // Any failed field gives an error with no partial record here, even when the field
                // errors carry partial values; the library builds a partial record from those
                // partials.
                if (!errors.isEmpty()) {
                    String msg = String.join("; ", errors);
                    return DataResult.error(() -> msg);
                }
                // Exceptions from the constructor become an error result here; the library does
                // not catch them.
                try {
                    return DataResult.success(ctor.apply(values));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Cannot build record: " + e);
                }
            }
            @Override public <T> RecordBuilder<T> encode(R input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                for (RecordCodecBuilder<O, ?> f : fields) encodeField(f, (O) input, ops, prefix);
                return prefix;
            }
            @Override public String toString() { return "RecordCodec" + fields.stream().map(f -> f.codec.toString()).toList(); }
        };
        return new RecordCodecBuilder<>(o -> (R) o, codec);
    }

    private static <O, F, T> void encodeField(RecordCodecBuilder<O, F> f, O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        f.codec.encode(f.getter.apply(input), ops, prefix);
    }

    /** The record being described; group(...) collects its fields. */
    public static final class Instance<O> {
        public <F> RecordCodecBuilder<O, F> point(F value) { return RecordCodecBuilder.point(value); }
        public <F> RecordCodecBuilder<O, F> stable(F value) { return RecordCodecBuilder.point(value); }
        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) { return new Products.P1<>(t1); }
        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) { return new Products.P2<>(t1, t2); }
        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) { return new Products.P3<>(t1, t2, t3); }
        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) { return new Products.P4<>(t1, t2, t3, t4); }
        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) { return new Products.P5<>(t1, t2, t3, t4, t5); }
        /**
         * The group overloads stop at six fields here; the library's Instance goes up to sixteen.
         */
        public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) { return new Products.P6<>(t1, t2, t3, t4, t5, t6); }
    }
}
