package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Two client-only keys, active while playing AND inside containers:
 * <ul>
 *   <li>press [G] to cycle the mode of the hovered relic, or of a relic held in a hand
 *   (with a bow or crossbow held it cycles the quiver instead);</li>
 *   <li>press [K] to open the upgrade/info screen of the hovered or held relic.</li>
 * </ul>
 * In-world they are checked on the client tick; inside a container they hook
 * {@link ScreenEvent.KeyPressed} so they work while the container is open.
 */
public final class RelicModeKey {

    private static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(NorbeTix.id("main"));

    public static final KeyMapping KEY = new KeyMapping(
            "key.forsaken_relics.cycle_mode",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            CATEGORY);

    /** Opens the relic upgrade/info screen from anywhere (not just containers). */
    public static final KeyMapping SCREEN_KEY = new KeyMapping(
            "key.forsaken_relics.relic_screen",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY);

    private RelicModeKey() {
    }

    static void register(RegisterKeyMappingsEvent event) {
        // Registered before the two keys, because both of them name this category.
        event.registerCategory(CATEGORY);
        event.register(KEY);
        event.register(SCREEN_KEY);
    }

    /** Opens the screen for a relic held in a hand (not in the inventory). */
    private static void openForHands(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        var inv = mc.player.getInventory();
        // The main hand is checked first, so a relic in the offhand opens only when the selected
        // hotbar item is not a relic.
        if (inv.getSelectedItem().getItem() instanceof com.norbetix.relic.ForsakenRelic) {
            mc.setScreen(new com.norbetix.client.RelicScreen(
                    com.norbetix.RelicRef.inventory(inv.getSelectedSlot()), null));
        } else if (mc.player.getOffhandItem().getItem()
                instanceof com.norbetix.relic.ForsakenRelic) {
            // SLOT_OFFHAND is passed as an inventory index, so the RelicRef addresses the offhand
            // through the same inventory lookup as hotbar slots.
            mc.setScreen(new com.norbetix.client.RelicScreen(
                    com.norbetix.RelicRef.inventory(
                            net.minecraft.world.entity.player.Inventory.SLOT_OFFHAND), null));
        }
    }

    /**
     * Inside a container both keys are handled here rather than on the tick. The event is
     * cancelled only when a relic action was actually taken, so every early return leaves the key
     * to vanilla handling.
     */
    static void onScreenKey(ScreenEvent.KeyPressed.Pre event) {
        boolean upgrade = SCREEN_KEY.matches(event.getKeyEvent());
        boolean cycle = KEY.matches(event.getKeyEvent());
        if (!upgrade && !cycle) {
            return;
        }
        if (!(event.getScreen() instanceof net.minecraft.client.gui.screens.inventory
                .AbstractContainerScreen<?> containerScreen)) {
            return;
        }
        if (containerScreen.getFocused() instanceof net.minecraft.client.gui.components.EditBox) {
            return; // keep both keys typable in text fields
        }
        net.minecraft.world.inventory.Slot slot = containerScreen.getSlotUnderMouse();
        if (slot == null || !(slot.getItem().getItem()
                instanceof com.norbetix.relic.ForsakenRelic)) {
            return; // vanilla behaviour when not hovering a relic
        }
        // Resolve the real location: the player's inventory, or (when Curios is present)
        // the curios slot the hovered screen is showing.
        com.norbetix.RelicRef ref = null;
        // getContainerSlot gives the index within the player's Inventory, not the menu slot
        // number, which is what RelicRef.inventory needs.
        if (slot.container instanceof net.minecraft.world.entity.player.Inventory) {
            ref = com.norbetix.RelicRef.inventory(slot.getContainerSlot());
        } else if (com.norbetix.Worn.curiosLoaded()) {
            Object[] curio = com.norbetix.compat.curios.CuriosCompat.slot(slot);
            if (curio != null) {
                // The casts rely on CuriosCompat.slot returning a String identifier at index 0 and
                // an Integer index at 1.
                ref = com.norbetix.RelicRef.curios((String) curio[0], (int) curio[1]);
            }
        }
        // Slots of other containers, such as a chest, cannot be addressed by a RelicRef, so the
        // key falls through.
        if (ref == null) {
            return;
        }
        if (upgrade) {
            Minecraft.getInstance().setScreen(new com.norbetix.client.RelicScreen(
                    ref, containerScreen));
        } else {
            var def = com.norbetix.RelicModes.modal(
                    (com.norbetix.relic.ForsakenRelic) slot.getItem().getItem());
            if (def == null) {
                // A relic without modes leaves the press uncancelled, so vanilla still sees it.
                return;
            }
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    new com.norbetix.ModNetwork.RelicAction(ref, com.norbetix.ModNetwork.RelicAction.CYCLE_MODE, "", ""));
        }
        event.setCanceled(true);
    }

    static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // consumeClick is drained in a loop so presses queued while a screen was open are
        // discarded instead of firing later.
        while (SCREEN_KEY.consumeClick()) {
            // Only while playing with nothing else open (containers use the screen hook).
            if (mc.screen == null) {
                openForHands(mc);
            }
        }
        while (KEY.consumeClick()) {
            if (mc.player == null) {
                // continue rather than return, so the remaining queued clicks are still consumed.
                continue;
            }
            // A held bow/crossbow makes the key cycle the quiver;
            // otherwise it cycles the held relic's mode.
            if (mc.player.getMainHandItem().getItem()
                            instanceof net.minecraft.world.item.ProjectileWeaponItem
                    || mc.player.getOffhandItem().getItem()
                            instanceof net.minecraft.world.item.ProjectileWeaponItem) {
                net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                        new com.norbetix.ModNetwork.QuiverCycle());
                continue;
            }
            // Only offer when a carried relic actually has a mode to cycle, so an unused
            // key press stays silent.
            var main = mc.player.getMainHandItem();
            boolean mainModal = main.getItem() instanceof com.norbetix.relic.ForsakenRelic relic
                    && com.norbetix.RelicModes.modal(relic) != null;
            var off = mc.player.getOffhandItem();
            boolean offModal = off.getItem() instanceof com.norbetix.relic.ForsakenRelic relic
                    && com.norbetix.RelicModes.modal(relic) != null;
            if (!mainModal && !offModal) {
                continue;
            }
            // The flag is true only when the offhand alone is modal, so the main hand wins when
            // both hands hold modal relics.
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    new com.norbetix.ModNetwork.CycleMode(!mainModal));
        }
    }
}
