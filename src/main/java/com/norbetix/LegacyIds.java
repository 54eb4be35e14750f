package com.norbetix;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Keeps worlds saved under the old "levelrpg" mod id loading: the listed items,
 * entities and data components get aliases to their new ids in this mod.
 */
final class LegacyIds {

    private static final String OLD = "levelrpg";

    private LegacyIds() {
    }

    static void register() {
        // Every path stays the same, so only the namespace moves from "levelrpg" to this mod's.
        alias(ModRegistry.ITEMS, Map.of(
            "shadow_glaive", "shadow_glaive",
            "repair_talisman", "repair_talisman"));
        alias(ModRegistry.ENTITIES, Map.of(
            "shadow_glaive", "shadow_glaive",
            "shadow_saw", "shadow_saw"));
        // Map.of rejects duplicate keys, so a repeated old path fails at registration.
        alias(ModRegistry.COMPONENTS, Map.of(
            "glaive_charges", "glaive_charges",
            "glaive_max_charges", "glaive_max_charges",
            "glaive_recharge", "glaive_recharge",
            "shadow_saw_entity", "shadow_saw_entity"));
    }

    private static void alias(DeferredRegister<?> registry, Map<String, String> paths) {
        paths.forEach((oldPath, newPath) ->
            registry.addAlias(Identifier.fromNamespaceAndPath(OLD, oldPath), NorbeTix.id(newPath)));
    }
}
