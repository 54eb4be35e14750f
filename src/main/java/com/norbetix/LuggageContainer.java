package com.norbetix;

import com.norbetix.relic.ForsakenRelic;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * The stored state of a Luggage. It works like any container, but every change writes
 * straight into the relic's container component, so the contents follow the item.
 * Another luggage cannot be packed inside.
 */
public class LuggageContainer extends SimpleContainer {

    /**
     * The component is always read into, and written from, at most this many entries.
     */
    public static final int MAX_SLOTS = 256;

    private final ItemStack relic;
    private final Predicate<Player> stillValid;
    private final List<ItemStack> overflow = new ArrayList<>();

    /**
     * Every change is written into this exact stack, so it must be the live stack the player
     * holds.
     */
    public LuggageContainer(ItemStack relic, int slots, Predicate<Player> stillValid) {
        super(slots);
        this.relic = relic;
        this.stillValid = stillValid;

        // All 256 entries are read, so items stored past this luggage's slot count are not lost.
        NonNullList<ItemStack> stored = NonNullList.withSize(MAX_SLOTS, ItemStack.EMPTY);
        relic.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(stored);
        for (int i = 0; i < stored.size(); i++) {
            if (i < slots) {
                getItems().set(i, stored.get(i));
            } else if (!stored.get(i).isEmpty()) {
                // Contents beyond this luggage's slots are kept, not shed.
                overflow.add(stored.get(i));
            }
        }
    }

    /** True when the stack is a Forsaken Relic or any item from the "relics" namespace. */
    public static boolean isRelic(ItemStack stack) {
        return stack.getItem() instanceof ForsakenRelic
                || "relics".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
    }

    /** What may be packed: anything that is not a luggage. */
    public static boolean accepts(ItemStack stack) {
        return !(stack.getItem() instanceof LuggageItem);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid.test(player);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Overflow items are appended after the live slots, so they move to new indices. With 27
        // slots, overflow holds at most 229 items, keeping the total within 256.
        List<ItemStack> all = new ArrayList<>(getItems());
        all.addAll(overflow);
        relic.set(DataComponents.CONTAINER,
                ItemContainerContents.fromItems(all.subList(0, Math.min(all.size(), MAX_SLOTS))));
    }

    /** Pours a stack in; returns the remainder that did not fit. */
    public ItemStack insert(ItemStack incoming) {
        // Rejected stacks come back unchanged as the remainder.
        if (!accepts(incoming)) {
            return incoming;
        }
        ItemStack rest = addItem(incoming);
        setChanged();
        return rest;
    }
}
