package com.norbetix;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The luggage's chest screen over its {@link LuggageContainer}. Its chest slots refuse what the
 * container refuses (another luggage), and while it is open a luggage cannot be taken out of the
 * player's inventory, so the relic that holds the storage stays where it is.
 */
public class LuggageMenu extends ChestMenu {

    public LuggageMenu(MenuType<ChestMenu> type, int id, Inventory inventory, LuggageContainer container, int rows) {
        super(type, id, inventory, container, rows);
    }

    /** Whether the player has a luggage's storage open. */
    public static boolean isOpen(ServerPlayer player) {
        return player.containerMenu instanceof LuggageMenu;
    }

    /** Every slot the chest menu adds goes through here, and is swapped for a guarded one. */
    @Override
    protected Slot addSlot(Slot slot) {
        boolean chest = slot.container instanceof LuggageContainer;
        return super.addSlot(new Slot(slot.container, slot.getContainerSlot(), slot.x, slot.y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return !chest || LuggageContainer.accepts(stack);
            }

            @Override
            public boolean mayPickup(Player player) {
                return chest || LuggageContainer.accepts(getItem());
            }
        });
    }
}
