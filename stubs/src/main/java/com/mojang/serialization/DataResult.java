// Stand-in for DataFixerUpper's DataResult: a value or an error message; no partial results.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public boolean isError() { return error != null; }

    public Optional<R> result() { return Optional.ofNullable(value); }

    public Optional<String> errorMessage() { return error == null ? Optional.empty() : Optional.of(error.get()); }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }

    public <S> DataResult<S> map(Function<? super R, ? extends S> f) {
        return error != null ? error(error) : success(f.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <S> DataResult<S> flatMap(Function<? super R, ? extends DataResult<? extends S>> f) {
        return error != null ? error(error) : (DataResult<S>) f.apply(value);
    }

    @Override
    public String toString() { return error != null ? "DataResult.Error[" + error.get() + "]" : "DataResult.Success[" + value + "]"; }
}
