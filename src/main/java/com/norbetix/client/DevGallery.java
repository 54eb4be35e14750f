/*
 * Runs a fixed screenshot script for the relic art, keyed to the running tick count t. Each
 * scheduled tick fires one step: world changes go through DevShowcase.onServer, and screenshots go
 * through DevShowcase.shot. The stage and the day shots come first, at ticks 60 to 120. Then comes
 * the hand sweep from HAND_START, then the third-person, night and inventory steps, all timed as
 * offsets from handEnd. RELICS drives the sweep, the framed wall, the loose floor items and the
 * inventory fill, so its length sets both the timeline and the layout.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.compat.curios.CuriosCompat;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Dev-only art walkthrough (-Dnorbetix.gallery=true). Every relic held in
 * first person, a framed wall and loose relics by day and night, a few relics held
 * in third person, then the inventory.
 */
final class DevGallery {
    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case; a
     * missing property or any other value leaves it false.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.gallery");

    /**
     * The order here sets each relic's turn in the sweep, its place on the wall and its inventory
     * slot. With these 27 entries, handEnd is 150 + 27 * 12 = 474.
     */
    private static final String[] RELICS = {
            "shadow_glaive", "repair_talisman", "zephyr_blade", "harvest_band", "tide_ember_amulet",
            "wind_sail", "soul_body_stone", "linking_book", "golden_eye", "luggage",
            "crimson_blade", "divining_rod", "kings_key", "thundercaller", "holy_cloak",
            "moonworm_queen", "pickarang", "trowel",
            "skillet", "quiver", "lunch_basket", "shoulder_dragon", "silk_bracelet",
            "miners_ring", "witch_hat", "sonic_glasses", "wind_staff"
    };

    private static final int HAND_START = 150;
    private static final int HAND_STEP = 12;

    private DevGallery() {}

    static void tick(Minecraft mc, int t) {
        if (mc.player == null) return;
        // Every later step is an offset from this first tick after the sweep, so adding relics
        // shifts them without editing any numbers.
        int handEnd = HAND_START + RELICS.length * HAND_STEP;

        // Phase 1: hold every relic in first person (slot 0), screenshot near each end.
        if (t >= HAND_START && t < handEnd) {
            // For example, t = 171 gives i = 1 and phase 9, so repair_talisman, handed over at t =
            // 162, is shot nine ticks after it entered the hand.
            int i = (t - HAND_START) / HAND_STEP;
            int phase = (t - HAND_START) % HAND_STEP;
            if (phase == 0) {
                DevShowcase.onServer(mc, p -> hold(p, RELICS[i]));
            }
            if (phase == HAND_STEP - 3) {
                DevShowcase.shot(mc, "gallery_hand_" + RELICS[i]);
            }
            // Returning here is harmless because no other step falls in this window: the world
            // steps end at tick 120 and the rest start at handEnd + 1.
            return;
        }

        // Phase 2: the world.
        switch (t) {
            // Setup must come before any shot, because the wall, frames, daylight and clear
            // weather it creates are what every shot shows.
            case 60 -> DevShowcase.onServer(mc, DevGallery::setup);
            case 70 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            case 100 -> DevShowcase.shot(mc, "gallery_wall_day");
            // Yaw 0 faces south toward the wall, and pitch 55 tilts the view down onto the loose
            // relics. The teleport at tick 120 restores pitch 8 for the sweep.
            case 105 -> DevShowcase.onServer(mc, p -> DevShowcase.command(p, "tp @s ~ ~ ~ 0 55"));
            case 115 -> DevShowcase.shot(mc, "gallery_ground_day");
            case 120 -> DevShowcase.onServer(mc, p -> DevShowcase.command(p, "tp @s ~ ~ ~ 0 8"));
        }

        // Crimson blade in first person (day).
        if (t == handEnd + 1) DevShowcase.onServer(mc, p -> hold(p, "crimson_blade"));
        if (t == handEnd + 12) DevShowcase.shot(mc, "gallery_blade_a");
        if (t == handEnd + 13) DevShowcase.shot(mc, "gallery_blade_b");
        // Each hold gets nine to eleven ticks before its shot.
        if (t == handEnd + 14) mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);

        // Third person, holding a few relics in turn.
        if (t == handEnd + 15) DevShowcase.onServer(mc, p -> hold(p, "luggage"));
        if (t == handEnd + 28) DevShowcase.shot(mc, "gallery_third_luggage");
        if (t == handEnd + 29) DevShowcase.onServer(mc, p -> hold(p, "linking_book"));
        if (t == handEnd + 40) DevShowcase.shot(mc, "gallery_third_book");
        if (t == handEnd + 41) DevShowcase.onServer(mc, p -> hold(p, "golden_eye"));
        if (t == handEnd + 50) DevShowcase.shot(mc, "gallery_third_eye");

        // Phase 3: night.
        if (t == handEnd + 55) {
            // First person again so the night shots match the day ones; 18000 is vanilla midnight.
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            DevShowcase.onServer(mc, p -> DevShowcase.command(p, "time set 18000"));
        }
        if (t == handEnd + 75) DevShowcase.shot(mc, "gallery_wall_night");
        if (t == handEnd + 80) DevShowcase.onServer(mc, p -> DevShowcase.command(p, "tp @s ~ ~ ~ 0 55"));
        if (t == handEnd + 90) DevShowcase.shot(mc, "gallery_ground_night");

        // Phase 4: full inventory.
        if (t == handEnd + 95) {
            DevShowcase.onServer(mc, p -> {
                // Slots 0 to 26 cover the hotbar and the first two main inventory rows, so every
                // relic is visible in the opened screen.
                for (int i = 0; i < RELICS.length; i++) {
                    p.getInventory().setItem(i, stack(RELICS[i]));
                }
                p.inventoryMenu.broadcastChanges();
            });
            mc.setScreen(new InventoryScreen(mc.player));
        }
        if (t == handEnd + 105) DevShowcase.shot(mc, "gallery_inventory");
        if (t == handEnd + 110) {
            NorbeTix.LOGGER.info("[showcase] done");
            mc.stop();
        }
    }

    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(NorbeTix.id(id)));
    }

    /** Puts the relic in hotbar slot 0 and selects that slot. */
    private static void hold(ServerPlayer p, String id) {
        // Slot 0 is selected before it is filled, so the new stack lands in the main hand.
        // broadcastChanges sends the slot to the client.
        p.getInventory().selected = 0;
        p.getInventory().setItem(0, stack(id));
        p.inventoryMenu.broadcastChanges();
    }

    private static void setup(ServerPlayer p) {
        int x = p.getBlockX();
        int z = p.getBlockZ();
        // This gives the first free y above the top non-leaf blocking block, so the teleport puts
        // the player on the ground at the block centre.
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);

        DevShowcase.command(p, "time set 6000");
        DevShowcase.command(p, "weather clear");
        DevShowcase.command(p, "gamemode creative");
        p.getInventory().clearContent();
        CuriosCompat.clear(p);
        // Removes non-player entities within 40 blocks, which includes frames and loose items that
        // an earlier run left behind.
        DevShowcase.command(p, "kill @e[type=!player,distance=..40]");

        // Floor, cleared space and a plank wall to the south; every relic framed on the
        // wall, plus loose relics on the floor for the ground shots.
        DevShowcase.command(p, "fill ~-10 ~-1 ~-2 ~10 ~-1 ~8 minecraft:smooth_stone");
        DevShowcase.command(p, "fill ~-10 ~ ~-2 ~10 ~5 ~8 minecraft:air");
        DevShowcase.command(p, "fill ~-10 ~ ~6 ~10 ~4 ~6 minecraft:dark_oak_planks");
        DevShowcase.command(p, "tp @s ~ ~ ~ 0 8");
        for (int i = 0; i < RELICS.length; i++) {
            // The frames form three rows of nine, at x -8 to 8 in steps of two and at heights 3, 2
            // and 1. For example, i = 10 gives col 1 and row 1, so a frame at ~-6 ~2 ~5.
            int col = i % 9;
            int row = i / 9;
            int fx = -8 + col * 2;
            int fy = 3 - row;
            DevShowcase.command(p,
                    "summon item_frame ~" + fx + " ~" + fy + " ~5 {Facing:2,Fixed:1b,Invisible:0b,"
                    + "Item:{id:\"forsaken_relics:" + RELICS[i] + "\",count:1}}");
            // The loose items form rows of thirteen at x -6 to 6. Because i / 13 is integer
            // division, the rows sit at z 2.5, 3.7 and 4.9, and only i = 26 is in the last row.
            double gx = -6.0 + (i % 13);
            double gz = 2.5 + (i / 13) * 1.2;
            // PickupDelay 32767 blocks pickup, Age -32768 blocks despawning, and NoGravity keeps
            // each item 0.3 above the floor.
            DevShowcase.command(p,
                    "summon item ~" + gx + " ~0.3 ~" + gz + " {Item:{id:\"forsaken_relics:" + RELICS[i]
                    + "\",count:1},PickupDelay:32767,NoGravity:1b,Age:-32768}");
        }
    }
}
