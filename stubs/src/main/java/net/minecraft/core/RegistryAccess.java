// Stand-in for Minecraft's RegistryAccess: one world, so one access over the built-in registries and the data-driven ones (enchantments, damage types, biomes, structures, ...), made on first lookup.
package net.minecraft.core;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess ALL = new RegistryAccess() {
        /** Data-driven registries and the class whose static initialiser registers their vanilla entries. */
        private static final Map<ResourceKey<?>, String> DATA = Map.of(
                Registries.ENCHANTMENT, "world.item.enchantment.Enchantments",
                Registries.DAMAGE_TYPE, "world.damagesource.DamageTypes",
                Registries.BIOME, "world.level.biome.Biomes",
                Registries.STRUCTURE, "world.level.levelgen.structure.BuiltinStructures",
                Registries.LOOT_TABLE, "world.level.storage.loot.BuiltInLootTables");

        @Override
        @SuppressWarnings("unchecked")
        public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            synchronized (BuiltInRegistries.class) {
                Registry<?> found = BuiltInRegistries.ALL.get(key);
                if (found == null) {
                    // A missing registry is made here; the game's lookupOrThrow throws instead.
                    found = BuiltInRegistries.make((ResourceKey<Registry<Object>>) (ResourceKey<?>) key, DATA.get(key));
                }
                return (Registry<T>) found;
            }
        }
    };
}
