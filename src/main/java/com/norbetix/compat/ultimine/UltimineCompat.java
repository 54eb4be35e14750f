package com.norbetix.compat.ultimine;

import dev.ftb.mods.ftbultimine.FTBUltimine;
import dev.ftb.mods.ftbultimine.FTBUltiminePlayerData;
import dev.ftb.mods.ftbultimine.config.FTBUltimineServerConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bridges to FTB Ultimine's per-player break-mode state.
 */
public final class UltimineCompat {
  private UltimineCompat() {}

  private static FTBUltiminePlayerData data(ServerPlayer player) {
    return FTBUltimine.getInstance().getOrCreatePlayerData(player);
  }

  /** The vein Ultimine selects when breaking from {@code origin} — empty when
   *  no break mode is held or no positions were cached. */
  public static List<BlockPos> selection(ServerPlayer player, BlockPos origin, Direction face) {
    FTBUltiminePlayerData data = data(player);
    if (!data.isPressed()) {
      return List.of();
    }
    // This fills the player's cached positions, capped by the per-player max block count from
    // server config.
    data.updateBlocks(player, origin, face, false, FTBUltimineServerConfig.getMaxBlocks(player));
    // The list is copied before clearCache, so the returned selection no longer depends on the
    // cache.
    List<BlockPos> vein = data.hasCachedPositions() ? new ArrayList<>(data.cachedPositions()) : List.of();
    // Clearing here means the next call rebuilds the cache from its own origin and face.
    data.clearCache();
    return vein;
  }

  /** Releases the held mode; returns whether one was held. */
  public static boolean suspend(ServerPlayer player) {
    FTBUltiminePlayerData data = data(player);
    if (!data.isPressed()) {
      return false;
    }
    // Callers pair this with resume(), and call resume only when suspend returned true, so a mode
    // that was never held stays released.
    data.setPressed(false);
    return true;
  }

  public static void resume(ServerPlayer player) {
    data(player).setPressed(true);
  }

  /** Charges Ultimine's configured per-block food exhaustion, scaled down;
   *  skipped in creative. */
  public static void exhaust(ServerPlayer player) {
    if (!player.isCreative()) {
      // A configured exhaustion of 20 per block charges 20 * 0.005 = 0.1 per call.
      player.causeFoodExhaustion((float) (FTBUltimineServerConfig.getExhaustionPerBlock(player) * 0.005));
    }
  }

  /**
   * Presses (or releases) the break mode by setting the pressed flag only,
   * without running Ultimine's block update.
   */
  public static void press(ServerPlayer player, boolean pressed) {
    data(player).setPressed(pressed);
  }
}
