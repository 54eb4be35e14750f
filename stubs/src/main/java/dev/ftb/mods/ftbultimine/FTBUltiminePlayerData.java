// Stand-in for FTB Ultimine's player data: whether the mode key is held, and the cached vein: the blocks of the same
// block as the origin, connected through faces, edges or corners, nearest first, up to the limit.
package dev.ftb.mods.ftbultimine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FTBUltiminePlayerData {
    private boolean pressed;
    private BlockPos cachedOrigin;
    private List<BlockPos> cached = List.of();

    public boolean isPressed() { return pressed; }

    public void setPressed(boolean pressed) { this.pressed = pressed; }

    /** Selects the vein from the origin, unless it is already cached for that origin and not forced. */
    public void updateBlocks(ServerPlayer player, BlockPos origin, Direction face, boolean force, int maxBlocks) {
        if (!force && origin.equals(cachedOrigin) && !cached.isEmpty()) return;
        Level level = player.level();
        BlockState state = level.getBlockState(origin);
        cachedOrigin = origin.immutable();
        cached = state.isAir() ? List.of() : vein(level, cachedOrigin, state.getBlock(), maxBlocks);
    }

    private static List<BlockPos> vein(Level level, BlockPos origin, Block block, int max) {
        List<BlockPos> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>(Set.of(origin));
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(origin));
        while (!queue.isEmpty() && out.size() < max) {
            BlockPos pos = queue.poll();
            out.add(pos);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = pos.offset(dx, dy, dz);
                        if (seen.add(next) && level.getBlockState(next).getBlock() == block) queue.add(next);
                    }
                }
            }
        }
        return out;
    }

    public boolean hasCachedPositions() { return !cached.isEmpty(); }

    public Collection<BlockPos> cachedPositions() { return cached; }

    public void clearCache() {
        cached = List.of();
        cachedOrigin = null;
    }
}
