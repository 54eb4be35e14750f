// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: shown even when particles are turned down (nothing is shown here). */
    protected ParticleType(boolean overrideLimiter) {}

    @Override
    public String toString() { return "ParticleType{" + BuiltInRegistries.PARTICLE_TYPE.getKey(this) + "}"; }
}
