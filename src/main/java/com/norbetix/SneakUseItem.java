package com.norbetix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An item ability that triggers on sneak + use.
 * {@link #wantsSneakUse} returns true if the item wants to handle it.
 */
public interface SneakUseItem {
    boolean wantsSneakUse(Player player, ItemStack stack);
    void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand);

    /** Per-player ability cooldowns, in game ticks. */
    final class Cooldowns {
        private static final Map<String, Long> READY = new HashMap<>();

        static {
            Forget.onStop(READY::clear);
        }

        private Cooldowns() {}

        private static String key(Player player, String ability) {
            return player.getUUID() + "/" + ability;
        }

        /** Ticks until this ability may fire; 0 if ready. A gate an hour or more away counts as ready. */
        public static long remaining(Player player, String ability) {
            Long ready = READY.get(key(player, ability));
            if (ready == null) return 0;
            long left = ready - player.level().getGameTime();
            // 72,000 ticks is one hour at 20 ticks a second; a gate already passed or that far off
            // reads as 0.
            return left > 0 && left < 72_000 ? left : 0;
        }

        public static void start(Player player, String ability, long ticks) {
            // Overwrites any running gate for the same ability rather than extending it.
            READY.put(key(player, ability), player.level().getGameTime() + ticks);
        }

        /** Forget a player's whole table. */
        public static void clear(UUID player) {
            // The "/" ends the UUID part that key builds, so only this player's entries match,
            // whatever the ability.
            READY.keySet().removeIf(key -> key.startsWith(player + "/"));
        }
    }
}
