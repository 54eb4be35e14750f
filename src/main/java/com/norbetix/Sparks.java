package com.norbetix;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;

/**
 * Small particle helpers.
 */
public final class Sparks {
    private Sparks() {}

    /**
     * Returns a coloured dust particle used as a spark. The lifetime and friction arguments are not used.
     */
    public static ParticleOptions spark(int r, int g, int b, float size, int lifetime, float friction) {
        // Dust scale is four times the requested size, never below 0.4.
        int argb = r << 16 | g << 8 | b;
        // r, g and b must each be 0–255 or they spill into the neighbouring channel; size 0.25
        // gives scale 1.0.
        return new DustParticleOptions(argb, Math.max(0.4f, size * 4.0f));
    }
}
