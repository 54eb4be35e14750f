/*
 * Runs a second scripted test, for the King's Key and the Thundercaller, along a fixed timeline of
 * tick numbers. Each phase first calls arena() to rebuild a stone strip with four 40 hp husks,
 * then sets the item's mode and drives client input. That input is a use-key click followed by a
 * held window, or sneak combined with the SneakUse packet. give() equips a levelled item in slot
 * 0, and log() records husk health plus the player's health and food after each phase. The client
 * stops at tick 560.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.ModNetwork;
import com.norbetix.ModRegistry;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

/** Automated verification of the King's Key (volley, seeking, rain,
 *  judgement) and the Thundercaller (arc, bolt, stormcall). */
final class DevShowcase4 {

    /**
     * Fixed when the class loads: true only when the JVM was started with the system property
     * norbetix.batch4 set to true.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.batch4");

    private DevShowcase4() {}

    static void tick(Minecraft mc, int t) {
        if (mc.player == null) return;

        // hold the use key down during these windows
        boolean holding = (t >= 81 && t < 130) || (t >= 151 && t < 190)
                || (t >= 211 && t < 250) || (t >= 316 && t < 340)
                || (t >= 376 && t < 400) || (t >= 436 && t < 460);
        // Each window starts the tick after a click and ends on a release case, for example click
        // at 80, held 81 to 129, released at 130. The pairs are 80/130, 150/190, 210/250, 315/340,
        // 375/400 and 435/460. Inside a window the key is set down again every tick.
        if (holding) mc.options.keyUse.setDown(true);

        switch (t) {
            // --- King's Key: volley ---
            case 60 -> DevShowcase.onServer(mc, p -> {
                arena(p);
                give(p, ModRegistry.KINGS_KEY.get(), "volley");
            });
            case 70 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // KeyMapping.click registers one press of the use key to start each use; the holding
            // window that follows keeps it pressed.
            case 80, 150, 210, 315, 375, 435 -> KeyMapping.click(mc.options.keyUse.getKey());
            case 100 -> DevShowcase.shot(mc, "b4_key_volley");
            case 130, 190, 250, 340, 400, 460 -> mc.options.keyUse.setDown(false);
            // Logged just after the release, before the next phase's arena() kills and resummons
            // the husks.
            case 132 -> DevShowcase.onServer(mc, p -> log(p, "volley"));

            // --- King's Key: seeking ---
            case 140 -> DevShowcase.onServer(mc, p -> {
                arena(p);
                // The mode is set on the stack already in the main hand, still the King's Key
                // given at 60, because arena() leaves the inventory alone.
                DevShowcase.setModeOn(p, p.getMainHandItem(), "royal_arsenal", "seeking");
                // Yaw 25 turns the view off the straight +z line that the other phases face, with
                // pitch 5.
                DevShowcase.command(p, "tp @s ~ ~ ~ 25 5");
            });
            case 168 -> DevShowcase.shot(mc, "b4_key_seeking");
            case 192 -> DevShowcase.onServer(mc, p -> log(p, "seeking"));

            // --- King's Key: rain ---
            case 200 -> DevShowcase.onServer(mc, p -> {
                arena(p);
                DevShowcase.setModeOn(p, p.getMainHandItem(), "royal_arsenal", "rain");
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 10");
            });
            case 230 -> DevShowcase.shot(mc, "b4_key_rain");
            case 252 -> DevShowcase.onServer(mc, p -> log(p, "rain"));

            // --- King's Key: judgement ---
            case 260 -> DevShowcase.onServer(mc, p -> {
                arena(p);
                // Judgement has no use-key window: sneak is held from 264 to 270, and the SneakUse
                // packet is sent at 267 while it is down.
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 12");
            });
            case 264 -> mc.options.keyShift.setDown(true);
            case 267 -> PacketDistributor.sendToServer(new ModNetwork.SneakUse(false));
            case 270 -> mc.options.keyShift.setDown(false);
            case 276 -> DevShowcase.shot(mc, "b4_judgement_open");
            case 290 -> DevShowcase.shot(mc, "b4_judgement_strike");
            case 300 -> DevShowcase.onServer(mc, p -> log(p, "judgement"));

            // --- Thundercaller: arc ---
            case 310 -> DevShowcase.onServer(mc, p -> {
                arena(p);
                // The Thundercaller replaces the King's Key in slot 0, and 32 arrows go to hotbar
                // slot 8.
                give(p, ModRegistry.THUNDERCALLER.get(), "arc");
                p.getInventory().setItem(8, new ItemStack(Items.ARROW, 32));
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 3");
            });
            case 312 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            case 342 -> DevShowcase.shot(mc, "b4_bow_arc");
            case 360 -> DevShowcase.onServer(mc, p -> log(p, "arc"));

            // --- Thundercaller: bolt ---
            case 370 -> DevShowcase.onServer(mc, p -> {
                arena(p);
                DevShowcase.setModeOn(p, p.getMainHandItem(), "chain_lightning", "bolt");
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 3");
            });
            case 390 -> DevShowcase.shot(mc, "b4_bow_drawn");
            case 403 -> DevShowcase.shot(mc, "b4_bow_bolt");
            case 420 -> DevShowcase.onServer(mc, p -> log(p, "bolt"));

            // --- Thundercaller: stormcall ---
            case 430 -> DevShowcase.onServer(mc, p -> {
                arena(p);
                DevShowcase.setModeOn(p, p.getMainHandItem(), "chain_lightning", "arc");
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 3");
            });
            // Sneak is held from 432 to 470, covering the use window of 436 to 459 that follows
            // the click at 435, so both keys are down together.
            case 432 -> mc.options.keyShift.setDown(true);
            case 464 -> DevShowcase.shot(mc, "b4_stormcall");
            case 470 -> mc.options.keyShift.setDown(false);
            case 485 -> DevShowcase.onServer(mc, p -> log(p, "stormcall"));

            // --- abilities screens ---
            case 495 -> DevShowcase.onServer(mc, p -> {
                // The King's Key was overwritten at 310, so a fresh levelled one goes into slot 2,
                // and a copy of the held Thundercaller goes into slot 1, before the ability
                // screens open.
                p.getInventory().setItem(1, p.getInventory().getItem(0).copy());
                ItemStack key = new ItemStack(ModRegistry.KINGS_KEY.get());
                DevShowcase.level(p, key, 400);
                p.getInventory().setItem(2, key);
                p.inventoryMenu.broadcastChanges();
            });
            case 500 -> DevShowcase.openAbilityScreen(mc, ModRegistry.KINGS_KEY.get());
            case 520 -> DevShowcase.shot(mc, "b4_key_abilities");
            case 525 -> DevShowcase.openAbilityScreen(mc, ModRegistry.THUNDERCALLER.get());
            case 545 -> DevShowcase.shot(mc, "b4_bow_abilities");
            case 560 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                // Ends the run after the last screenshot.
                mc.stop();
            }
        }
    }

    private static void give(ServerPlayer p, Item item, String mode) {
        ItemStack stack = new ItemStack(item);
        DevShowcase.level(p, stack, 400);
        // The ability is chosen by item identity, so any item other than the King's Key gets
        // chain_lightning.
        String ability = item == ModRegistry.KINGS_KEY.get() ? "royal_arsenal" : "chain_lightning";
        DevShowcase.setModeOn(p, stack, ability, mode);
        // Selecting slot 0 makes the new stack the held item. Food is refilled to 20 at each give.
        p.getInventory().selected = 0;
        p.getInventory().setItem(0, stack);
        p.getFoodData().setFoodLevel(20);
        p.inventoryMenu.broadcastChanges();
    }

    private static void arena(ServerPlayer p) {
        int x = p.getBlockX();
        int z = p.getBlockZ();
        // Lands the player on the surface block, centred by the +0.5 offsets; the relative
        // commands below then build from that spot.
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        DevShowcase.command(p, "time set 6000");
        DevShowcase.command(p, "weather clear");
        DevShowcase.command(p, "gamemode survival");
        DevShowcase.command(p, "difficulty easy");
        // The strip spans x -9 to 9 and z -3 to 16, mostly ahead toward +z, with 9 layers of air
        // above. The husks at z 7 to 13 all stand inside it.
        DevShowcase.command(p, "fill ~-9 ~-1 ~-3 ~9 ~-1 ~16 minecraft:stone");
        DevShowcase.command(p, "fill ~-9 ~ ~-3 ~9 ~8 ~16 minecraft:air");
        DevShowcase.command(p, "kill @e[type=husk]");
        // Dropped items and arrows from the previous phase are cleared, so each phase starts
        // empty.
        DevShowcase.command(p, "kill @e[type=item]");
        DevShowcase.command(p, "kill @e[type=arrow]");
        // Yaw 0 faces +z toward the husks; phases that need another view issue their own tp
        // afterward.
        DevShowcase.command(p, "tp @s ~ ~ ~ 0 5");
        // NoAI and PersistenceRequired as before, with current and maximum health both 40.
        String husk = "{NoAI:1b,PersistenceRequired:1b,Health:40f,attributes:[{id:\"minecraft:generic.max_health\",base:40d}]}";
        DevShowcase.command(p, "summon husk ~0 ~ ~7 " + husk);
        DevShowcase.command(p, "summon husk ~-3 ~ ~9 " + husk);
        DevShowcase.command(p, "summon husk ~3 ~ ~10 " + husk);
        DevShowcase.command(p, "summon husk ~1 ~ ~13 " + husk);
        // Full health at each phase start means the logged health reflects only that phase.
        p.setHealth(p.getMaxHealth());
    }

    private static void log(ServerPlayer p, String label) {
        StringBuilder text = new StringBuilder();
        // A 20-block radius covers the farthest husk, 13 blocks ahead.
        for (Husk h : p.serverLevel().getEntitiesOfClass(Husk.class, p.getBoundingBox().inflate(20.0))) {
            text.append(String.format("[%.1f hp] ", h.getHealth()));
        }
        // If no husk is found, the text stays empty and "all dead" is printed instead. Health is
        // rounded to one decimal, so 9.46 shows as 9.5.
        NorbeTix.LOGGER.info("[b4] {}: player {} hp, food {}, husks {}", label,
                Math.round(p.getHealth() * 10f) / 10.0, p.getFoodData().getFoodLevel(),
                text.length() == 0 ? "all dead" : text);
    }
}
