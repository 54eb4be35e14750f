package com.norbetix.relic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A relic's progress: the level, the experience toward the next one, the upgrade steps (keyed
 * {@code "ability/stat"}) and the accumulated statistics (keyed {@code "ability/metric"}, {@link Ability#metric}).
 */
public record RelicProgress(int level, double experience, Map<String, Integer> upgrades, Map<String, Double> metrics) {
    /** A fresh progress: level 0, no experience, no upgrades, no statistics. */
    public static final RelicProgress NEW = new RelicProgress(0, 0.0, Map.of(), Map.of());

    /**
     * Every field is optional with a NEW-style default, so stored data lacking a field decodes as
     * level 0, no experience or empty maps.
     */
    public static final Codec<RelicProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("level", 0).forGetter(RelicProgress::level),
            Codec.DOUBLE.optionalFieldOf("experience", 0.0).forGetter(RelicProgress::experience),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("upgrades", Map.of()).forGetter(RelicProgress::upgrades),
            Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("metrics", Map.of()).forGetter(RelicProgress::metrics)
    ).apply(i, RelicProgress::new));

    /**
     * Decodes into HashMaps; the compact constructor turns them into immutable copies.
     */
    public static final StreamCodec<ByteBuf, RelicProgress> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, RelicProgress::level,
                    ByteBufCodecs.DOUBLE, RelicProgress::experience,
                    ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT), RelicProgress::upgrades,
                    ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.DOUBLE), RelicProgress::metrics,
                    RelicProgress::new);

    public RelicProgress {
        // Map.copyOf makes the record immutable whatever map it is given, and throws on null keys
        // or values.
        upgrades = Map.copyOf(upgrades);
        metrics = Map.copyOf(metrics);
    }

    /** One stat's spent steps; {@code 0} if it was never upgraded. */
    public int upgrades(final String ability, final String stat) {
        // Key is "ability/stat", e.g. upgrades("blade", "damage") reads "blade/damage".
        return upgrades.getOrDefault(ability + "/" + stat, 0);
    }

    /** The total steps spent across all upgrades. */
    public int spent() {
        // Example: {"blade/damage"=2, "blade/speed"=3} gives 5.
        int sum = 0;

        for (int steps : upgrades.values())
            sum += steps;

        return sum;
    }

    /** One metric's accumulated value; 0 until it is first set. */
    public double metric(final String ability, final String id) {
        return metrics.getOrDefault(ability + "/" + id, 0.0);
    }

    public RelicProgress withLevel(final int level, final double experience) {
        // Upgrades and statistics are carried over unchanged.
        return new RelicProgress(level, experience, upgrades, metrics);
    }

    /** Sets the spent steps of {@code stat} of {@code ability}. */
    public RelicProgress withUpgrade(final String ability, final String stat, final int steps) {
        // Copies because the stored map is immutable; setting 0 keeps the key, which reads the
        // same as an absent one.
        final Map<String, Integer> next = new HashMap<>(upgrades);
        next.put(ability + "/" + stat, steps);

        return new RelicProgress(level, experience, next, metrics);
    }

    /** Clears every upgrade; level, experience and statistics stay. */
    public RelicProgress withoutUpgrades() {
        return new RelicProgress(level, experience, Map.of(), metrics);
    }

    /** Sets metric {@code id} of {@code ability} to {@code value}. */
    public RelicProgress withMetric(final String ability, final String id, final double value) {
        // Copies for the same reason as withUpgrade; the key is "ability/id", matching metric.
        final Map<String, Double> next = new HashMap<>(metrics);
        next.put(ability + "/" + id, value);

        return new RelicProgress(level, experience, upgrades, next);
    }
}
