// Stand-in for Minecraft's Inventory: 36 main slots (the first 9 the hotbar), armour at 36-39 and the off hand at 40, with the selected slot.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    /** The equipment slot held at each index past the main inventory. */
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private int selected;

    public Inventory(Player player) { this.player = player; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }
    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() { return items.get(selected); }
    public ItemStack setSelectedItem(ItemStack stack) { return items.set(selected, stack); }

    /** The stack in an equipment slot; the main hand is the selected hotbar slot. */
    ItemStack getEquipped(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? getSelectedItem() : equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    void setEquipped(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            setSelectedItem(stack);
        } else {
            equipment.put(slot, stack);
        }
    }

    @Override public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT.length; }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return slot >= 0 ? items.get(slot) : ItemStack.EMPTY;
        return slot - INVENTORY_SIZE < EQUIPMENT.length ? equipment.getOrDefault(EQUIPMENT[slot - INVENTORY_SIZE], ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot >= INVENTORY_SIZE && slot - INVENTORY_SIZE < EQUIPMENT.length) {
            equipment.put(EQUIPMENT[slot - INVENTORY_SIZE], stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
        equipment.clear();
    }

    /**
     * Does nothing in this stub; Minecraft's inventory counts each change here.
     */
    @Override public void setChanged() { }
    @Override public boolean stillValid(Player player) { return player.isAlive(); }

    /** Adds as much of the stack as fits, merging into like stacks first; the stack is shrunk by what went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        if (slot >= 0) {
            // A given slot that is taken refuses the whole stack here; Minecraft's inventory adds
            // to a like stack in that slot.
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copy());
            stack.setCount(0);
            return true;
        }
        // Merges into the selected slot, then slots 0 to 35, then the off hand; Minecraft tries
        // the off hand right after the selected slot.
        for (int i = -1; i < getContainerSize() && !stack.isEmpty(); i++) {
            int at = i < 0 ? selected : i;
            if (at >= INVENTORY_SIZE && at != SLOT_OFFHAND) continue;
            ItemStack there = getItem(at);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < there.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                there.grow(moved);
                stack.shrink(moved);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            items.set(free, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) {
            stack.setCount(0);
        }
        return stack.getCount() < before;
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        }
        return -1;
    }

    /** Ticks each carried item: hotbar and main slots, then armour and the off hand. */
    public void tick() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) stack.inventoryTick(player.level(), player, i == selected ? EquipmentSlot.MAINHAND : null);
        }
        for (EquipmentSlot slot : EQUIPMENT) {
            ItemStack stack = equipment.getOrDefault(slot, ItemStack.EMPTY);
            if (!stack.isEmpty()) stack.inventoryTick(player.level(), player, slot);
        }
    }

    /** Drops every stack, as on death. */
    public void dropAll() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty()) {
                player.drop(stack, true);
                setItem(i, ItemStack.EMPTY);
            }
        }
    }
}
