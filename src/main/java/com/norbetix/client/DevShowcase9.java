/*
 * Runs a timed showcase of three worn items: a shoulder dragon, a silk bracelet and a miner's
 * ring. Each call to tick with a value of t that matches a case does one step: server setup, a
 * camera change, a screenshot, an attack, breaking blocks or logging. Server work is passed as
 * ServerPlayer lambdas to DevShowcase.onServer, while camera and attack steps act on the client
 * directly. The static origin, set by setup at tick 60, is read by breakAll and by the teleports
 * at ticks 210 and 340, so those steps depend on setup having run. Results are logged with a
 * "[b9]" prefix, and tick 385 stops the client.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.ModRegistry;
import com.norbetix.Worn;
import com.norbetix.compat.curios.CuriosCompat;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Dev showcase continuation for the dragon/bracelet/ring pass.
 *
 * <pre>
 * -Dnorbetix.batch9=true
 * </pre>
 */
final class DevShowcase9 {

    /**
     * Boolean.getBoolean is true only when the system property norbetix.batch9 equals "true",
     * ignoring case.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.batch9");
    private DevShowcase9() {}

    /**
     * Holds BlockPos.ZERO until setup stores the player's surface position here.
     */
    private static BlockPos origin = BlockPos.ZERO;

    /**
     * Ticks with no matching case do nothing, because the switch has no default. Nothing runs at
     * all while there is no local player.
     */
    static void tick(Minecraft mc, int t) {
        if (mc.player == null) return;

        switch (t) {
            case 60 -> DevShowcase.onServer(mc, DevShowcase9::setup);

            // dragon banner: level 400 everything, three angles
            case 70 -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            case 90 -> DevShowcase.shot(mc, "b9_dragon_front");
            case 95 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            case 101 -> DevShowcase.shot(mc, "b9_dragon_back");
            case 102 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            case 103, 104, 105, 106 -> DevShowcase.sideCamera(mc);
            case 107 -> DevShowcase.shot(mc, "b9_dragon_side");
            case 108 -> {
                // Points the camera back at the player after the side shot.
                mc.setCameraEntity(mc.player);
                mc.options.setCameraType(CameraType.FIRST_PERSON);
            }

            // breath 1: fire, on husks
            case 120, 160 -> attack(mc);
            case 123 -> DevShowcase.shot(mc, "b9_breath");
            // Logs husk health after the fire attack at tick 120, then switches dragon_breath to
            // ice so the attack at 160 and the log at 170 show ice breath.
            case 130 -> DevShowcase.onServer(mc, p -> {
                husks(p, "fire breath");
                mode(p, ModRegistry.SHOULDER_DRAGON.get(), "dragon_breath", "ice");
            });
            // breath 2: ice
            case 170 -> DevShowcase.onServer(mc, p -> husks(p, "ice breath"));

            // silk bracelet
            case 180 -> DevShowcase.onServer(mc, p -> {
                // Clears the husks left over from the breath steps before the block tests.
                DevShowcase.command(p, "kill @e[type=husk]");
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
                // The bracelet is still in the silk mode set by setup, so these five blocks show
                // silk-touch drops.
                breakAll(p, "silk mode, diamond pickaxe",
                        Blocks.STONE, Blocks.GRASS_BLOCK, Blocks.COAL_ORE, Blocks.DIAMOND_ORE, Blocks.GLASS);
            });
            case 190 -> DevShowcase.onServer(mc, p -> {
                mode(p, ModRegistry.SILK_BRACELET.get(), "fine_touch", "fortune");
                // Six copies of the same ore make the fortune drop count easy to compare with the
                // single silk-mode diamond ore.
                breakAll(p, "fortune mode, diamond pickaxe",
                        Blocks.DIAMOND_ORE, Blocks.DIAMOND_ORE, Blocks.DIAMOND_ORE,
                        Blocks.DIAMOND_ORE, Blocks.DIAMOND_ORE, Blocks.DIAMOND_ORE);
            });
            case 200 -> DevShowcase.onServer(mc, p -> {
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                breakAll(p, "bare hand (glass hand at rank 3)", Blocks.GLASS, Blocks.ICE);
            });

            // miner's ring: speed underground, vein tracker
            case 210 -> DevShowcase.onServer(mc, p -> {
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
                // Measured before the teleport, so it can be compared with the underground value
                // below.
                float surface = p.getDigSpeed(Blocks.STONE.defaultBlockState(), p.blockPosition());
                p.teleportTo(origin.getX() + 0.5, -40, origin.getZ() + 0.5);
                // Builds a 9×6×9 stone shell around the player (x and z −4..4, y −1..4), so the
                // wall on the +z side is at z+4.
                DevShowcase.command(p, "fill ~-4 ~-1 ~-4 ~4 ~4 ~4 minecraft:stone hollow");
                DevShowcase.command(p, "fill ~-3 ~ ~-3 ~3 ~3 ~3 minecraft:air");
                // Measured only after the stone room exists around the player at y −40.
                float deep = p.getDigSpeed(Blocks.STONE.defaultBlockState(), p.blockPosition());
                NorbeTix.LOGGER.info("[b9] miner's ring: dig speed on stone at the surface {}, at height -40 {}",
                        surface, deep);
                // Places coal ore at x offsets −2..3, one block up, in the +z wall of the room.
                for (int i = 0; i < 6; i++) {
                    DevShowcase.command(p, "setblock ~" + (i - 2) + " ~1 ~4 minecraft:coal_ore");
                }
            });
            case 240 -> DevShowcase.onServer(mc, p -> {
                NorbeTix.LOGGER.info("[b9] underground: night vision {}, resistance {}",
                        p.hasEffect(MobEffects.NIGHT_VISION), p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
                // Offset (−2, 1, 4) is the first ore placed by the loop at tick 210 (i = 0).
                p.gameMode.destroyBlock(p.blockPosition().offset(-2, 1, 4));
                // Counts block display entities within 8 blocks as the number of outlined ore
                // blocks.
                int outlines = p.serverLevel().getEntitiesOfClass(Display.BlockDisplay.class,
                        p.getBoundingBox().inflate(8)).size();
                NorbeTix.LOGGER.info("[b9] vein tracker: {} ore blocks outlined after breaking one of six", outlines);
                // Yaw 0 faces +z, toward the ore wall, with a slight downward pitch.
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 5");
            });
            case 244 -> DevShowcase.shot(mc, "b9_vein");

            // open each ability screen
            case 260 -> DevShowcase.onServer(mc, p -> {
                // Hotbar slots 1–3 get copies of the worn items. Slot 0 holds whatever is in the
                // main hand.
                p.getInventory().setItem(1, Worn.find(p, ModRegistry.SHOULDER_DRAGON.get()).copy());
                p.getInventory().setItem(2, Worn.find(p, ModRegistry.SILK_BRACELET.get()).copy());
                p.getInventory().setItem(3, Worn.find(p, ModRegistry.MINERS_RING.get()).copy());
                // Sends the inventory changes to the client before the ability screens open.
                p.inventoryMenu.broadcastChanges();
            });
            case 265 -> DevShowcase.openAbilityScreen(mc, ModRegistry.SHOULDER_DRAGON.get());
            case 285 -> DevShowcase.shot(mc, "b9_dragon_abilities");
            case 290 -> DevShowcase.openAbilityScreen(mc, ModRegistry.SILK_BRACELET.get());
            case 310 -> DevShowcase.shot(mc, "b9_bracelet_abilities");
            case 315 -> DevShowcase.openAbilityScreen(mc, ModRegistry.MINERS_RING.get());
            case 335 -> DevShowcase.shot(mc, "b9_ring_abilities");

            // portrait back at the surface
            case 340 -> DevShowcase.onServer(mc, p -> {
                // mc.execute hands the screen closing to the client's own thread, because the rest
                // of this lambda works on the server player.
                mc.execute(() -> mc.setScreen(null));
                p.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
                DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 0");
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            });
            case 350 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            case 358 -> DevShowcase.shot(mc, "b9_portrait_back");
            case 360 -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            case 368 -> DevShowcase.shot(mc, "b9_portrait_front");
            case 370 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            case 371, 372, 373, 374, 375 -> DevShowcase.sideCamera(mc, 1.8, 1.2);
            case 376 -> DevShowcase.shot(mc, "b9_portrait_side");
            case 378 -> mc.setCameraEntity(mc.player);

            case 385 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                // Ends the client after the last side portrait.
                mc.stop();
            }
        }
    }

    private static void setup(ServerPlayer p) {
        int x = p.getBlockX(), z = p.getBlockZ();
        // MOTION_BLOCKING_NO_LEAVES gives the first y above the highest solid non-leaf block, so
        // the player lands on top of the terrain.
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        origin = p.blockPosition();
        DevShowcase.command(p, "time set 6000");
        DevShowcase.command(p, "gamemode survival");
        DevShowcase.command(p, "difficulty easy");
        DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
        // Lays a 13×13 stone floor under the player and clears a 13×7×13 space above it, so the
        // arena is the same wherever the showcase starts.
        DevShowcase.command(p, "fill ~-6 ~-1 ~-6 ~6 ~-1 ~6 minecraft:stone");
        DevShowcase.command(p, "fill ~-6 ~ ~-6 ~6 ~6 ~6 minecraft:air");
        DevShowcase.command(p, "tp @s ~ ~ ~ 0 10");

        // two motionless 60 hp husks as breath targets
        String husk = "{NoAI:1b,PersistenceRequired:1b,Health:60f," +
                "attributes:[{id:\"minecraft:generic.max_health\",base:60d}]}";
        DevShowcase.command(p, "summon husk ~0 ~ ~2 " + husk);
        DevShowcase.command(p, "summon husk ~1.8 ~ ~2.8 " + husk);

        // The inventory is cleared before the items are equipped. The ring gets no mode.
        p.getInventory().clearContent();
        wear(p, ModRegistry.SHOULDER_DRAGON.get(), "shoulders", "dragon_breath", "fire");
        wear(p, ModRegistry.SILK_BRACELET.get(), "bracelet", "fine_touch", "silk");
        wear(p, ModRegistry.MINERS_RING.get(), "ring", null, null);
        // Selecting slot 0 puts the sword there, so slots 1–3 stay free for tick 260.
        p.getInventory().selected = 0;
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
    }

    /**
     * Builds a fresh stack, raises it to level 400 through DevShowcase.level, and sets a mode only
     * when ability is non-null. It then logs the item's registry path, the slot name and whatever
     * CuriosCompat.equip returns.
     */
    private static void wear(ServerPlayer p, Item item, String slot, String ability, String mode) {
        ItemStack stack = new ItemStack(item);
        DevShowcase.level(p, stack, 400.0);
        if (ability != null) DevShowcase.setModeOn(p, stack, ability, mode);
        NorbeTix.LOGGER.info("[b9] {} in slot {}: {}",
                BuiltInRegistries.ITEM.getKey(item).getPath(),
                slot, CuriosCompat.equip(p, slot, stack));
    }

    private static void mode(ServerPlayer p, Item item, String ability, String mode) {
        DevShowcase.setModeOn(p, Worn.find(p, item), ability, mode);
    }

    /**
     * Logs one bracketed entry per husk within 8 blocks, such as "[42.0 hp burning] ". The entry
     * is empty when no husk is near.
     */
    private static void husks(ServerPlayer p, String label) {
        StringBuilder sb = new StringBuilder();
        for (Husk h : p.serverLevel().getEntitiesOfClass(Husk.class, p.getBoundingBox().inflate(8))) {
            sb.append(String.format("[%.1f hp%s%s] ", h.getHealth(),
                    h.isOnFire() ? " burning" : "", h.isFullyFrozen() ? " frozen" : ""));
        }
        NorbeTix.LOGGER.info("[b9] {}: husks {}", label, sb);
    }

    /**
     * Block i goes to origin offset (i − 2, 0, 3), so six blocks fill x −2..3 in one row. Each
     * block is placed and broken before the next, and drops are gathered afterwards from an
     * 8-block box around the player.
     */
    private static void breakAll(ServerPlayer p, String label, Block... blocks) {
        Map<String, Integer> drops = new TreeMap<>();
        int xp = 0;
        for (int i = 0; i < blocks.length; i++) {
            BlockPos at = origin.offset(i - 2, 0, 3);
            p.serverLevel().setBlockAndUpdate(at, blocks[i].defaultBlockState());
            p.gameMode.destroyBlock(at);
        }
        for (ItemEntity e : p.serverLevel().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(8))) {
            // Merges counts by item path into the TreeMap, so the log is sorted by name. For
            // example, two item entities of 1 diamond each give {diamond=2}.
            drops.merge(BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath(), e.getItem().getCount(), Integer::sum);
            // Discarding the counted entities keeps a later breakAll from counting them again. The
            // experience orbs below are handled the same way.
            e.discard();
        }
        for (ExperienceOrb e : p.serverLevel().getEntitiesOfClass(ExperienceOrb.class, p.getBoundingBox().inflate(8))) {
            xp += e.getValue();
            e.discard();
        }
        NorbeTix.LOGGER.info("[b9] {}: drops {}, experience {}", label, drops, xp);
    }

    /**
     * Hits only the nearest living husk within 5 blocks, compared by squared distance. It does
     * nothing if there is none, and swings the main hand so the hit is visible.
     */
    private static void attack(Minecraft mc) {
        if (mc.player == null || mc.level == null || mc.gameMode == null) return;
        mc.level.getEntitiesOfClass(Husk.class, mc.player.getBoundingBox().inflate(5.0)).stream()
                .filter(LivingEntity::isAlive)
                .min(Comparator.comparingDouble(h -> h.distanceToSqr(mc.player)))
                .ifPresent(husk -> {
                    mc.gameMode.attack(mc.player, husk);
                    mc.player.swing(InteractionHand.MAIN_HAND);
                });
    }
}
