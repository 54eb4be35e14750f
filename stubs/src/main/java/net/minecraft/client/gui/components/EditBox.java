// Stand-in for Minecraft's EditBox: a text field; typing keeps the keys out of the game's key mappings.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
    }
}
