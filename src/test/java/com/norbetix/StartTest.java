/*
 * Checks startup: Launcher.start boots the game with the mod loaded. The tests then look the mod's
 * content up in the built-in registries by id and compare counts and instances with ModRegistry's
 * holders.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.relic.ForsakenRelic;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** The mod starts through the launcher and registers its content; old ids still load. */
class StartTest {
    @Test
    void registersTheRelicsBlockEntitiesComponentsTabAndPayloads() {
        Launcher.start();
        // Counts as relics the registered items that are instances of ForsakenRelic; the creative
        // tab must display the same 28.
        long relics = BuiltInRegistries.ITEM.stream().filter(item -> item instanceof ForsakenRelic).count();
        assertEquals(28, relics);
        // The block and the item share the id moonworm, each in its own registry.
        assertSame(ModRegistry.MOONWORM.get(), BuiltInRegistries.BLOCK.getValue(NorbeTix.id("moonworm")));
        assertSame(ModRegistry.MOONWORM_ITEM.get(), BuiltInRegistries.ITEM.getValue(NorbeTix.id("moonworm")));
        assertEquals(7, BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .filter(id -> id.getNamespace().equals(NorbeTix.MODID)).count());
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(NorbeTix.id("relic_progress")));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(NorbeTix.id("forsaken_relics"));
        assertEquals(28, tab.getDisplayItems().size());
        // The payload registry must hold exactly 5 entries.
        assertEquals(5, NetworkRegistry.PAYLOADS.size());
    }

    @Test
    void levelrpgIdsResolveToTheNewEntries() {
        Launcher.start();
        // Ids under the levelrpg namespace must resolve to the very same registered objects;
        // glaive_charges, for example, maps to the CHARGES component.
        assertSame(ModRegistry.SHADOW_GLAIVE.get(),
                BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("levelrpg", "shadow_glaive")));
        assertSame(ModRegistry.SHADOW_SAW_ENTITY.get(),
                BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("levelrpg", "shadow_saw")));
        assertSame(ModRegistry.CHARGES.get(),
                BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(
                        Identifier.fromNamespaceAndPath("levelrpg", "glaive_charges")));
    }
}
