// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack and plain left/right clicks (with the items'
// stacked-on hooks); no shift-moving, dragging or syncing to a screen.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract boolean stillValid(Player player);

    /** Would send changed slots to the client; client and server share the stacks here, so there is nothing to send. */
    public void broadcastChanges() {
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /** A pick-up click on a slot: the items' own handling first, then take, put, split or swap. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type != ClickType.PICKUP || slotId < 0 || slotId >= slots.size()) {
            return;
        }
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        SlotAccess cursor = new SlotAccess() {
            @Override
            public ItemStack get() {
                return carried;
            }

            @Override
            public boolean set(ItemStack stack) {
                carried = stack;
                return true;
            }
        };
        if (carried.overrideStackedOnOther(slot, action, player)
                || inSlot.overrideOtherStackedOnMe(carried, slot, action, player, cursor)) {
            return;
        }
        boolean all = action == ClickAction.PRIMARY;
        if (inSlot.isEmpty()) {
            carried = slot.safeInsert(carried, all ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.safeTake(inSlot.getCount(), all ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, player);
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                carried = slot.safeInsert(carried, all ? carried.getCount() : 1);
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack held = carried;
                carried = inSlot;
                slot.set(held);
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    /** Closing the menu hands the carried stack back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried)) {
            player.drop(carried, false);
        }
        carried = ItemStack.EMPTY;
    }
}
