// Stand-in for Minecraft's ParticleOptions: a particle type with its settings (particles are only recorded).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
