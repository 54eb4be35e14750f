// Stand-in for Minecraft's BuiltinStructures: the keys of the vanilla structures, registered when the structure registry is first used.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltinStructures {
    private BuiltinStructures() {}

    private static final String NAMES = "village_plains village_desert village_savanna village_snowy village_taiga"
            + " stronghold desert_pyramid jungle_pyramid swamp_hut igloo monument mansion ancient_city trial_chambers"
            + " fortress bastion_remnant end_city mineshaft mineshaft_mesa shipwreck ruined_portal pillager_outpost"
            + " buried_treasure ocean_ruin_cold ocean_ruin_warm trail_ruins nether_fossil";


    static {
        // Unlike Minecraft's class, which only declares keys, loading this class registers an
        // empty Structure under each name.
        Registry<Structure> registry = RegistryAccess.ALL.lookupOrThrow(Registries.STRUCTURE);
        for (String name : NAMES.split(" ")) Registry.register(registry, key(name), new Structure());
    }

    private static ResourceKey<Structure> key(String name) {
        return ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name));
    }
}
