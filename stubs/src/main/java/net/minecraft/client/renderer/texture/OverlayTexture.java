// Stand-in for Minecraft's OverlayTexture: the packed coordinate meaning "no hurt or white overlay".
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
