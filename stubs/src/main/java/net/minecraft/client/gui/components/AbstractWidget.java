// Stand-in for Minecraft's AbstractWidget: a rectangle with a message that takes left clicks while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public abstract class AbstractWidget implements GuiEventListener {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Component message;
    public boolean active = true;
    public boolean visible = true;
    @Nullable private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Component getMessage() {
        return message;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        // No click sound plays here, unlike the game, which plays the button sound before onClick.
        onClick(event, doubleClick);
        return true;
    }

    protected abstract void onClick(MouseButtonEvent event, boolean doubleClick);

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        graphics.fill(x, y, x + width, y + height, active ? 0xFF555555 : 0xFF2B2B2B);
        graphics.text(Minecraft.getInstance().font, message, x + 4, y + (height - 8) / 2, 0xFFFFFFFF, true);
        // Only hovering shows the tooltip here; in the game a focused widget reached by keyboard
        // shows it too.
        if (tooltip != null && isMouseOver(mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font, java.util.List.of(tooltip.message()),
                    mouseX, mouseY);
        }
    }
}
