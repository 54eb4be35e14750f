package com.norbetix;

import com.norbetix.compat.curios.CuriosCompat;
import com.norbetix.relic.Wearable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Finds the relics an entity wears or carries, through Curios when it is loaded and through the
 * player's own inventory otherwise.
 */
public final class Worn {
    private Worn() {}

    public static boolean curiosLoaded() {
        return ModList.get().isLoaded("curios");
    }

    public static void register(IEventBus modBus) {
        // CuriosCompat is only reached when Curios is loaded, and its setup runs as queued work.
        modBus.addListener((FMLCommonSetupEvent event) -> { if (curiosLoaded()) event.enqueueWork(CuriosCompat::register); });
        NeoForge.EVENT_BUS.addListener(Worn::tickInventory);
    }

    /** Every equipped Curios stack, across all slots. */
    public static List<ItemStack> curios(LivingEntity entity) {
        // Always an empty list when Curios is absent.
        return curiosLoaded() ? CuriosCompat.equipped(entity) : List.of();
    }

    /**
     * Ticks each Wearable item the player carries once per item; items already sitting in a
     * Curios slot are skipped.
     */
    private static void tickInventory(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        Set<Item> ticked = new HashSet<>();
        if (curiosLoaded()) {
            // Items already in a Curios slot are marked first so the loop below never ticks them.
            for (ItemStack worn : curios(player)) if (!worn.isEmpty()) ticked.add(worn.getItem());
        }
        for (ItemStack stack : carried(player)) {
            // add returns false for an item seen before, so several stacks of one item tick once,
            // with the first stack in carried order.
            if (stack.getItem() instanceof Wearable wearable && ticked.add(stack.getItem())) {
                wearable.wornTick(player, stack);
            }
        }
    }

    /** First stack of this item in a Curios slot, else anywhere the player carries it. */
    public static ItemStack find(LivingEntity entity, Item item) {
        if (curiosLoaded()) {
            for (ItemStack worn : curios(entity)) {
                if (worn.is(item)) return worn;
            }
        }
        // Unlike findWorn, this falls back to the inventory even when Curios is loaded.
        return carried(entity, item);
    }

    /**
     * With Curios loaded, only a stack in a Curios slot; without it, anywhere the player
     * carries it.
     */
    public static ItemStack findWorn(LivingEntity entity, Item item) {
        if (curiosLoaded()) {
            for (ItemStack worn : curios(entity)) {
                if (worn.is(item)) return worn;
            }
            // With Curios loaded, a stack that is only carried is never reported.
            return ItemStack.EMPTY;
        }
        return carried(entity, item);
    }

    /** First stack of this item a player carries; empty for anything that is not a player. */
    private static ItemStack carried(LivingEntity entity, Item item) {
        if (entity instanceof Player player) {
            for (ItemStack carried : carried(player)) if (carried.is(item)) return carried;
        }
        // Returns the empty stack, never null, so callers test with isEmpty.
        return ItemStack.EMPTY;
    }

    /** Everything a player carries: offhand, main inventory with hotbar, and armour. */
    public static List<ItemStack> carried(Player player) {
        // Room for the offhand plus the four armour slots on top of the inventory.
        List<ItemStack> all = new ArrayList<>(player.getInventory().getNonEquipmentItems().size() + 5);
        // The offhand comes first, so its stack wins over the same item elsewhere.
        all.add(player.getOffhandItem());
        all.addAll(player.getInventory().getNonEquipmentItems());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) all.add(player.getItemBySlot(slot));
        }
        return all;
    }
}
