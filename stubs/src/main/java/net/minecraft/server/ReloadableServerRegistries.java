// Stand-in for Minecraft's ReloadableServerRegistries: the server's data-pack registries, here the loot tables.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static class Holder {
        /** The table with that key, or the empty table. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            // Reads the shared RegistryAccess.ALL, where Minecraft's holder keeps its own
            // registries; a missing table still gives the empty table.
            LootTable table = RegistryAccess.ALL.lookupOrThrow(Registries.LOOT_TABLE).getValue(key);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
