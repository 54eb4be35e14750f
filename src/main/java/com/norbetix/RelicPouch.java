package com.norbetix;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Pouch storage rules: a pouch keeps its contents in its container component and its capacity is
 * counted in stacks, not items.
 */
public final class RelicPouch {
    private RelicPouch() {
    }

    /** Copies of the pouch's stored stacks. Callers may mutate them, then {@link #store}. */
    public static List<ItemStack> contents(ItemStack pouch) {
        List<ItemStack> out = new ArrayList<>();
        // The stream yields copies, so editing them changes nothing until store is called.
        pouch.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItemCopyStream().forEach(out::add);
        return out;
    }

    /** Writes stacks back; empty ones are dropped rather than stored. */
    public static void store(ItemStack pouch, List<ItemStack> items) {
        // Emptied stacks are removed, so they never count toward the stack cap.
        List<ItemStack> kept = items.stream().filter(s -> !s.isEmpty()).toList();
        pouch.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(NonNullList.copyOf(kept)));
    }

    /**
     * Adds what fits and returns the remainder, leaving {@code incoming} untouched. {@code
     * maxStacks} is how many stacks the pouch holds; items the {@code accepts} filter rejects are
     * never taken.
     */
    public static ItemStack insert(ItemStack pouch, ItemStack incoming, int maxStacks, Predicate<ItemStack> accepts) {
        // Rejected or empty input comes back as the same instance, not a copy.
        if (incoming.isEmpty() || !accepts.test(incoming)) {
            return incoming;
        }
        List<ItemStack> items = contents(pouch);
        ItemStack rest = incoming.copy();
        for (ItemStack slot : items) {
            if (rest.isEmpty()) {
                break;
            }
            if (ItemStack.isSameItemSameComponents(slot, rest)) {
                // Existing stacks are topped up first. A stack of 60 with a max of 64 takes
                // min(rest, 4).
                int move = Math.min(rest.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(move);
                rest.shrink(move);
            }
        }
        // New stacks are opened only while below maxStacks. A pouch already over the cap gets no
        // new stacks.
        while (!rest.isEmpty() && items.size() < maxStacks) {
            int move = Math.min(rest.getCount(), rest.getMaxStackSize());
            items.add(rest.split(move));
        }
        // The component is written only if something actually moved.
        if (rest.getCount() != incoming.getCount()) {
            store(pouch, items);
        }
        return rest;
    }

    /** Removes a whole stack by index, or returns empty for an index out of range. */
    public static ItemStack take(ItemStack pouch, int index) {
        List<ItemStack> items = contents(pouch);
        // The index counts only the non-empty stacks, in contents() order.
        if (index < 0 || index >= items.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = items.remove(index);
        store(pouch, items);
        return taken;
    }

    /**
     * A right click on the pouch with the cursor. With an empty cursor the chosen stack comes out
     * onto the cursor; otherwise the carried stack goes in and the remainder stays on the cursor.
     */
    public static boolean clickedWith(ItemStack pouch, ItemStack carried, ClickAction action,
                                      SlotAccess cursor, int maxStacks, Predicate<ItemStack> accepts, int chosen) {
        if (action != ClickAction.SECONDARY) {
            return false;
        }
        if (carried.isEmpty()) {
            ItemStack out = take(pouch, chosen);
            if (out.isEmpty()) {
                return false;
            }
            cursor.set(out);
            return true;
        }
        if (!accepts.test(carried)) {
            return false;
        }
        // The cursor receives the remainder, which is the full carried amount when nothing fit.
        cursor.set(insert(pouch, carried, maxStacks, accepts));
        return true;
    }

    /**
     * A right click with the pouch on a slot. An empty slot receives the chosen stack; an
     * accepted stack in the slot is moved into the pouch as far as it fits.
     */
    public static boolean clickedOnSlot(ItemStack pouch, Slot slot, ClickAction action, Player player,
                                        int maxStacks, Predicate<ItemStack> accepts, int chosen) {
        if (action != ClickAction.SECONDARY) {
            return false;
        }
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            ItemStack out = take(pouch, chosen);
            if (out.isEmpty()) {
                return false;
            }
            ItemStack rest = slot.safeInsert(out);
            if (!rest.isEmpty()) {
                // No room at the slot: the stack goes back into the pouch.
                insert(pouch, rest, maxStacks + 1, s -> true); // past the cap beats losing it
            }
            return true;
        }
        if (!accepts.test(inSlot) || !slot.mayPickup(player)) {
            return false;
        }
        // This dry run on a copy counts what fits without changing the pouch. A slot of 40 with 15
        // left over gives room 25.
        int room = inSlot.getCount() - insert(pouch.copy(), inSlot, maxStacks, accepts).getCount();
        if (room <= 0) {
            return false; // nothing fits
        }
        // safeTake may hand over less than room, or nothing, if the slot refuses.
        ItemStack taken = slot.safeTake(inSlot.getCount(), room, player);
        if (taken.isEmpty()) {
            return false;
        }
        ItemStack rest = insert(pouch, taken, maxStacks, accepts); // capacity unchanged since the dry run
        if (!rest.isEmpty()) {
            // Leftovers go back to the slot, then to the inventory, and are dropped only as a last
            // resort, so nothing is lost.
            ItemStack back = slot.safeInsert(rest);
            if (!back.isEmpty() && !player.getInventory().add(back)) {
                player.drop(back, false);
            }
        }
        return true;
    }

    /**
     * Pulls every stack from the player's inventory that matches something already in the pouch
     * into it.
     *
     * @return the number of items moved
     */
    public static int gather(Player player, ItemStack pouch, int maxStacks, Predicate<ItemStack> accepts) {
        // Kinds are fixed before the loop, so only stacks matching the pouch's starting contents
        // are pulled.
        List<ItemStack> kinds = contents(pouch);
        int moved = 0;
        Inventory inv = player.getInventory();
        // Main inventory only; the hotbar (slots 0-8) is skipped.
        for (int i = Inventory.SELECTION_SIZE; i < inv.getNonEquipmentItems().size(); i++) {
            ItemStack slot = inv.getNonEquipmentItems().get(i);
            // The identity check keeps the pouch from being inserted into itself.
            if (slot.isEmpty() || slot == pouch
                    || kinds.stream().noneMatch(k -> ItemStack.isSameItemSameComponents(k, slot))) {
                continue;
            }
            ItemStack rest = insert(pouch, slot, maxStacks, accepts);
            moved += slot.getCount() - rest.getCount();
            // insert never changes the slot stack, so the remainder has to be written back into
            // the slot.
            inv.getNonEquipmentItems().set(i, rest);
        }
        return moved;
    }
}
