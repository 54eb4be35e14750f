// Stand-in for Minecraft's KeyboardHandler: key presses given by the launcher or a test go to the open screen
// (after ScreenEvent.KeyPressed.Pre) or, with no screen, to the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> held = new HashSet<>();

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    boolean isShiftHeld() {
        return held.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || held.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** action: GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE. */
    public void keyPress(long window, int action, KeyEvent event) {
        boolean down = action != GLFW.GLFW_RELEASE;
        if (down) {
            held.add(event.key());
        } else {
            held.remove(event.key());
        }
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(event.key());
        Screen screen = minecraft.screen;
        if (screen == null) {
            KeyMapping.set(key, down);
            if (action == GLFW.GLFW_PRESS) {
                KeyMapping.click(key);
            }
        } else if (!down) {
            KeyMapping.set(key, false);
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event)).isCanceled()) {
            screen.keyPressed(event);
        }
    }
}
