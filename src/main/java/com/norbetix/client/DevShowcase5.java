/*
 * Runs a scripted Holy Cloak and Moonworm Queen showcase from the client, one step per exact tick
 * number passed to tick. Client steps use the held item, hold the sneak key, turn the camera or
 * call shot with a name. Server steps go through onServer on the ServerPlayer to issue commands,
 * switch modes and log health, charges and worm counts. Later steps reuse the arena, the worn
 * cloak and the held queen, so each setup step must run before the steps that follow it. The cloak
 * field carries the stack made in setupCloak over to the ability panel near the end.
 */
package com.norbetix.client;

import static com.norbetix.client.DevShowcase.command;
import static com.norbetix.client.DevShowcase.level;
import static com.norbetix.client.DevShowcase.onServer;
import static com.norbetix.client.DevShowcase.openAbilityScreen;
import static com.norbetix.client.DevShowcase.setModeOn;
import static com.norbetix.client.DevShowcase.shot;

import com.norbetix.NorbeTix;
import com.norbetix.HolyCloakItem;
import com.norbetix.ModNetwork;
import com.norbetix.ModRegistry;
import com.norbetix.SneakUseItem;
import com.norbetix.Worn;
import com.norbetix.compat.curios.CuriosCompat;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

/** Scripted item-ability showcase, started with -Dnorbetix.batch5. */
final class DevShowcase5 {

    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case, and
     * it is read once when the class loads.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.batch5");

    /** The cloak stack made at setup; a copy of it goes to the hotbar for the ability panel. */
    private static ItemStack cloak = ItemStack.EMPTY;

    private DevShowcase5() {}

    static void tick(Minecraft mc, int t) {
        // Steps match exact tick numbers, so a step whose tick passes with no player is skipped,
        // not run later.
        if (mc.player == null) return;
        switch (t) {
            // ===== The Holy Cloak: a tour of its modes =====
            case 60 -> onServer(mc, DevShowcase5::setupCloak);
            case 70 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // Virtue, first hit: the charge is spent.
            case 80 -> onServer(mc, p -> hit(p, 6f, "virtue, first hit (charge)"));
            // The charge is gone: the second hit lands plain.
            case 95 -> onServer(mc, p -> hit(p, 6f, "virtue, second hit (no charge)"));
            case 100 -> shot(mc, "b5_cloak_back");
            // Sin on, three husks close by.
            case 110 -> onServer(mc, p -> {
                p.setHealth(p.getMaxHealth());
                mode(p, "sin");
                husks(p);
                SneakUseItem.Cooldowns.clear(p.getUUID());
                // Full health, cleared cooldowns and a refilled charge give this mode the same
                // start the virtue hits had.
                resetCharges(p);
            });
            // One husk blow; the log shows each husk's health and fire.
            case 130 -> onServer(mc, p -> hitByHusk(p, 4f, "sin"));
            case 133 -> shot(mc, "b5_cloak_sin");
            // Balance, then an 8-damage hit.
            case 150 -> onServer(mc, p -> {
                p.setHealth(p.getMaxHealth());
                mode(p, "balance");
                SneakUseItem.Cooldowns.clear(p.getUUID());
                resetCharges(p);
            });
            case 160 -> onServer(mc, p -> hit(p, 8f, "balance (8 damage)"));
            // Sanctuary: start at 7 health, then drop below a quarter.
            case 175 -> onServer(mc, p -> {
                mode(p, "virtue");
                SneakUseItem.Cooldowns.clear(p.getUUID());
                // Health 7 with no effects is a known start; the next step takes 1 and then 3,
                // e.g. 7 -> 6 -> 3 before any reduction, which is under a quarter of a 20-point
                // maximum (5).
                p.setHealth(7f);
                command(p, "effect clear @s");
            });
            case 180 -> onServer(mc, p -> {
                hit(p, 1f, "sanctuary, charge");
                p.invulnerableTime = 0;
                hit(p, 3f, "sanctuary, below a quarter");
                // Logs whether resistance is active after the second hit.
                NorbeTix.LOGGER.info("[b5] sanctuary: resistance {}",
                    p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
            });
            case 184 -> shot(mc, "b5_sanctuary");

            // ===== The Moonworm Queen: four shots, recall, lantern =====
            case 200 -> onServer(mc, DevShowcase5::setupQueen);
            case 205 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            // Four uses six ticks apart, with a turn at 214, 220 and 226 in between, so each shot
            // leaves in a new direction; the first keeps the yaw 0, pitch 0 set in setupQueen.
            case 210, 216, 222, 228 -> {
                if (mc.gameMode != null) mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
            }
            // With ~ ~ ~ the tp keeps the position and only sets yaw and pitch.
            case 214 -> onServer(mc, p -> command(p, "tp @s ~ ~ ~ 60 -10"));
            case 220 -> onServer(mc, p -> command(p, "tp @s ~ ~ ~ 120 20"));
            case 226 -> onServer(mc, p -> command(p, "tp @s ~ ~ ~ 200 -40"));

            // After the four shots: count the placed worms and turn.
            case 250 -> onServer(mc, p -> {
                log(p, "after four shots");
                command(p, "tp @s ~ ~ ~ 150 0");
            });
            case 258 -> shot(mc, "b5_worms");

            // Recall: a sneak-use.
            case 262 -> mc.options.keyShift.setDown(true);
            case 265 -> PacketDistributor.sendToServer(new ModNetwork.SneakUse(false));
            case 268 -> mc.options.keyShift.setDown(false);
            case 275 -> onServer(mc, p -> log(p, "after recall"));

            // Lantern mode, checked after two seconds in the dark.
            case 280 -> onServer(mc, p -> setModeOn(p, p.getMainHandItem(), "illumination", "lantern"));
            // Tick 325 is 45 ticks after the switch at 280, about two seconds at 20 ticks per
            // second.
            case 325 -> onServer(mc, p -> log(p, "lantern after 2 s in the dark"));

            // ===== Ability panels =====
            case 330 -> openAbilityScreen(mc, ModRegistry.MOONWORM_QUEEN.get());
            case 350 -> shot(mc, "b5_queen_abilities");
            case 355 -> onServer(mc, p -> {
                // A copy gives slot 3 its own stack, and broadcastChanges pushes the changed slot
                // to the client before the panel opens at 360.
                p.getInventory().setItem(3, cloak.copy());
                p.inventoryMenu.broadcastChanges();
            });
            case 360 -> openAbilityScreen(mc, ModRegistry.HOLY_CLOAK.get());
            case 380 -> shot(mc, "b5_cloak_abilities");

            case 395 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                // Ends the client once the last shot is taken.
                mc.stop();
            }
        }
    }

    /** A clear pocket, day and easy, a stone floor at ground level, and the cloak worn. */
    private static void setupCloak(ServerPlayer p) {
        int x = p.getBlockX(), z = p.getBlockZ();
        // The heightmap gives the first free height above solid, non-leaf ground; teleporting to
        // the block centre there makes the relative fills below sit at ground level.
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        command(p, "time set 6000");
        command(p, "gamemode survival");
        command(p, "difficulty easy");
        // A 13 by 13 stone floor one below the feet, then a 13 by 6 by 13 box of air above it.
        command(p, "fill ~-6 ~-1 ~-6 ~6 ~-1 ~6 minecraft:stone");
        command(p, "fill ~-6 ~ ~-6 ~6 ~5 ~6 minecraft:air");
        command(p, "kill @e[type=husk]");
        // Faces yaw 0 with a slight downward pitch of 10.
        command(p, "tp @s ~ ~ ~ 0 10");
        cloak = new ItemStack(ModRegistry.HOLY_CLOAK.get());
        level(p, cloak, 400);
        setModeOn(p, cloak, "grace", "virtue");
        // The result is only logged; later steps reach the cloak through what the player has
        // equipped, not through the field.
        boolean worn = CuriosCompat.equip(p, "body", cloak);
        // Health is set after equipping, so it is full against whatever maximum applies with the
        // cloak on.
        p.setHealth(p.getMaxHealth());
        p.removeAllEffects();
        NorbeTix.LOGGER.info("[b5] cloak in body slot: {}, max health {}",
            worn, p.getMaxHealth());
    }

    /** Switch the mode of every equipped Holy Cloak. */
    private static void mode(ServerPlayer p, String mode) {
        // Only stacks returned by CuriosCompat.equipped change mode; a cloak elsewhere keeps its
        // mode.
        for (ItemStack s : CuriosCompat.equipped(p))
            if (s.is(ModRegistry.HOLY_CLOAK.get())) setModeOn(p, s, "grace", mode);
    }

    /** Tick the worn cloak until it holds a charge, at most 40 ticks. */
    private static void resetCharges(ServerPlayer p) {
        // Stops once charges reaches 1 or after 40 passes; if a charge is already held no tick
        // runs. tickCount is raised each pass so every manual wornTick runs at a later tick count,
        // as between real ticks.
        for (int i = 0; i < 40 && HolyCloakItem.charges(p) < 1; i++) {
            ItemStack cloak = Worn.find(p, ModRegistry.HOLY_CLOAK.get());
            ((HolyCloakItem) cloak.getItem()).wornTick(p, cloak);
            p.tickCount++;
        }
    }

    /** Three persistent husks without AI, a few blocks away. */
    private static void husks(ServerPlayer p) {
        // NoAI keeps the husks still and passive, and PersistenceRequired stops them despawning;
        // they stand at offsets (2, 2), (-2, 2) and (0, -2.5).
        String tags = "{NoAI:1b,PersistenceRequired:1b}";
        command(p, "summon husk ~2 ~ ~2 " + tags);
        command(p, "summon husk ~-2 ~ ~2 " + tags);
        command(p, "summon husk ~0 ~ ~-2.5 " + tags);
    }

    private static void hit(ServerPlayer p, float amount, String label) {
        float before = p.getHealth();
        // Clearing invulnerableTime stops the hit from being absorbed by the invulnerability left
        // by an earlier hit.
        p.invulnerableTime = 0;
        command(p, "damage @s " + amount + " minecraft:generic");
        NorbeTix.LOGGER.info("[b5] {}: health {} -> {}",
            label, round(before), round(p.getHealth()));
    }

    private static void hitByHusk(ServerPlayer p, float amount, String label) {
        float before = p.getHealth();
        p.invulnerableTime = 0;
        // The damage counts as a mob attack by the nearest husk, so it has an attacker; every husk
        // within 8 blocks of the player's box is then logged with its health and whether it burns.
        command(p, "damage @s " + amount
            + " minecraft:mob_attack by @e[type=husk,limit=1,sort=nearest]");
        StringBuilder husks = new StringBuilder();
        for (var husk : p.serverLevel().getEntitiesOfClass(Husk.class,
                p.getBoundingBox().inflate(8))) {
            husks.append(String.format("[%.1f hp%s] ", husk.getHealth(),
                husk.isOnFire() ? " burning" : ""));
        }
        NorbeTix.LOGGER.info("[b5] {}: health {} -> {}, husks {}",
            label, round(before), round(p.getHealth()), husks);
    }

    /** A dark chamber at night, and the levelled queen in the main hand. */
    private static void setupQueen(ServerPlayer p) {
        command(p, "kill @e[type=husk]");
        command(p, "time set 18000");
        // hollow builds walls, floor and ceiling of deepslate bricks with air inside, a closed 13
        // by 7 by 13 shell that stays dark at time 18000, midnight.
        command(p, "fill ~-6 ~-1 ~-6 ~6 ~5 ~6 minecraft:deepslate_bricks hollow");
        ItemStack stack = new ItemStack(ModRegistry.MOONWORM_QUEEN.get());
        level(p, stack, 400);
        setModeOn(p, stack, "illumination", "shot");
        // Slot 0 is selected and filled, so the queen is the main-hand item that the useItem calls
        // and log read.
        p.getInventory().selected = 0;
        p.getInventory().setItem(0, stack);
        p.inventoryMenu.broadcastChanges();
        command(p, "tp @s ~ ~ ~ 0 0");
    }

    private static void log(ServerPlayer p, String label) {
        int worms = 0;
        BlockPos c = p.blockPosition();
        // The box is 17 by 10 by 17, 2890 positions around the player; getOrDefault yields -1 when
        // the stack has no CHARGES component.
        for (BlockPos at : BlockPos.betweenClosed(
                c.offset(-8, -3, -8), c.offset(8, 6, 8))) {
            if (p.level().getBlockState(at).is(ModRegistry.MOONWORM.get())) worms++;
        }
        ItemStack stack = p.getMainHandItem();
        NorbeTix.LOGGER.info("[b5] {}: {} moonworms placed, {} worms in the queen",
            label, worms,
            stack.getOrDefault(ModRegistry.CHARGES.get(), -1));
    }

    private static double round(float v) {
        // Rounds to one decimal, e.g. 13.27 -> 132.7 -> 133 -> 13.3.
        return Math.round(v * 10) / 10.0;
    }
}
