/*
 * Runs a fixed, tick-by-tick screenshot script for the skillet on the client. Each call does only
 * the step whose case matches tick t exactly, so a skipped tick skips its step. Server-side
 * changes go through DevShowcase.onServer with a ServerPlayer callback, while attacks, camera and
 * the use key are driven on the client. The husks are hit in stun, then sear, then flip mode, and
 * a frail cow is hit. The use key is then held twice to sear off-hand pork, once by a lit campfire
 * and once with the food level lowered. Results are logged, and the script ends on the ability
 * screen and stops the client.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.ModRegistry;

import java.util.Comparator;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Scripted screenshot run for the skillet: bonk in its stun, sear and flip modes, searing
 * food by a campfire and while hungry, and the skillet's ability screen. Gated by the JVM
 * flag {@code norbetix.batch7}.
 */
final class DevShowcase7 {
    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the system property is
     * set to "true", ignoring case.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.batch7");

    private DevShowcase7() {}

    static void tick(Minecraft mc, int t) {
        // While there is no player, every step is skipped, and a step whose tick passes in that
        // time never runs.
        if (mc.player == null) return;
        // Two holds of right mouse: searing by the campfire, then searing while hungry.
        if ((t >= 211 && t < 330) || (t >= 351 && t < 390)) {
            // Re-pressed on every tick of 211–329 and 351–389. Each window starts one tick after
            // the click at 210 or 350 and ends at the release at 330 or 390.
            mc.options.keyUse.setDown(true);
        }
        switch (t) {
            // Builds the arena and hands over a stun-mode skillet before the first attack at tick
            // 80.
            case 60 -> {
                DevShowcase.onServer(mc, p -> {
                    arena(p);
                    give(p, "stun");
                });
            }
            case 65 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            // Stun takes the hits at 80, 100 and 120, sear takes 145 after the switch at 125, and
            // flip takes 165 and 185 after the switch at 150.
            case 80, 100, 120, 145, 165, 185 -> attack(mc);
            case 83 -> DevShowcase.shot(mc, "b7_bonk");
            case 101 -> {
                // Runs one tick after the hit at 100.
                DevShowcase.onServer(mc, p -> log(p, "stun, right after the second hit"));
            }
            case 125 -> DevShowcase.onServer(mc, p -> {
                log(p, "stun");
                arena(p);                                                // fresh arena for sear
                // Only the item is untouched by arena, so the main-hand stack is still the
                // levelled skillet from give.
                DevShowcase.setModeOn(p, p.getMainHandItem(), "bonk", "sear");
            });
            case 150 -> DevShowcase.onServer(mc, p -> {
                log(p, "sear");
                DevShowcase.setModeOn(p, p.getMainHandItem(), "bonk", "flip");
            });
            case 168 -> DevShowcase.onServer(mc, p -> log(p, "flip (just after the hit)"));
            // Taken one tick after the log at 168 and four ticks after the hit at 165.
            case 169 -> DevShowcase.shot(mc, "b7_flip");
            case 190 -> {                                                // swap the husks for a frail cow
                DevShowcase.onServer(mc, p -> {
                    DevShowcase.command(p, "kill @e[type=husk]");
                    // With NoAI the cow stays two blocks ahead, and with 1 health the hit at 195
                    // can kill it.
                    DevShowcase.command(p, "summon cow ~ ~ ~2 {NoAI:1b,Health:1f}");
                });
            }
            case 195 -> attack(mc);
            case 200 -> DevShowcase.onServer(mc, p -> {
                // Log the cow's drops, then set up a lit campfire and raw pork in the off hand.
                StringBuilder drops = new StringBuilder();
                // Item entities within 6 blocks of the player's box are joined by name with a
                // trailing space, and an empty result means nothing dropped.
                for (ItemEntity ie : p.serverLevel().getEntitiesOfClass(ItemEntity.class,
                        p.getBoundingBox().inflate(6))) {
                    drops.append(ie.getItem().getHoverName().getString()).append(' ');
                }
                NorbeTix.LOGGER.info("[b7] fry: the cow dropped {}", drops);
                // The drops are logged first, because this command removes every item entity.
                DevShowcase.command(p, "kill @e[type=item]");
                DevShowcase.command(p, "setblock ~2 ~ ~ minecraft:campfire[lit=true]");
                // Three raw porkchops in the off hand are the stack whose count is logged at 335
                // and 395.
                p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.PORKCHOP, 3));
                p.inventoryMenu.broadcastChanges();
            });
            case 210 -> {
                // One press at 210, then held from 211 by the check at the top.
                KeyMapping.click(mc.options.keyUse.getKey());
            }
            case 240 -> DevShowcase.shot(mc, "b7_searing");
            case 330 -> mc.options.keyUse.setDown(false);
            case 335 -> DevShowcase.onServer(mc, p -> {
                // Raw is what is left in the off hand, and cooked is counted across the whole
                // inventory.
                NorbeTix.LOGGER.info("[b7] searing by the campfire: raw {}, cooked {}",
                        p.getOffhandItem().getCount(),
                        p.getInventory().countItem(Items.COOKED_PORKCHOP));
                // Swapping the campfire for air leaves the second hold without heat.
                DevShowcase.command(p, "setblock ~2 ~ ~ minecraft:air");
            });
            case 340 -> DevShowcase.onServer(mc, p ->
                    p.getFoodData().setFoodLevel(10));                   // make the player hungry
            case 350 -> {
                KeyMapping.click(mc.options.keyUse.getKey());
            }
            case 390 -> mc.options.keyUse.setDown(false);
            // The cooked count includes pork cooked in the campfire hold, so it is compared with
            // the log at 335.
            case 395 -> DevShowcase.onServer(mc, p -> {
                NorbeTix.LOGGER.info("[b7] searing without heat (hungry): raw {}, cooked {}",
                        p.getOffhandItem().getCount(),
                        p.getInventory().countItem(Items.COOKED_PORKCHOP));
            });
            // Opened 20 ticks before its screenshot at 420.
            case 400 -> DevShowcase.openAbilityScreen(mc, ModRegistry.SKILLET.get());
            case 420 -> DevShowcase.shot(mc, "b7_abilities");
            case 430 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                // The last step, which ends the client run.
                mc.stop();
            }
        }
    }

    /** Fresh skillet in slot 0, levelled and set to the given bonk mode. */
    private static void give(ServerPlayer p, String mode) {
        // The pan is levelled to 400 and set to the mode before it is placed. Clearing the
        // inventory and selecting slot 0 makes it the main-hand item that the later setModeOn
        // calls at 125 and 150 act on.
        ItemStack pan = new ItemStack(ModRegistry.SKILLET.get());
        DevShowcase.level(p, pan, 400);
        DevShowcase.setModeOn(p, pan, "bonk", mode);
        p.getInventory().clearContent();
        p.getInventory().selected = 0;
        p.getInventory().setItem(0, pan);
        p.inventoryMenu.broadcastChanges();
    }

    /** Flat stone arena around the player, cleared of other entities, with two sturdy husks. */
    private static void arena(ServerPlayer p) {
        int x = p.getBlockX(), z = p.getBlockZ();
        // Height comes from the heightmap at the player's column, and the player is teleported to
        // the block centre on top of it.
        int y = p.serverLevel().getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        // The relative (~) commands below use the new position, so the teleport must come first.
        DevShowcase.command(p, "time set 6000");
        DevShowcase.command(p, "gamemode survival");
        DevShowcase.command(p, "difficulty easy");
        DevShowcase.command(p, "kill @e[type=!player,distance=..30]");
        // Lays a 13×13 stone floor just below the feet, then clears seven layers of air above it.
        DevShowcase.command(p, "fill ~-6 ~-1 ~-6 ~6 ~-1 ~6 minecraft:stone");
        DevShowcase.command(p, "fill ~-6 ~ ~-6 ~6 ~6 ~6 minecraft:air");
        // Faces yaw 0, toward +z, where the husks are summoned two blocks ahead, with a slight
        // downward pitch.
        DevShowcase.command(p, "tp @s ~ ~ ~ 0 10");
        // Raising both max health and current health to 60 keeps the husks alive through the
        // attacks.
        String husk = "{PersistenceRequired:1b,Health:60f,attributes:[{id:\"minecraft:generic.max_health\",base:60d}]}";
        DevShowcase.command(p, "summon husk ~0 ~ ~2 " + husk);
        DevShowcase.command(p, "summon husk ~1.5 ~ ~2.5 " + husk);
    }

    /** Swing at the nearest living husk or cow within reach, like an attack click. */
    private static void attack(Minecraft mc) {
        // Without a player, level or game mode, nothing is attacked or swung.
        if (mc.player == null || mc.level == null || mc.gameMode == null) return;
        // Among living husks and cows in the player's box grown by 5, the one with the smallest
        // squared distance is hit; with none, the attack and swing do not happen.
        mc.level
                .getEntitiesOfClass(LivingEntity.class, mc.player.getBoundingBox().inflate(5),
                        e -> e instanceof Husk || e instanceof Cow)
                .stream()
                .filter(LivingEntity::isAlive)
                .min(Comparator.comparingDouble(h -> h.distanceToSqr(mc.player)))
                .ifPresent(h -> {
                    mc.gameMode.attack(mc.player, h);
                    mc.player.swing(InteractionHand.MAIN_HAND);
                });
    }

    /**
     * Writes one bracket per husk within 8 blocks: health to one decimal, "dazed" under slowness,
     * "burning" when on fire, and height relative to the player with a sign, e.g. "[54.0 hp dazed
     * y+0.0] ".
     */
    private static void log(ServerPlayer p, String label) {
        StringBuilder text = new StringBuilder();
        for (Husk h : p.serverLevel().getEntitiesOfClass(Husk.class, p.getBoundingBox().inflate(8))) {
            text.append(String.format("[%.1f hp%s%s y%+.1f] ",
                    h.getHealth(),
                    h.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) ? " dazed" : "",
                    h.isOnFire() ? " burning" : "",
                    h.getY() - p.getY()));
        }
        NorbeTix.LOGGER.info("[b7] {}: husks {}", label, text);
    }
}
