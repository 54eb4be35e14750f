// Stand-in for Minecraft's LevelData: only the world spawn (respawn data) is kept.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
    record RespawnData(GlobalPos globalPos, float yaw, float pitch) {
        public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
            return new RespawnData(GlobalPos.of(dimension, pos), yaw, pitch);
        }

        public BlockPos pos() { return globalPos.pos(); }
        public ResourceKey<Level> dimension() { return globalPos.dimension(); }
    }
}
