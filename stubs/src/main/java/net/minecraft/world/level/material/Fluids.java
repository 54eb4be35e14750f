// Stand-in for Minecraft's Fluids: empty, water and lava, source and flowing.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty", new Fluid("empty", false));
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid("water", false));
    public static final Fluid WATER = register("water", new Fluid("water", true));
    public static final Fluid FLOWING_LAVA = register("flowing_lava", new Fluid("lava", false));
    public static final Fluid LAVA = register("lava", new Fluid("lava", true));

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, name, fluid);
    }
}
