// Stand-in for DataFixerUpper's MapCodec: reads and writes some entries of a plain map (a record's fields).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract void write(A value, Map<String, Object> out);

    public abstract DataResult<A> read(Map<String, Object> in);

    public static <A> MapCodec<A> of(BiConsumer<A, Map<String, Object>> write,
                                     Function<Map<String, Object>, DataResult<A>> read) {
        return new MapCodec<>() {
            public void write(A value, Map<String, Object> out) { write.accept(value, out); }

            public DataResult<A> read(Map<String, Object> in) { return read.apply(in); }
        };
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return of((a, out) -> {}, in -> DataResult.success(value.get()));
    }

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    @SuppressWarnings("unchecked")
    public Codec<A> codec() {
        return Codec.of(a -> {
            Map<String, Object> out = new LinkedHashMap<>();
            write(a, out);
            return out;
        }, p -> p instanceof Map<?, ?> m ? read((Map<String, Object>) m) : DataResult.error(() -> "Not a map: " + p));
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((s, out) -> write(from.apply(s), out), in -> read(in).map(to));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }
}
