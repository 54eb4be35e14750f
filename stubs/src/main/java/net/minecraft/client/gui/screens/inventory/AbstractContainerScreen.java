// Stand-in for Minecraft's AbstractContainerScreen: shows a menu's slots; finds the slot under the pointer and
// shows its item's tooltip. Closing it closes the menu on the server.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** The slot whose 16x16 square is under the pointer, or null. */
    @Nullable
    public Slot getSlotUnderMouse() {
        Window window = minecraft.getWindow();
        double x = minecraft.mouseHandler.getScaledXPos(window) - leftPos;
        double y = minecraft.mouseHandler.getScaledYPos(window) - topPos;
        for (Slot slot : menu.slots) {
            // Inactive slots can match here too; the game skips slots that are not active.
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        // Only the title is drawn; the game also draws the player inventory's label.
        graphics.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) {
                graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        Slot hovered = getSlotUnderMouse();
        if (hovered != null && hovered.hasItem() && menu.getCarried().isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, getTooltipFromItem(minecraft, hovered.getItem()),
                    mouseX, mouseY);
        }
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
