// Stand-in for DataFixerUpper's RecordCodecBuilder: a record's field codecs with their getters, grouped and applied
// to the record's constructor; groups of one to five fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public interface Mu<O> {}

    final Function<O, F> getter;
    final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return ((RecordCodecBuilder<O, O>) builder.apply(new Instance<>())).codec;
    }

    /** The builder of a whole record from its fields; used by the Products. */
    @SuppressWarnings("unchecked")
    public static <R> RecordCodecBuilder<R, R> build(Function<Object[], R> make, RecordCodecBuilder<?, ?>... fields) {
        MapCodec<R> codec = MapCodec.of((r, out) -> {
            for (RecordCodecBuilder<?, ?> f : fields) {
                RecordCodecBuilder<Object, Object> field = (RecordCodecBuilder<Object, Object>) f;
                field.codec.write(field.getter.apply(r), out);
            }
        }, in -> {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                DataResult<?> r = fields[i].codec.read(in);
                // The first field that fails ends the read with its message alone.
                // DataFixerUpper's record codec goes on through the other fields and joins their
                // errors.
                if (r.isError()) return DataResult.error(() -> r.errorMessage().orElseThrow());
                values[i] = r.getOrThrow();
            }
            return DataResult.success(make.apply(values));
        });
        return new RecordCodecBuilder<>(Function.identity(), codec);
    }

    /**
     * This stub groups one to five fields only, where DataFixerUpper's Instance groups up to
     * sixteen.
     */
    public static final class Instance<O> {
        public <T1> Products.P1<Mu<O>, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<Mu<O>, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<Mu<O>, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }
    }
}
