package com.norbetix;

import com.norbetix.compat.ultimine.UltimineCompat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * The optional FTB Ultimine bridge for the pickarang. The bridge classes live in
 * {@code compat.ultimine} and are only used when that mod is loaded; a failure switches the
 * bridge off and logs it, so a bad install doesn't keep throwing.
 */
public final class UltimineHook {

    /**
     * Checked once, when the class loads.
     */
    private static boolean enabled = ModList.get().isLoaded("ftbultimine");

    private UltimineHook() {
    }

    private static void fail(Throwable error) {
        // Once switched off the bridge stays off; nothing here turns it back on.
        enabled = false;
        NorbeTix.LOGGER.warn("FTB Ultimine support for the pickarang switched off", error);
    }

    /**
     * The blocks a pickarang break should take along with the struck one, from FTB Ultimine's
     * selection — or empty when the bridge is off or fails.
     */
    public static List<BlockPos> extra(ServerPlayer player, BlockPos pos, Direction face) {
        if (!enabled) {
            return List.of();
        }
        try {
            // The struck block is removed, so callers get only the extra blocks.
            return UltimineCompat.selection(player, pos, face).stream()
                .filter(at -> !at.equals(pos))
                .toList();
        } catch (Throwable error) {
            fail(error);
            return List.of();
        }
    }

    /** Suspend FTB Ultimine for the player, returning the token to pass to {@link #resume}. */
    public static boolean suspend(ServerPlayer player) {
        // A false token makes the matching resume do nothing.
        if (!enabled) {
            return false;
        }
        try {
            return UltimineCompat.suspend(player);
        } catch (Throwable error) {
            fail(error);
            return false;
        }
    }

    /** Give FTB Ultimine the player back if it was suspended. */
    public static void resume(ServerPlayer player, boolean suspended) {
        // Decided by the token alone, not by enabled, so a suspension made before a failure is
        // still undone.
        if (!suspended) {
            return;
        }
        try {
            UltimineCompat.resume(player);
        } catch (Throwable error) {
            fail(error);
        }
    }

    /** Exhaust FTB Ultimine after a batch the relic itself broke. */
    public static void exhaust(ServerPlayer player) {
        if (!enabled) {
            return;
        }
        try {
            UltimineCompat.exhaust(player);
        } catch (Throwable error) {
            fail(error);
        }
    }
}
