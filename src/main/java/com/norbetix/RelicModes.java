/*
 * Handles switching a relic's ability mode for a player. The stack comes either from a hand or
 * directly, and one multi-mode ability is chosen, by id or by default the first one with several
 * modes. AbilityModes advances the stored mode on the stack. The player then sees the new mode's
 * translated name in the overlay, with a click sound. A false result means nothing changed.
 */
package com.norbetix;

import com.norbetix.relic.AbilityModes;
import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.RelicSpec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Cycles a relic's active ability mode via {@link AbilityModes}, then shows the overlay message
 * and plays the click.
 */
public final class RelicModes {
    private RelicModes() {
    }

    /** The first ability of the relic with more than one mode, or null if there is none. */
    @Nullable
    public static RelicSpec.AbilitySpec modal(ForsakenRelic relic) {
        // Declaration order decides which ability is the default when several have more than one
        // mode.
        for (RelicSpec.AbilitySpec ability : relic.spec().abilities()) {
            if (ability.modes().size() > 1) {
                return ability;
            }
        }
        return null;
    }

    /**
     * For example item path x, ability a, mode m gives relics.description.x.ability.a.mode.m.
     */
    public static String modeKey(ItemStack stack, String ability, String mode) {
        return "relics.description." + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()
                + ".ability." + ability + ".mode." + mode;
    }

    static void cycle(ServerPlayer player, boolean offhand) {
        cycle(player, player.getItemInHand(offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND));
    }

    static boolean cycle(ServerPlayer player, ItemStack stack) {
        return cycle(player, stack, null);
    }

    /** {@code ability} names which modal ability to cycle; null or empty falls back to {@link #modal}. */
    static boolean cycle(ServerPlayer player, ItemStack stack, @Nullable String ability) {
        if (!(stack.getItem() instanceof ForsakenRelic relic)) {
            return false;
        }
        // A named ability skips the default lookup entirely. If that id is absent or has only one
        // mode, the result is false rather than a fallback.
        RelicSpec.AbilitySpec modal = (ability == null || ability.isEmpty()) ? modal(relic) : null;
        if (modal == null && ability != null && !ability.isEmpty()) {
            for (RelicSpec.AbilitySpec candidate : relic.spec().abilities()) {
                // The loop does not stop at a match, so if several abilities share the id the last
                // one wins.
                if (candidate.id().equals(ability) && candidate.modes().size() > 1) {
                    modal = candidate;
                }
            }
        }
        if (modal == null) {
            return false;
        }
        String mode = AbilityModes.cycleMode(stack, modal);
        player.sendOverlayMessage(Component.translatable("message.forsaken_relics.mode_changed",
                Component.translatable(modeKey(stack, modal.id(), mode)).withStyle(ChatFormatting.GOLD)));
        // A null player argument means the click is sent to everyone nearby, including the player
        // who cycled.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.4F, 1.4F);
        return true;
    }
}
