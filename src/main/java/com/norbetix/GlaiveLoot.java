package com.norbetix;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Glaive and saw kills drop loot as though the thrown weapon were the killer's
 * main hand: the weapon is put into the player's main hand for the duration of
 * the death and the original item is put back afterwards. Only one swap is held
 * at a time.
 */
public final class GlaiveLoot {

    /**
     * The player whose main hand holds a borrowed weapon; null while no swap is held.
     */
    @Nullable
    private static ServerPlayer swapped;
    private static ItemStack original = ItemStack.EMPTY;

    private GlaiveLoot() {}

    static void register() {
        NeoForge.EVENT_BUS.register(GlaiveLoot.class);
    }

    /**
     * Highest priority so the weapon is already in the main hand when other death listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        // a previous swap that was never restored is undone first
        restore();

        Entity direct = event.getSource().getDirectEntity();
        if (!(direct instanceof ShadowGlaiveEntity) && !(direct instanceof ShadowSawEntity)) {
            return;
        }
        ItemStack weapon = direct.getWeaponItem();
        if (weapon == null || weapon.isEmpty()) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return; // only a player's main hand is borrowed
        }
        // With the same item already held, no swap is recorded, so restore leaves the hand alone.
        if (ItemStack.isSameItemSameComponents(player.getMainHandItem(), weapon)) {
            return; // already holding the same weapon
        }
        // Both fields are set before the hand changes so restore can put the original back.
        swapped = player;
        original = player.getMainHandItem();
        // A copy, so changes to the held stack during the death do not reach the thrown entity's
        // stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon.copy());
    }

    /**
     * Lowest priority and canceled events too, so every other drop listener sees the weapon first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDrops(LivingDropsEvent event) {
        // the drops have been rolled by now, so the main hand goes back
        restore();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // the borrowed hand never outlives the tick, even if no drops event fired
        restore();
    }

    /**
     * Clears both fields, so further calls after one swap do nothing.
     */
    private static void restore() {
        if (swapped == null) {
            return;
        }
        swapped.setItemInHand(InteractionHand.MAIN_HAND, original);
        swapped = null;
        original = ItemStack.EMPTY;
    }
}
