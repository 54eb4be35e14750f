// Stand-in for DataFixerUpper's Products: the grouped fields of a RecordCodecBuilder, applied to a constructor.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public final class Products {
    private Products() {}

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }

    public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    public interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    public record P1<F, T1>(RecordCodecBuilder<?, T1> t1) {
        /**
         * The inst argument is ignored in this stub and the fields go straight to
         * RecordCodecBuilder.build. In DataFixerUpper the product applies the function through
         * that Applicative instance. The same holds for P2 to P5.
         */
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> inst, Function<T1, R> f) {
            return (App<F, R>) (Object) RecordCodecBuilder.build(v -> f.apply((T1) v[0]), t1);
        }
    }

    public record P2<F, T1, T2>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> inst, BiFunction<T1, T2, R> f) {
            return (App<F, R>) (Object) RecordCodecBuilder.build(v -> f.apply((T1) v[0], (T2) v[1]), t1, t2);
        }
    }

    public record P3<F, T1, T2, T3>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2,
                                    RecordCodecBuilder<?, T3> t3) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> inst, F3<T1, T2, T3, R> f) {
            return (App<F, R>) (Object) RecordCodecBuilder.build(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]),
                    t1, t2, t3);
        }
    }

    public record P4<F, T1, T2, T3, T4>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2,
                                        RecordCodecBuilder<?, T3> t3, RecordCodecBuilder<?, T4> t4) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> inst, F4<T1, T2, T3, T4, R> f) {
            return (App<F, R>) (Object) RecordCodecBuilder.build(
                    v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), t1, t2, t3, t4);
        }
    }

    public record P5<F, T1, T2, T3, T4, T5>(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2,
            RecordCodecBuilder<?, T3> t3, RecordCodecBuilder<?, T4> t4, RecordCodecBuilder<?, T5> t5) {
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> inst, F5<T1, T2, T3, T4, T5, R> f) {
            return (App<F, R>) (Object) RecordCodecBuilder.build(
                    v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]), t1, t2, t3, t4, t5);
        }
    }
}
