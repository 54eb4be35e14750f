// Stand-in for FTB Ultimine: per-player break-mode data (by UUID). When a player with the mode held breaks a block,
// the vein of that block is selected and cached before the block goes; breaking the vein itself is left out.
package dev.ftb.mods.ftbultimine;

import dev.ftb.mods.ftbultimine.config.FTBUltimineServerConfig;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class FTBUltimine {
    private static final FTBUltimine INSTANCE = new FTBUltimine();
    private final Map<UUID, FTBUltiminePlayerData> data = new HashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener(FTBUltimine::onBreak);
    }

    private FTBUltimine() {}

    public static FTBUltimine getInstance() {
        return INSTANCE;
    }

    public synchronized FTBUltiminePlayerData getOrCreatePlayerData(Player player) {
        return data.computeIfAbsent(player.getUUID(), id -> new FTBUltiminePlayerData());
    }

    private static void onBreak(BreakBlockEvent event) {
        if (ModList.get().isLoaded("ftbultimine") && event.getPlayer() instanceof ServerPlayer player) {
            FTBUltiminePlayerData d = INSTANCE.getOrCreatePlayerData(player);
            if (d.isPressed()) {
                d.updateBlocks(player, event.getPos(), Direction.UP, false, FTBUltimineServerConfig.getMaxBlocks(player));
            }
        }
    }
}
