// Stand-in for FTB Ultimine's server config: the vein size limit and the food exhaustion per mined block.
package dev.ftb.mods.ftbultimine.config;

import net.minecraft.server.level.ServerPlayer;

public final class FTBUltimineServerConfig {
    private FTBUltimineServerConfig() {}

    public static int maxBlocks = 64;
    public static double exhaustionPerBlock = 20.0;

    public static int getMaxBlocks(ServerPlayer player) {
        return maxBlocks;
    }

    public static double getExhaustionPerBlock(ServerPlayer player) {
        return exhaustionPerBlock;
    }
}
