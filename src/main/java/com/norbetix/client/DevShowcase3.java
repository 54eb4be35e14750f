/*
 * Runs a scripted test of two items: tick() is called with an increasing tick number t and
 * performs the step scheduled for that exact tick. Client steps attack, use items, press the sneak
 * key, change the camera and take screenshots. Server steps are passed as ServerPlayer callbacks
 * to DevShowcase.onServer. setupBlade builds a stone arena with three husks and equips a levelled
 * Crimson Blade in bleed mode. Later steps kill one husk, switch to weakness mode and test the
 * sneak-use offering, then setupRod buries ores and puts the Divining Rod in the hand. Husk state
 * is logged between steps, and the client stops at tick 540.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.ModNetwork;
import com.norbetix.ModRegistry;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

/** Automated verification of the Crimson Blade's Blood Rite and the Divining Rod. */
final class DevShowcase3 {

    /**
     * Read once when the class loads, from the JVM system property norbetix.batch3, so it is true
     * only if the game was launched with -Dnorbetix.batch3=true.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.batch3");

    private DevShowcase3() {}

    /**
     * Each case matches one exact tick value, so a tick that is never passed in skips its step.
     * Later cases rely on what earlier ones set up, such as the husks, the blade and the rod.
     */
    static void tick(Minecraft mc, int t) {
        if (mc.player == null) return;
        // Attacks come every 20 ticks: 100, 120, and so on up to 200 gives six bleed-mode hits,
        // and the next line adds three at 280, 300 and 320. So the log at 150 follows the hits at
        // 100, 120 and 140, and the log at 225 follows all six.
        if (t >= 100 && t < 220 && (t - 100) % 20 == 0) attack(mc);
        if (t >= 280 && t < 340 && (t - 280) % 20 == 0) attack(mc);

        switch (t) {
            case 60 -> DevShowcase.onServer(mc, DevShowcase3::setupBlade);
            // First person is set before the screenshot at 125, so the shot shows the blade
            // hitting from the player's view.
            case 70 -> mc.options.setCameraType(CameraType.FIRST_PERSON);

            // blade hits the husks
            case 125 -> DevShowcase.shot(mc, "b3_blade_hit");
            case 150 -> DevShowcase.onServer(mc, p -> log(p, "after 3 hits"));
            case 225 -> DevShowcase.onServer(mc, p -> log(p, "after 6 hits"));

            // finish off the weakest husk
            case 230 -> DevShowcase.onServer(mc, p -> husks(p).stream()
                    .min(Comparator.comparingDouble(LivingEntity::getHealth))
                    .ifPresent(h -> {
                        // The target is the husk with the lowest health within 8 blocks; if none
                        // is found, nothing happens. The 1000 damage, attributed to the player, is
                        // far above the 30 hp maximum, so the hit kills it before the log at 235.
                        NorbeTix.LOGGER.info("[b3] finishing husk with {} health", h.getHealth());
                        h.hurt(p.damageSources().playerAttack(p), 1000);
                    }));
            case 235 -> DevShowcase.onServer(mc, p -> log(p, "after the kill"));

            // switch Blood Rite to weakness mode and respawn the husks
            case 260 -> DevShowcase.onServer(mc, p -> {
                // Fresh 30 hp husks replace the hurt ones, so the three attacks at 280 to 320 in
                // weakness mode start against untouched targets.
                DevShowcase.setMode(p, ModRegistry.CRIMSON_BLADE.get(), "blood_rite", "weakness");
                DevShowcase.command(p, "kill @e[type=husk]");
                summonHusks(p);
            });
            case 345 -> DevShowcase.onServer(mc, p -> log(p, "weakness mode"));

            // offer health with weakness mode active
            case 350 -> {
                // Sneak is held from 350 to 356 and the SneakUse packet is sent at 353 while it is
                // down. The health logged here and at 360 brackets the offering, and the 360 log
                // also records whether strength and speed were applied.
                mc.options.keyShift.setDown(true);
                DevShowcase.onServer(mc, p -> NorbeTix.LOGGER.info(
                        "[b3] before offering: health={}", p.getHealth()));
            }
            case 353 -> PacketDistributor.sendToServer(new ModNetwork.SneakUse(false));
            case 356 -> mc.options.keyShift.setDown(false);
            case 360 -> DevShowcase.onServer(mc, p -> NorbeTix.LOGGER.info(
                    "[b3] after offering: health={} strength={} speed={}",
                    p.getHealth(), p.hasEffect(MobEffects.DAMAGE_BOOST),
                    p.hasEffect(MobEffects.MOVEMENT_SPEED)));

            // divining rod
            case 380 -> DevShowcase.onServer(mc, DevShowcase3::setupRod);
            case 395 -> use(mc);   // use the rod
            case 400 -> DevShowcase.shot(mc, "b3_rod_chat");
            // look down into the ore niche
            case 405 -> DevShowcase.onServer(mc, p -> DevShowcase.command(p, "tp @s ~ ~ ~ 0 70"));
            case 418 -> DevShowcase.shot(mc, "b3_rod_reveal");
            // look back up
            case 430 -> DevShowcase.onServer(mc, p -> DevShowcase.command(p, "tp @s ~ ~ ~ 0 10"));
            case 470 -> DevShowcase.shot(mc, "b3_rod_sense");

            // abilities screens for both items
            case 480 -> DevShowcase.openAbilityScreen(mc, ModRegistry.CRIMSON_BLADE.get());
            case 500 -> DevShowcase.shot(mc, "b3_blade_abilities");
            case 505 -> DevShowcase.openAbilityScreen(mc, ModRegistry.DIVINING_ROD.get());
            case 525 -> DevShowcase.shot(mc, "b3_rod_abilities");

            case 540 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                // Ends the run once every screenshot has been taken.
                mc.stop();
            }
        }
    }

    private static void setupBlade(ServerPlayer p) {
        // flat arena on the surface at the player's position
        int x = p.getBlockX();
        int z = p.getBlockZ();
        // MOTION_BLOCKING_NO_LEAVES gives the first free y above the highest solid non-leaf block,
        // so the player lands on the surface, centred by the +0.5 offsets. The relative fill and
        // summon commands follow the teleport, so they build around the new spot.
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        DevShowcase.command(p, "time set 6000");
        DevShowcase.command(p, "gamemode survival");
        DevShowcase.command(p, "difficulty easy");
        // Lays a 13 by 13 stone floor one block below the feet, then clears the 5 layers above it.
        DevShowcase.command(p, "fill ~-6 ~-1 ~-6 ~6 ~-1 ~6 minecraft:stone");
        DevShowcase.command(p, "fill ~-6 ~ ~-6 ~6 ~4 ~6 minecraft:air");
        DevShowcase.command(p, "kill @e[type=husk]");
        // Yaw 0 faces +z, where summonHusks places the husks; pitch 10 tilts the view slightly
        // down.
        DevShowcase.command(p, "tp @s ~ ~ ~ 0 10");
        summonHusks(p);

        ItemStack blade = new ItemStack(ModRegistry.CRIMSON_BLADE.get());
        DevShowcase.level(p, blade, 400);
        DevShowcase.setModeOn(p, blade, "blood_rite", "bleed");
        // Slot 0 is selected before it is filled, so the blade ends up in the main hand that
        // attack() swings with.
        p.getInventory().selected = 0;
        p.getInventory().setItem(0, blade);
        // Health 10 and no effects give the logs a fixed baseline for any healing or effects that
        // follow.
        p.setHealth(10.0F);
        p.removeAllEffects();
        // Sends the inventory change to the client.
        p.inventoryMenu.broadcastChanges();
        NorbeTix.LOGGER.info("[b3] blade ready, player health {}", p.getHealth());
    }

    /** Three AI-less 30 hp husks in front of the player. */
    private static void summonHusks(ServerPlayer p) {
        // NoAI keeps the husks still, PersistenceRequired stops them despawning, and both current
        // and maximum health are 30.
        String husk = "{NoAI:1b,PersistenceRequired:1b,Health:30f,attributes:[{id:\"minecraft:generic.max_health\",base:30d}]}";
        // triangle in front of the player
        DevShowcase.command(p, "summon husk ~0 ~ ~2 " + husk);
        DevShowcase.command(p, "summon husk ~-1.6 ~ ~2.6 " + husk);
        DevShowcase.command(p, "summon husk ~1.6 ~ ~2.6 " + husk);
    }

    private static void setupRod(ServerPlayer p) {
        // solid stone block below the player's feet
        DevShowcase.command(p, "fill ~-4 ~-9 ~-4 ~4 ~-2 ~4 minecraft:stone");
        // ores buried at different depths for the rod to find
        DevShowcase.command(p, "setblock ~2 ~-6 ~1 minecraft:diamond_ore");
        DevShowcase.command(p, "setblock ~2 ~-7 ~1 minecraft:diamond_ore");
        DevShowcase.command(p, "setblock ~-2 ~-4 ~0 minecraft:iron_ore");
        DevShowcase.command(p, "setblock ~-2 ~-5 ~0 minecraft:iron_ore");
        DevShowcase.command(p, "setblock ~-3 ~-5 ~1 minecraft:iron_ore");
        DevShowcase.command(p, "setblock ~0 ~-3 ~-2 minecraft:coal_ore");
        DevShowcase.command(p, "setblock ~1 ~-3 ~-2 minecraft:coal_ore");
        DevShowcase.command(p, "setblock ~1 ~-8 ~-3 minecraft:emerald_ore");

        ItemStack rod = new ItemStack(ModRegistry.DIVINING_ROD.get());
        DevShowcase.level(p, rod, 400);
        // Slot 0 is read before it is overwritten, so the blade stays in slot 2 while the rod
        // becomes the held item (selected is still 0).
        p.getInventory().setItem(2, p.getInventory().getItem(0)); // move blade to slot 2
        p.getInventory().setItem(0, rod);
        p.inventoryMenu.broadcastChanges();
    }

    private static List<Husk> husks(ServerPlayer p) {
        // Returns husks whose boxes touch the player's box grown by 8 blocks on every side; it
        // feeds both logging and the choice of kill target.
        return p.serverLevel().getEntitiesOfClass(Husk.class,
                p.getBoundingBox().inflate(8.0));
    }

    private static void log(ServerPlayer p, String label) {
        StringBuilder text = new StringBuilder();
        for (Husk h : husks(p)) {
            // Writes one entry per husk, for example [12.5 hp weak] for a weakened husk or [30.0
            // hp] for an untouched one.
            text.append(String.format("[%.1f hp%s%s] ", h.getHealth(),
                    h.hasEffect(MobEffects.WEAKNESS) ? " weak" : "",
                    h.hasEffect(MobEffects.WITHER) ? " wither" : ""));
        }
        // Health is rounded to one decimal: 9.46 becomes round(94.6) = 95, then 9.5.
        NorbeTix.LOGGER.info("[b3] {}: player {} hp, husks {}", label,
                Math.round(p.getHealth() * 10.0F) / 10.0, text);
    }

    /** Attacks the closest living husk within reach and swings the main hand. */
    private static void attack(Minecraft mc) {
        // Runs on the client, so it needs the local player, level and game mode; if any is
        // missing, the attack is skipped.
        if (mc.player == null || mc.level == null || mc.gameMode == null) return;
        // isAlive drops husks still playing their death animation. The nearest by squared distance
        // within a 5-block box is hit; if none remain, nothing happens.
        mc.level.getEntitiesOfClass(Husk.class,
                        mc.player.getBoundingBox().inflate(5.0)).stream()
                .filter(LivingEntity::isAlive)
                .min(Comparator.comparingDouble(h -> h.distanceToSqr(mc.player)))
                .ifPresent(h -> {
                    mc.gameMode.attack(mc.player, h);
                    mc.player.swing(InteractionHand.MAIN_HAND);
                });
    }

    private static void use(Minecraft mc) {
        if (mc.player == null || mc.gameMode == null) return;
        // Uses whatever is in the main hand, which is the rod from tick 380 on.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
    }
}
