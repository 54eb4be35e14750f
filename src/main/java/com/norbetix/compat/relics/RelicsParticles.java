package com.norbetix.compat.relics;

import it.hurts.sskirillss.relics.utils.ParticleUtils;

import java.awt.Color;

import net.minecraft.core.particles.ParticleOptions;

/**
 * Builds Relics' simple spark particle from a color, size, lifetime and friction.
 */
public final class RelicsParticles {
    private RelicsParticles() {
    }

    /**
     * Each color channel must be between 0 and 255, or java.awt.Color throws
     * IllegalArgumentException.
     */
    public static ParticleOptions spark(int red, int green, int blue, float size, int lifetime, float friction) {
        return ParticleUtils.constructSimpleSpark(new Color(red, green, blue), size, lifetime, friction);
    }
}
