// Stand-in for Placebo's StepFunction: a value that rises from min in a number of equal steps as a level goes 0 to 1.
package dev.shadowsoffire.placebo.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record StepFunction(float min, int steps, float step) {
    public static final Codec<StepFunction> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("min").forGetter(StepFunction::min),
            Codec.INT.optionalFieldOf("steps", 0).forGetter(StepFunction::steps),
            Codec.FLOAT.optionalFieldOf("step", 0F).forGetter(StepFunction::step)
    ).apply(i, StepFunction::new));

    public float get(float level) {
        int reached = Math.min(steps, (int) (Math.max(0F, level) * (steps + 1)));
        return min + reached * step;
    }
}
