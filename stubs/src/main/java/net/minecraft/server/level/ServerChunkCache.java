// Stand-in for Minecraft's ServerChunkCache: no chunks are cached; it hands out the generator state and chunk map.
package net.minecraft.server.level;

import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    public final ChunkMap chunkMap = new ChunkMap();
    private final RandomState randomState = new RandomState();

    public RandomState randomState() { return randomState; }
}
