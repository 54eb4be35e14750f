// Stand-in for Minecraft's LevelChunk: a view of one 16x16 column of a level's block map (nothing is loaded).
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, int x, int z) {
        super(level, new ChunkPos(x, z));
    }

    public Level getLevel() { return level; }
    /**
     * Any position is read from the level, even one outside this chunk; Minecraft's chunk reads
     * its own sections by the position's low bits.
     */
    public BlockState getBlockState(BlockPos at) { return level.getBlockState(at); }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return level.blockEntitiesIn(chunkPos.x(), chunkPos.z()); }

    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = getSection(i);
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        int sectionY = (level.getMinY() >> 4) + index;
        return new LevelChunkSection(level.sectionStates(SectionPos.asLong(chunkPos.x(), sectionY, chunkPos.z())));
    }
}
