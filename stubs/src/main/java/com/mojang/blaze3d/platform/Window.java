// Stand-in for Blaze3D's Window: a fixed-size virtual window with a GUI scale; no native window is opened.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width = 854;
    private final int height = 480;
    private int guiScale;
    // Read and cleared by the mod's DevMouse through reflection.
    private boolean focused = true;

    public long handle() {
        return 0L;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A requested scale of 0 means the largest that still leaves 320x240 GUI pixels. */
    public int calculateScale(int requested) {
        int scale = 1;
        while (scale != requested && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(int scale) {
        guiScale = scale;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
