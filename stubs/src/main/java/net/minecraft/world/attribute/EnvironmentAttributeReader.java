// Stand-in for Minecraft's EnvironmentAttributeReader: a level's environment values (per dimension only).
package net.minecraft.world.attribute;

import java.util.Map;

public final class EnvironmentAttributeReader {
    private final Map<EnvironmentAttribute<?>, Object> values;

    private EnvironmentAttributeReader(Map<EnvironmentAttribute<?>, Object> values) {
        this.values = values;
    }

    /** The values of a dimension: only ultrawarm dimensions (the nether) differ from the defaults. */
    public static EnvironmentAttributeReader forDimension(boolean ultrawarm) {
        return new EnvironmentAttributeReader(ultrawarm ? Map.of(EnvironmentAttributes.WATER_EVAPORATES, true) : Map.of());
    }

    @SuppressWarnings("unchecked")
    public <T> T getDimensionValue(EnvironmentAttribute<T> attribute) {
        return (T) values.getOrDefault(attribute, attribute.defaultValue());
    }
}
