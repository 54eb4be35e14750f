// Stand-in for Minecraft's Biomes: the keys of the vanilla biomes, registered from a plain table of temperature and precipitation when the biome registry is first used.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    private Biomes() {}

    /** name temperature precipitation(y/n), one biome a row. */
    private static final String TABLE = """
            plains 0.8 y|sunflower_plains 0.8 y|snowy_plains 0 y|ice_spikes 0 y|desert 2 n|swamp 0.8 y|mangrove_swamp 0.8 y
            forest 0.7 y|flower_forest 0.7 y|birch_forest 0.6 y|dark_forest 0.7 y|old_growth_birch_forest 0.6 y
            taiga 0.25 y|snowy_taiga 0 y|old_growth_pine_taiga 0.3 y|savanna 2 n|savanna_plateau 2 n|windswept_hills 0.2 y
            windswept_forest 0.2 y|windswept_gravelly_hills 0.2 y|windswept_savanna 2 n|jungle 0.95 y|sparse_jungle 0.95 y
            bamboo_jungle 0.95 y|badlands 2 n|eroded_badlands 2 n|wooded_badlands 2 n|meadow 0.5 y|cherry_grove 0.5 y
            grove 0 y|snowy_slopes 0 y|frozen_peaks 0 y|jagged_peaks 0 y|stony_peaks 1 y|river 0.5 y|frozen_river 0 y
            beach 0.8 y|snowy_beach 0.05 y|stony_shore 0.2 y|warm_ocean 0.5 y|lukewarm_ocean 0.5 y|ocean 0.5 y
            deep_ocean 0.5 y|cold_ocean 0.5 y|frozen_ocean 0 y|mushroom_fields 0.9 y|dripstone_caves 0.8 y
            lush_caves 0.5 y|deep_dark 0.8 y|pale_garden 0.7 y|nether_wastes 2 n|soul_sand_valley 2 n|crimson_forest 2 n
            warped_forest 2 n|basalt_deltas 2 n|the_end 0.5 n|end_highlands 0.5 n|small_end_islands 0.5 n|the_void 0.5 n""";

    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    static {
        // Registering biome values when this class loads happens only in this stub; Minecraft's
        // Biomes holds keys alone, and its biome values come from the game's data-driven registry.
        Registry<Biome> registry = RegistryAccess.ALL.lookupOrThrow(Registries.BIOME);
        for (String row : TABLE.replace('\n', '|').split("\\|")) {
            String[] cell = row.trim().split(" ");
            Registry.register(registry, key(cell[0]), new Biome(Float.parseFloat(cell[1]), cell[2].equals("y")));
        }
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    /** The registered holder of a vanilla biome. */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        // Minecraft's Biomes has no such lookup; here it reads the holder straight from the
        // registry filled above.
        return RegistryAccess.ALL.lookupOrThrow(Registries.BIOME).getOrThrow(key);
    }
}
