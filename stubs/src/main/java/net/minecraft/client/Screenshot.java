// Stand-in for Minecraft's Screenshot: nothing is drawn, so it writes a blank placeholder PNG of the frame's size.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
            Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        // The image stays black here, unlike the game, which copies the render target's pixels
        // into it.
        BufferedImage blank = new BufferedImage(Math.max(1, target.width / downscale),
                Math.max(1, target.height / downscale), BufferedImage.TYPE_INT_RGB);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(blank, "png", file);
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
