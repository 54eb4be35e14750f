// Stand-in for DataFixerUpper's Codec: a two-way mapping between a value and the plain tree of DynamicOps
// (Number, String, Boolean, List, Map<String, Object>); the primitive, list, map and optional-field codecs.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    /** The plain tree for a value; throws IllegalStateException when the value cannot be written. */
    Object write(A value);

    DataResult<A> read(Object plain);

    static <A> Codec<A> of(Function<A, Object> write, Function<Object, DataResult<A>> read) {
        return new Codec<>() {
            public Object write(A value) { return write.apply(value); }

            public DataResult<A> read(Object plain) {
                try {
                    return read.apply(plain);
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Cannot read " + plain + ": " + e);
                }
            }
        };
    }

    private static <A> Codec<A> typed(Class<?> type, Function<Object, A> convert, String what) {
        return of(a -> a, p -> type.isInstance(p) ? DataResult.success(convert.apply(p))
                : DataResult.error(() -> "Not " + what + ": " + p));
    }

    Codec<Boolean> BOOL = typed(Boolean.class, p -> (Boolean) p, "a boolean");
    Codec<Integer> INT = typed(Number.class, p -> ((Number) p).intValue(), "a number");
    Codec<Long> LONG = typed(Number.class, p -> ((Number) p).longValue(), "a number");
    Codec<Float> FLOAT = typed(Number.class, p -> ((Number) p).floatValue(), "a number");
    Codec<Double> DOUBLE = typed(Number.class, p -> ((Number) p).doubleValue(), "a number");
    Codec<String> STRING = typed(String.class, p -> (String) p, "a string");

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJava(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error(e::toString);
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return read(ops.toJava(input));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> write(from.apply(s)), p -> read(p).map(to));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return of(s -> write(from.apply(s)), p -> read(p).flatMap(to));
    }

    default Codec<List<A>> listOf() {
        return of(list -> list.stream().map(this::write).toList(), p -> {
            if (!(p instanceof List<?> in)) return DataResult.error(() -> "Not a list: " + p);
            List<A> out = new ArrayList<>();
            for (Object o : in) {
                DataResult<A> r = read(o);
                if (r.isError()) return DataResult.error(() -> r.errorMessage().orElseThrow());
                out.add(r.getOrThrow());
            }
            return DataResult.success(List.copyOf(out));
        });
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(String.valueOf(keys.write(k)), values.write(v)));
            return out;
        }, p -> {
            if (!(p instanceof Map<?, ?> in)) return DataResult.error(() -> "Not a map: " + p);
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                DataResult<K> k = keys.read(e.getKey());
                DataResult<V> v = values.read(e.getValue());
                if (k.isError() || v.isError()) return DataResult.error(() -> "Bad map entry " + e);
                out.put(k.getOrThrow(), v.getOrThrow());
            }
            // Map.copyOf has no fixed iteration order, so a map read by this stub loses the entry
            // order kept in out. DataFixerUpper's map codec builds an ImmutableMap, which keeps
            // that order.
            return DataResult.success(Map.copyOf(out));
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((a, out) -> out.put(name, write(a)), in -> in.containsKey(name)
                ? read(in.get(name)) : DataResult.error(() -> "No key " + name + " in " + in));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of((a, out) -> a.ifPresent(v -> out.put(name, write(v))),
                in -> in.get(name) == null ? DataResult.success(Optional.empty()) : read(in.get(name)).map(Optional::of));
    }

    /** A field that is left out when it holds the default, and read as the default when missing. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return optionalFieldOf(name).xmap(o -> o.orElse(fallback),
                a -> Objects.equals(a, fallback) ? Optional.empty() : Optional.of(a));
    }
}
