// Stand-in for Minecraft's BiomeResolver: gives the biome for a cell (quart coordinates) when a chunk is filled.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
