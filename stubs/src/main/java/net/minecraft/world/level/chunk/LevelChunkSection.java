// Stand-in for Minecraft's LevelChunkSection: a view of the 4096 block states of a 16-block cube (null is air).
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class LevelChunkSection {
    private final BlockState @Nullable [] states;

    public LevelChunkSection(BlockState @Nullable [] states) {
        this.states = states;
    }

    /** x, y, z are 0..15 within the section. */
    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = states == null ? null : states[y << 8 | z << 4 | x];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean hasOnlyAir() {
        if (states == null) return true;
        for (BlockState state : states) if (state != null) return false;
        return true;
    }

    public boolean maybeHas(Predicate<BlockState> test) {
        if (states == null) return test.test(Blocks.AIR.defaultBlockState());
        for (BlockState state : states) if (test.test(state == null ? Blocks.AIR.defaultBlockState() : state)) return true;
        return false;
    }
}
