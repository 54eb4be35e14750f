/*
 * Moves a relic's level out of the Relics data component into this mod's own progress and then
 * removes that component. When a mod with id "relics" is loaded, a player tick listener runs every
 * 20 ticks on the server. It passes each inventory slot and each stack from Worn.curios to
 * migrate. migrate gets the old level by encoding the component to JSON through its codec. It can
 * only raise the stack's RelicProgress level and keeps the existing experience.
 */
package com.norbetix;

import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.RelicProgress;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Moves the level that Relics stored on our relics into our own levelling and takes the Relics data off. */
public final class RelicsMigration {
    /**
     * Looked up in the registry on every run; if no component is registered under this id, tick
     * does nothing.
     */
    private static final Identifier RELICS_DATA = Identifier.fromNamespaceAndPath("relics", "data");

    private RelicsMigration() {}

    /**
     * Without the relics mod the listener is never added, so there is no per-tick cost.
     */
    static void register() {
        if (!ModList.get().isLoaded("relics")) {
            return;
        }
        NeoForge.EVENT_BUS.addListener(RelicsMigration::tick);
    }

    private static void tick(PlayerTickEvent.Post event) {
        // Runs only for server players and only when tickCount is a multiple of 20, for example at
        // 0, 20 and 40.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        var type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(RELICS_DATA);
        if (type == null) {
            return;
        }
        var inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            migrate(player, inventory.getItem(i), type);
        }
        for (ItemStack worn : Worn.curios(player)) {
            migrate(player, worn, type);
        }
    }

    // Returns true when the item carried old Relics data, which is then removed.
    public static boolean migrate(ServerPlayer player, ItemStack stack, DataComponentType<?> type) {
        // An empty stack, a stack of another item, or a stack already migrated returns false
        // untouched.
        if (!(stack.getItem() instanceof ForsakenRelic) || !stack.has(type)) {
            return false;
        }
        // levelOf never returns below 0, and a stored level above MAX_LEVEL is cut down to it.
        int level = Math.min(Leveling.MAX_LEVEL, levelOf(player, stack, type));
        // Removed before the comparison, so the Relics data goes even when our level is already
        // higher, and a second call returns false.
        stack.remove(type);
        RelicProgress progress = Leveling.progress(stack);
        // Only raises the level; an equal or higher level already held is left as it is.
        if (level > progress.level()) {
            stack.set(ModRegistry.RELIC_PROGRESS.get(), progress.withLevel(level, progress.experience()));
        }
        return true;
    }

    /**
     * Reads the level from the JSON form, for example {"leveling":{"level":12}} gives 12.
     */
    private static <T> int levelOf(ServerPlayer player, ItemStack stack, DataComponentType<T> type) {
        Codec<T> codec = type.codec();
        T value = stack.get(type);
        // A component with no codec, or no value on the stack, counts as level 0.
        if (codec == null || value == null) {
            return 0;
        }
        try {
            JsonElement json = codec
                    .encodeStart(player.registryAccess().createSerializationContext(JsonOps.INSTANCE), value)
                    .result()
                    .orElse(null);
            if (json == null || !json.isJsonObject()) {
                return 0;
            }
            var leveling = json.getAsJsonObject().getAsJsonObject("leveling");
            // A negative level becomes 0, and a missing "leveling" or "level" gives 0.
            return leveling != null && leveling.has("level") ? Math.max(0, leveling.get("level").getAsInt()) : 0;
        } catch (RuntimeException ex) {
            NorbeTix.LOGGER.warn("Could not read the Relics level of {}", stack, ex);
            return 0;
        }
    }
}
