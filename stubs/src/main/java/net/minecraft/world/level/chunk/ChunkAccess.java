// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level; its biome cells are read and filled in the level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;

public abstract class ChunkAccess {
    protected final Level level;
    protected final ChunkPos chunkPos;

    protected ChunkAccess(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
    }

    public ChunkPos getPos() { return chunkPos; }

    /** Quart coordinates (block / 4). */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) { return level.getNoiseBiome(x, y, z); }

    /** Sets every biome cell of the column to what the resolver gives for it. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int x0 = chunkPos.x() << 2, z0 = chunkPos.z() << 2;
        int y0 = level.getMinY() >> 2, y1 = level.getMaxY() >> 2;
        for (int x = x0; x < x0 + 4; x++)
            for (int z = z0; z < z0 + 4; z++)
                for (int y = y0; y <= y1; y++) level.setNoiseBiome(x, y, z, resolver.getNoiseBiome(x, y, z, sampler));
    }

    /** Nothing is saved, so there is nothing to mark. */
    public void markUnsaved() {}
}
