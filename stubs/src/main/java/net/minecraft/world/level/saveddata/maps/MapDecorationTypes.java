// Stand-in for Minecraft's MapDecorationTypes: the explorer-map markers the mod uses.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MapDecorationTypes {
    private MapDecorationTypes() {}

    public static final Holder<MapDecorationType> RED_X = register("red_x", 0);
    public static final Holder<MapDecorationType> PLAINS_VILLAGE = register("village_plains", 0);
    public static final Holder<MapDecorationType> WOODLAND_MANSION = register("woodland_mansion", 5393476);
    public static final Holder<MapDecorationType> OCEAN_MONUMENT = register("ocean_monument", 3830373);
    public static final Holder<MapDecorationType> TRIAL_CHAMBERS = register("trial_chambers", 12741452);

    private static Holder<MapDecorationType> register(String name, int colour) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.MAP_DECORATION_TYPE,
                ResourceKey.create(Registries.MAP_DECORATION_TYPE, id), new MapDecorationType(id, true, colour, true, false));
    }
}
