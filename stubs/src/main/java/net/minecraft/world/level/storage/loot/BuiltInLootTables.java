// Stand-in for Minecraft's BuiltInLootTables: a few vanilla chest tables, kept small and made of the items the
// stand-in holds, registered in the loot table registry by id.
package net.minecraft.world.level.storage.loot;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable.Entry;
import net.minecraft.world.level.storage.loot.LootTable.Pool;

public final class BuiltInLootTables {
    /**
     * Unlike Minecraft, where these keys only name tables loaded from data, loading this class
     * registers each table in the loot table registry.
     */
    public static final ResourceKey<LootTable> SIMPLE_DUNGEON = register("chests/simple_dungeon",
            new Pool(1, 3, List.of(new Entry(Items.BREAD, 20, 1, 1), new Entry(Items.DIAMOND, 5, 1, 2),
                    new Entry(Items.ARROW, 15, 2, 8))));
    public static final ResourceKey<LootTable> VILLAGE_PLAINS_HOUSE = register("chests/village/village_plains_house",
            new Pool(3, 8, List.of(new Entry(Items.BREAD, 15, 1, 4), new Entry(Items.POTATO, 10, 1, 7),
                    new Entry(Items.STICK, 5, 1, 3), new Entry(Items.DIAMOND, 1, 1, 1))));
    public static final ResourceKey<LootTable> ABANDONED_MINESHAFT = register("chests/abandoned_mineshaft",
            new Pool(2, 4, List.of(new Entry(Items.BREAD, 15, 1, 3), new Entry(Items.DIAMOND, 3, 1, 2),
                    new Entry(Items.IRON_PICKAXE, 1, 1, 1))));
    public static final ResourceKey<LootTable> DESERT_PYRAMID = register("chests/desert_pyramid",
            new Pool(2, 4, List.of(new Entry(Items.DIAMOND, 5, 1, 3), new Entry(Items.BREAD, 10, 1, 3))));
    public static final ResourceKey<LootTable> END_CITY_TREASURE = register("chests/end_city_treasure",
            new Pool(2, 6, List.of(new Entry(Items.DIAMOND, 5, 2, 7), new Entry(Items.ELYTRA, 1, 1, 1))));
    public static final ResourceKey<LootTable> BASTION_TREASURE = register("chests/bastion_treasure",
            new Pool(3, 3, List.of(new Entry(Items.DIAMOND, 5, 2, 6), new Entry(Items.COOKED_PORKCHOP, 10, 2, 5))));
    public static final ResourceKey<LootTable> ANCIENT_CITY = register("chests/ancient_city",
            new Pool(5, 10, List.of(new Entry(Items.DIAMOND, 1, 1, 2), new Entry(Items.BREAD, 5, 1, 3),
                    new Entry(Items.DRIED_KELP, 5, 1, 4))));
    public static final ResourceKey<LootTable> RUINED_PORTAL = register("chests/ruined_portal",
            new Pool(4, 8, List.of(new Entry(Items.STICK, 10, 1, 4), new Entry(Items.DIAMOND, 1, 1, 1))));

    private BuiltInLootTables() {
    }

    private static ResourceKey<LootTable> register(String path, Pool... pools) {
        Identifier id = Identifier.withDefaultNamespace(path);
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, id);
        Registry.register(RegistryAccess.ALL.lookupOrThrow(Registries.LOOT_TABLE), key, new LootTable(id, List.of(pools)));
        return key;
    }
}
