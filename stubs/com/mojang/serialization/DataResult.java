// Stand-in for DataFixerUpper's DataResult: the outcome of encoding or decoding, a value or an error message (with an optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;          // the result, or the partial result of an error
    private final Supplier<String> message; // null on success
    private final boolean hasValue;

    private DataResult(R value, boolean hasValue, Supplier<String> message) {
        this.value = value; this.hasValue = hasValue; this.message = message;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, true, null); }
    /**
     * The lifecycle argument is ignored here; the library keeps it on the result.
     */
    public static <R> DataResult<R> success(R value, Lifecycle lifecycle) { return success(value); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, false, message); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, true, message); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial, Lifecycle lifecycle) { return error(message, partial); }

    public boolean isSuccess() { return message == null; }
    public boolean isError() { return message != null; }
    public boolean hasResultOrPartial() { return hasValue; }

    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<R> resultOrPartial() { return hasValue ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (message != null) onError.accept(message.get());
        return resultOrPartial();
    }
    public Optional<Error<R>> error() { return isError() ? Optional.of(new Error<>(message, value, hasValue)) : Optional.empty(); }
    /**
     * Always stable here, whatever lifecycle was given; the library returns the lifecycle the
     * result carries.
     */
    public Lifecycle lifecycle() { return Lifecycle.stable(); }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(message.get());
        return value;
    }
    public R getPartialOrThrow() { return getPartialOrThrow(IllegalStateException::new); }
    public <E extends Throwable> R getPartialOrThrow(Function<String, E> exception) throws E {
        if (!hasValue) throw exception.apply(message.get());
        return value;
    }
    public R result(R fallback) { return isSuccess() ? value : fallback; }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (!hasValue) return (DataResult<T>) this;
        return new DataResult<>(f.apply(value), true, message);
    }
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (!hasValue) return (DataResult<T>) this;
        DataResult<T> next = f.apply(value);
        if (message == null) return next;
        Supplier<String> both = next.message == null ? message : () -> message.get() + "; " + next.message.get();
        return new DataResult<>(next.value, next.hasValue, both);
    }
    public <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> f, DataResult<R2> other) {
        return flatMap(a -> other.map(b -> f.apply(a, b)));
    }
    public DataResult<R> mapError(Function<String, String> f) {
        return message == null ? this : new DataResult<>(value, hasValue, () -> f.apply(message.get()));
    }
    public DataResult<R> ifSuccess(Consumer<? super R> c) { if (isSuccess()) c.accept(value); return this; }
    public DataResult<R> ifError(Consumer<? super Error<R>> c) { error().ifPresent(c); return this; }
    public DataResult<R> setPartial(R partial) { return message == null ? this : new DataResult<>(partial, true, message); }
    public DataResult<R> setPartial(Supplier<R> partial) { return setPartial(partial.get()); }
    /** An error with a partial value becomes a success with it (after reporting the message). */
    public DataResult<R> promotePartial(Consumer<String> onError) {
        if (message == null) return this;
        onError.accept(message.get());
        return hasValue ? success(value) : this;
    }
    /**
     * Both lifecycle setters return this unchanged here, unlike the library, which records the
     * lifecycle on the result.
     */
    public DataResult<R> setLifecycle(Lifecycle lifecycle) { return this; }
    public DataResult<R> addLifecycle(Lifecycle lifecycle) { return this; }

    @Override public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "'" + (hasValue ? ": " + value : "") + "]";
    }

    /** The error side of a result: its message and partial value. */
    public static final class Error<R> {
        private final Supplier<String> message;
        private final R partial;
        private final boolean hasPartial;
        Error(Supplier<String> message, R partial, boolean hasPartial) { this.message = message; this.partial = partial; this.hasPartial = hasPartial; }
        public String message() { return message.get(); }
        public Supplier<String> messageSupplier() { return message; }
        public Optional<R> partialValue() { return hasPartial ? Optional.ofNullable(partial) : Optional.empty(); }
        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}
