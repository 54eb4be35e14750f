// Stand-in for Minecraft's MouseHandler: pointer position in window pixels, grab state, and button and
// wheel input handed to the screen or to the key mappings. Nothing is read from a real mouse.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    // These three are written by the mod's DevMouse through reflection.
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    /** Grabbing for play puts the pointer in the middle of the window. */
    public void grabMouse() {
        mouseGrabbed = true;
        xpos = minecraft.getWindow().getWidth() / 2.0;
        ypos = minecraft.getWindow().getHeight() / 2.0;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }

    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }

    /** A press goes to the open screen; without one, to the key mappings bound to that button. */
    public void onButton(long window, MouseButtonInfo button, int action) {
        boolean press = action == GLFW.GLFW_PRESS;
        if (minecraft.screen != null) {
            if (press) {
                Window w = minecraft.getWindow();
                minecraft.screen.mouseClicked(new MouseButtonEvent(getScaledXPos(w), getScaledYPos(w), button), false);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button.button());
        KeyMapping.set(key, press);
        if (press) {
            KeyMapping.click(key);
        }
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.screen != null) {
            Window w = minecraft.getWindow();
            minecraft.screen.mouseScrolled(getScaledXPos(w), getScaledYPos(w), xOffset, yOffset);
        }
    }
}
