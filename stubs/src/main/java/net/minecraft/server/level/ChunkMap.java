// Stand-in for Minecraft's ChunkMap: sending chunks to clients; the client view shares the level, so nothing to send.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    public void resendBiomesForChunks(List<ChunkAccess> chunks) {}
}
