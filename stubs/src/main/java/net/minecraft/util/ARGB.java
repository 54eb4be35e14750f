// Stand-in for Minecraft's ARGB: packing of 32-bit colours.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    /** An RGB colour with an alpha from 0 to 1. */
    public static int color(float alpha, int rgb) {
        return Mth.floor(Mth.clamp(alpha, 0F, 1F) * 255F) << 24 | rgb & 0xFFFFFF;
    }
}
