/*
 * Runs a scripted demo off the client tick. Once a world is loaded, it advances a shared counter
 * and either hands the counter to the first enabled sibling showcase or plays its own schedule of
 * hotbar switches, camera changes, item uses, screens and screenshots. Server-side staging goes
 * through onServer, which queues the work on the integrated server and resolves the server's copy
 * of the player by UUID. Without an integrated server, those steps are skipped. Glide logging
 * shares glideStart and glideMarkTick between the step that lifts the player and each later
 * logGlide call, which measures a segment and then re-marks. The side camera is a client-only
 * armor stand that is swapped in as the camera entity and later swapped back for the player.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.ModRegistry;
import com.norbetix.RelicRef;
import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.RelicProgress;
import com.norbetix.relic.RelicSpec;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Dev capture tool, inert unless {@code -Dnorbetix.showcase=true}. Opens the
 * configured world, stages relics and targets on a fixed tick schedule (or hands
 * the ticks to another enabled showcase), and saves screenshots as
 * {@code forsaken_*.png} in the game directory.
 */
public final class DevShowcase {
    /**
     * Read once, when the class initialises. Boolean.getBoolean is true only when the property's
     * value is "true", ignoring case.
     */
    public static final boolean ENABLED = Boolean.getBoolean("norbetix.showcase");
    /**
     * World folder name handed to openWorld; "New World" is used when the property is unset.
     */
    private static final String WORLD = System.getProperty("norbetix.showcase.world", "New World");

    /**
     * Starts at -1 so the first tick with a loaded world counts as 0. It only advances while a
     * player and level exist, is never reset here, and is also the clock passed to sibling
     * showcases.
     */
    private static int tick = -1;
    /**
     * Set before the open request and never cleared, so the world is requested at most once per
     * run even if opening fails.
     */
    private static boolean worldRequested;

    private DevShowcase() {
    }

    static void tick(Minecraft mc) {
        if (!ENABLED) {
            return;
        }
        // The flag keeps the listener from being added again on every tick. The listener reports
        // only ServerPlayer victims, so it logs damage as the integrated server sees it.
        if (!damageLogging) {
            damageLogging = true;
            NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) -> {
                if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer victim) {
                    NorbeTix.LOGGER.info("[showcase] player took {} from {} (fallDistance={}, y={})",
                        event.getNewDamage(), event.getSource().getMsgId(),
                        victim.fallDistance, Math.round(victim.getY()));
                }
            });
        }
        // Reapplied every tick so that losing window focus does not pause the game during
        // unattended capture.
        mc.options.pauseOnLostFocus = false;
        if (mc.player == null || mc.level == null) {
            // No world loaded yet: open the configured world once from the menu.
            if (!worldRequested && mc.getOverlay() == null && mc.screen != null) {
                // The conditions wait until no loading overlay is shown and some menu screen is up
                // before asking to open the world.
                worldRequested = true;
                NorbeTix.LOGGER.info("[showcase] opening world {}", WORLD);
                mc.createWorldOpenFlows().openWorld(WORLD, () -> {});
            }
            // Ticks without a world return before the counter advances, so schedule timing starts
            // from the first tick in the world.
            return;
        }
        tick++;

        // Precedence chain: the first enabled sibling gets the counter and this class's own
        // schedule is skipped. With several properties set, the earlier check wins.
        if (DevGallery.ENABLED) {
            DevGallery.tick(mc, tick);
            return;
        }
        if (DevShowcase11.ENABLED) {
            DevShowcase11.tick(mc, tick);
            return;
        }
        if (DevFixes.ENABLED) {
            DevFixes.tick(mc, tick);
            return;
        }
        if (DevShowcase10.ENABLED) {
            DevShowcase10.tick(mc, tick);
            return;
        }
        if (DevMimic.ENABLED) {
            DevMimic.tick(mc, tick);
            return;
        }
        if (DevShowcase9.ENABLED) {
            DevShowcase9.tick(mc, tick);
            return;
        }
        if (DevShowcase8.ENABLED) {
            DevShowcase8.tick(mc, tick);
            return;
        }
        if (DevShowcase7.ENABLED) {
            DevShowcase7.tick(mc, tick);
            return;
        }
        if (DevShowcase6.ENABLED) {
            DevShowcase6.tick(mc, tick);
            return;
        }
        if (DevShowcase5.ENABLED) {
            DevShowcase5.tick(mc, tick);
            return;
        }
        if (DevShowcase4.ENABLED) {
            DevShowcase4.tick(mc, tick);
            return;
        }
        if (DevShowcase3.ENABLED) {
            DevShowcase3.tick(mc, tick);
            return;
        }
        // After the schedule's last step at 1250, later ticks go to DevShowcase2 with the count
        // rebased. For example, tick 1251 is passed as 1.
        if (tick > 1250) {
            DevShowcase2.tick(mc, tick - 1250);
            return;
        }
        // GIF bursts capture one frame per tick, named by the zero-padded tick. For example, tick
        // 112 gives forsaken_gif_hand_112.png. The throw burst (228–289) brackets the item use at
        // 230, and the zephyr burst (543–584) brackets the use at 545.
        if (tick >= 110 && tick < 170) {
            shot(mc, "gif_hand_" + String.format("%03d", tick));
        }
        if (tick >= 228 && tick < 290) {
            shot(mc, "gif_throw_" + String.format("%03d", tick));
        }
        if (tick >= 543 && tick < 585) {
            shot(mc, "gif_zephyr_" + String.format("%03d", tick));
        }
        // The stand is repositioned on each tick from 966 to 973 so it keeps up with the moving
        // player. The 972 side shot is taken from it, and 974 hands the camera back to the player.
        if (tick >= 966 && tick < 974) { sideCamera(mc); }
        // Even ticks only, from 908 to 1174, which gives 134 frames. The padding is four digits
        // because the ticks pass 999.
        if (tick >= 907 && tick < 1175 && tick % 2 == 0) {
            shot(mc, "gif_sail_" + String.format("%04d", tick));
        }

        // One action per exact tick value. The gaps let the queued server work and newly opened
        // screens settle before the shot that follows; for example, a screen opened at 300 is
        // captured at 325.
        switch (tick) {
            // setup and the loot check are both queued on the server, two ticks apart, and run on
            // the server thread, not inside this tick.
            case 60 -> onServer(mc, DevShowcase::setup);
            case 62 -> onServer(mc, DevLootCheck::run);
            case 90 -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                if (mc.player != null) {
                    // Client-side hotbar selection. setup fills slots 0 glaive, 1 talisman, 2
                    // pickaxe, 3 blade, 4 band, 5 amulet and 6 sail, and later steps select by
                    // those indices.
                    mc.player.getInventory().selected = 0;
                }
            }
            case 105 -> shot(mc, "01_glaive_firstperson");
            case 175 -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            case 195 -> shot(mc, "02_glaive_thirdperson");
            case 200 -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                // Four husks ahead, awaiting the throw.
                onServer(mc, DevShowcase::setupTargets);
            }
            case 230 -> {
                if (mc.player != null && mc.gameMode != null) {
                    // Goes through the client game mode, so the use is sent to the server as if
                    // the player had right-clicked with the main hand.
                    mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                }
            }
            // Finds the stack by scanning the player's inventory; if the item is not held, it only
            // logs a warning and the following shot shows the world view.
            case 300 -> openRelicScreen(mc, ModRegistry.SHADOW_GLAIVE.get().asItem());
            case 325 -> shot(mc, "03_glaive_relic_screen");
            case 330 -> openAbilityScreen(mc, ModRegistry.SHADOW_GLAIVE.get().asItem());
            case 355 -> shot(mc, "04_glaive_abilities");
            case 360 -> {
                mc.setScreen(null);
                if (mc.player != null) {
                    mc.player.getInventory().selected = 1;
                }
            }
            case 375 -> shot(mc, "05_talisman_firstperson");
            case 380 -> openRelicScreen(mc, ModRegistry.REPAIR_TALISMAN.get().asItem());
            case 405 -> shot(mc, "06_talisman_relic_screen");
            case 410 -> openAbilityScreen(mc, ModRegistry.REPAIR_TALISMAN.get().asItem());
            case 435 -> shot(mc, "07_talisman_abilities");
            case 440 -> {
                mc.setScreen(null);
                if (mc.player != null) {
                    mc.player.getInventory().selected = 3;
                }
            }
            case 455 -> shot(mc, "08_zephyr_firstperson");
            case 460 -> openRelicScreen(mc, ModRegistry.ZEPHYR_BLADE.get().asItem());
            case 480 -> shot(mc, "09_zephyr_relic_screen");
            case 485 -> openAbilityScreen(mc, ModRegistry.ZEPHYR_BLADE.get().asItem());
            case 505 -> shot(mc, "10_zephyr_abilities");
            case 510 -> {
                mc.setScreen(null);
                // Husks close around the player, awaiting the blade's ability.
                onServer(mc, DevShowcase::setupMeleeTargets);
            }
            case 545 -> {
                if (mc.player != null && mc.gameMode != null) {
                    mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                }
            }
            // Harvest band: a wheat field before and after.
            case 600 -> {
                mc.setScreen(null);
                if (mc.player != null) {
                    mc.player.getInventory().selected = 4;
                }
                // Queued after the client-side slot change. The field replaces the husks left from
                // the melee step and is centred on the player's current block.
                onServer(mc, DevShowcase::setupField);
            }
            case 620 -> shot(mc, "11_field_before");
            case 625 -> {
                // Open the ability screen for the band.
                openAbilityScreen(mc, ModRegistry.HARVEST_BAND.get().asItem());
            }
            case 645 -> shot(mc, "12_band_abilities");
            case 650 -> {
                mc.setScreen(null);
            }
            case 720 -> shot(mc, "13_field_after");
            // Tide-Ember amulet: water, lava and cauldron use on a fresh platform.
            case 730 -> {
                mc.setScreen(null);
                if (mc.player != null) {
                    mc.player.getInventory().selected = 5;
                }
                onServer(mc, player -> {
                    // A cleared stone platform, looking down.
                    command(player, "tp @s ~14 ~ ~");
                    // An 11x11 stone floor one block below the feet; the next fill clears a
                    // five-block-high air volume above it, centred on the player.
                    command(player, "fill ~-5 ~-1 ~-5 ~5 ~-1 ~5 minecraft:stone");
                    command(player, "fill ~-5 ~ ~-5 ~5 ~4 ~5 minecraft:air");
                    // Pitch 35 tilts the view downward onto the platform.
                    command(player, "tp @s ~ ~ ~ 0 35");
                });
            }
            // Water form: use the amulet.
            case 760 -> {
                if (mc.player != null && mc.gameMode != null) {
                    mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                }
            }
            case 768 -> shot(mc, "15_amulet_water");
            // Lava form, cooldown cleared, facing the other way.
            case 780 -> {
                onServer(mc, player -> {
                    // Switches the "wellspring" mode on the first amulet stack in the main
                    // inventory. The cooldown is cleared so the use at 815 is not blocked by the
                    // one at 760.
                    setMode(player, ModRegistry.TIDE_EMBER_AMULET.get().asItem(),
                        "wellspring", "lava");
                    player.getCooldowns().removeCooldown(ModRegistry.TIDE_EMBER_AMULET.get());
                    // Yaw 180 faces the opposite way from yaw 0, which the earlier teleports used.
                    command(player, "tp @s ~ ~ ~ 180 35");
                });
            }
            case 815 -> {
                if (mc.player != null && mc.gameMode != null) {
                    mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                }
            }
            case 823 -> shot(mc, "16_amulet_lava");
            // Back to water form, with a cauldron placed beside the player.
            case 832 -> {
                onServer(mc, player -> {
                    setMode(player, ModRegistry.TIDE_EMBER_AMULET.get().asItem(),
                        "wellspring", "water");
                    player.getCooldowns().removeCooldown(ModRegistry.TIDE_EMBER_AMULET.get());
                    // The cauldron goes two blocks toward +x. Yaw -90 faces +x, so the player
                    // looks straight at it.
                    command(player, "setblock ~2 ~ ~ minecraft:cauldron");
                    // Turn toward the cauldron.
                    command(player, "tp @s ~ ~ ~ -90 35");
                });
            }
            case 862 -> {
                if (mc.player != null && mc.gameMode != null) {
                    mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                }
            }
            case 870 -> shot(mc, "16b_amulet_cauldron");
            case 880 -> openAbilityScreen(mc, ModRegistry.TIDE_EMBER_AMULET.get().asItem());
            case 900 -> shot(mc, "17_amulet_abilities");
            case 905 -> {
                mc.setScreen(null);
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                if (mc.player != null) {
                    mc.player.getInventory().selected = 6;
                }
                onServer(mc, player -> {
                    // Clears any burning from the lava step and refills health, so the logged
                    // health after landing is measured from full.
                    player.clearFire();
                    player.setHealth(player.getMaxHealth());
                    NorbeTix.LOGGER.info("[showcase] health before glide: {}", player.getHealth());
                    // Lift the player 60 blocks for the glide.
                    command(player, "tp @s ~ ~60 ~ 0 10");
                    // Taken on the server thread right after the lift, so the first glide segment
                    // starts from the raised spot.
                    glideStart = player.position();
                    glideMarkTick = player.level().getGameTime();
                });
            }
            // Each logGlide covers the span since the previous mark: 905→930 "settled", 930→1010
            // "cruise", 1010→1051 "dive", 1051→1180 "until landing".
            case 930 -> onServer(mc, player -> logGlide(player, "settled"));
            case 960 -> shot(mc, "18a_sail_back");
            case 966 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            case 972 -> shot(mc, "18c_sail_side");
            case 974 -> mc.setCameraEntity(mc.player);
            case 975 -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            case 985 -> shot(mc, "18b_sail_front");
            case 990 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            case 1010 -> onServer(mc, player -> logGlide(player, "cruise"));
            // Hold sneak until just before landing.
            case 1011 -> mc.options.keyShift.setDown(true);
            case 1051 -> onServer(mc, player -> logGlide(player, "dive"));
            case 1175 -> mc.options.keyShift.setDown(false);
            case 1180 -> onServer(mc, player -> {
                logGlide(player, "until landing");
                NorbeTix.LOGGER.info("[showcase] health after glide: {} (y={})",
                    player.getHealth(), Math.round(player.getY()));
            });
            case 1185 -> shot(mc, "18_sail_landed");
            case 1190 -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                openAbilityScreen(mc, ModRegistry.WIND_SAIL.get().asItem());
            }
            case 1210 -> shot(mc, "19_sail_abilities");
            case 1215 -> {
                mc.setScreen(null);
                if (mc.player != null) {
                    // The inventory screen shows the damaged armor and the hotbar that setup
                    // filled.
                    mc.setScreen(new InventoryScreen(mc.player));
                }
            }
            case 1235 -> shot(mc, "20_inventory");
            // Last step of this schedule; from the next tick on, control goes to DevShowcase2.
            case 1250 -> mc.setScreen(null);
            default -> {
            }
        }
    }

    /** Daytime, survival, the relics at max level in the hotbar, and damaged gear. */
    private static void setup(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // Permission level 4 lets every listed command run, and suppressed output keeps their
        // feedback out of chat.
        CommandSourceStack source = player.createCommandSourceStack()
            .withPermission(4)
            .withSuppressedOutput();
        // Run in order on the server thread.
        for (String command : new String[]{
            "time set 6000",
            "weather clear",
            "gamemode survival",
            "difficulty easy"
        }) {
            server.getCommands().performPrefixedCommand(source, command);
        }
        // Stand on the ground of the current column.
        int ground = player.serverLevel().getHeight(
            net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            player.getBlockX(), player.getBlockZ());
        // The MOTION_BLOCKING_NO_LEAVES heightmap gives the first y above solid non-leaf blocks in
        // this column, and +0.5 centres the player in the block.
        player.teleportTo(player.getBlockX() + 0.5, ground, player.getBlockZ() + 0.5);
        // Zeroes velocity so momentum carried from before the teleport doesn't move the player off
        // the spot.
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);

        ItemStack glaive = new ItemStack(ModRegistry.SHADOW_GLAIVE.get());
        ItemStack talisman = new ItemStack(ModRegistry.REPAIR_TALISMAN.get());
        ItemStack blade = new ItemStack(ModRegistry.ZEPHYR_BLADE.get());
        ItemStack band = new ItemStack(ModRegistry.HARVEST_BAND.get());
        ItemStack amulet = new ItemStack(ModRegistry.TIDE_EMBER_AMULET.get());
        ItemStack sail = new ItemStack(ModRegistry.WIND_SAIL.get());
        // Slot 2 is left for the pickaxe added below; later steps in tick select hotbar slots by
        // these indices.
        player.getInventory().setItem(0, glaive);
        player.getInventory().setItem(1, talisman);
        player.getInventory().setItem(3, blade);
        player.getInventory().setItem(4, band);
        player.getInventory().setItem(5, amulet);
        player.getInventory().setItem(6, sail);
        // Level every relic to 15 with every ability stat at rank 4.
        level(player, glaive, 400.0);
        level(player, talisman, 400.0);
        level(player, blade, 400.0);
        level(player, band, 400.0);
        level(player, amulet, 400.0);
        level(player, sail, 400.0);
        // Wear damaged iron armor.
        for (EquipmentSlot slot : new EquipmentSlot[]{
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        }) {
            ItemStack armor = new ItemStack(switch (slot) {
                case HEAD -> Items.IRON_HELMET;
                case CHEST -> Items.IRON_CHESTPLATE;
                case LEGS -> Items.IRON_LEGGINGS;
                default -> Items.IRON_BOOTS;
            });
            // Damage is 80% of max durability, truncated. For example, an iron helmet's 165 gives
            // 132, leaving 33 uses.
            armor.setDamageValue((int) (armor.getMaxDamage() * 0.8));
            player.setItemSlot(slot, armor);
        }
        ItemStack pickaxe = new ItemStack(Items.DIAMOND_PICKAXE);
        // For a diamond pickaxe, 1561 × 0.9 = 1404.9, which truncates to 1404 and leaves 157 uses.
        pickaxe.setDamageValue((int) (pickaxe.getMaxDamage() * 0.9));
        player.getInventory().setItem(2, pickaxe);
        // Sends the changed slots to the client so the hotbar shows the new stacks right away.
        player.inventoryMenu.broadcastChanges();
    }

    /** Sets a relic to level 15 with every ability stat upgraded to rank 4;
     * the amount is not used. */
    static void level(ServerPlayer player, ItemStack relic, double amount) {
        // Non-relic stacks are left untouched.
        if (!(relic.getItem() instanceof ForsakenRelic)) {
            return;
        }
        RelicProgress progress = RelicProgress.NEW.withLevel(15, 0.0);
        // Each with-call returns the value assigned back to progress, so every ability stat key
        // ends up at rank 4 before the result is stored.
        for (RelicSpec.AbilitySpec ability : ((ForsakenRelic) relic.getItem()).spec().abilities()) {
            for (String stat : ability.stats().keySet()) {
                progress = progress.withUpgrade(ability.id(), stat, 4);
            }
        }
        // Stored as the RELIC_PROGRESS data component on the stack, replacing any earlier
        // progress.
        relic.set(ModRegistry.RELIC_PROGRESS.get(), progress);
    }

    /** Four frozen 200-health husks ahead of the player. */
    private static void setupTargets(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        CommandSourceStack source = player.createCommandSourceStack()
            .withPermission(4)
            .withSuppressedOutput();
        // The teleport only changes rotation, so the ~ offsets still resolve from the original
        // spot. Those offsets are world axes, not view-relative; yaw 0 faces +z, so husks at z+6
        // to z+11 stand ahead. NoAI keeps them still, PersistenceRequired keeps them from
        // despawning, and 200 current and max health lets them take repeated hits.
        for (String command : new String[]{
            "tp @s ~ ~ ~ 0 8",
            "summon husk ~0.5 ~ ~6 {NoAI:1b,PersistenceRequired:1b,Health:200f,Attributes:[{Id:\"minecraft:generic.max_health\",Base:200d}]}",
            "summon husk ~-2.5 ~ ~8 {NoAI:1b,PersistenceRequired:1b,Health:200f,Attributes:[{Id:\"minecraft:generic.max_health\",Base:200d}]}",
            "summon husk ~3 ~ ~9 {NoAI:1b,PersistenceRequired:1b,Health:200f,Attributes:[{Id:\"minecraft:generic.max_health\",Base:200d}]}",
            "summon husk ~0 ~ ~11 {NoAI:1b,PersistenceRequired:1b,Health:200f,Attributes:[{Id:\"minecraft:generic.max_health\",Base:200d}]}"
        }) {
            server.getCommands().performPrefixedCommand(source, command);
        }
    }

    /**
     * Start position of the current glide segment; it is ZERO until the lift step sets it.
     */
    private static net.minecraft.world.phys.Vec3 glideStart = net.minecraft.world.phys.Vec3.ZERO;
    /**
     * Server game time at the last mark, used by logGlide to turn distances into per-second
     * speeds.
     */
    private static long glideMarkTick;

    /**
     * Cached between calls and rebuilt only when the client level changes.
     */
    private static net.minecraft.world.entity.decoration.ArmorStand sideCam;

    /** Views the player through an invisible armor stand placed beside them and
     * facing them; the stand is never added to the level. */
    static void sideCamera(Minecraft mc) { sideCamera(mc, 5.0, 0.2); }

    static void sideCamera(Minecraft mc, double distance, double height) {
        if (mc.player == null || mc.level == null) {
            return;
        }
        // A stand from an earlier level is replaced so the camera entity always belongs to
        // mc.level.
        if (sideCam == null || sideCam.level() != mc.level) {
            sideCam = new net.minecraft.world.entity.decoration.ArmorStand(mc.level, 0, 0, 0);
            sideCam.setInvisible(true);
        }
        // (cos yaw, sin yaw) is perpendicular to the player's facing (-sin yaw, cos yaw), so the
        // stand sits to the side. For example, at yaw 0 with distance 5, the stand is at x+5, same
        // z.
        double yaw = Math.toRadians(mc.player.getYRot());
        double x = mc.player.getX() + Math.cos(yaw) * distance;
        double z = mc.player.getZ() + Math.sin(yaw) * distance;
        double y = mc.player.getY() + height;
        // Points the stand back at the player. At yaw 0, atan2(1, -0) is 90°, and yaw 90 faces -x,
        // toward the player.
        float camYaw = (float) Math.toDegrees(Math.atan2(Math.cos(yaw), -Math.sin(yaw)));
        float camPitch = 5.0F;
        sideCam.moveTo(x, y, z, camYaw, camPitch);
        // Previous and old positions and rotations are set equal to the new ones so rendering does
        // not interpolate the camera from wherever the stand was last tick.
        sideCam.xo = x;
        sideCam.yo = y;
        sideCam.zo = z;
        sideCam.xOld = x;
        sideCam.yOld = y;
        sideCam.zOld = z;
        sideCam.yRotO = camYaw;
        sideCam.xRotO = camPitch;
        sideCam.setYHeadRot(camYaw);
        mc.setCameraEntity(sideCam);
    }

    /** Logs distance, drop, speeds and glide ratio since the last mark, then moves the mark here. */
    private static void logGlide(ServerPlayer player, String label) {
        double dx = player.getX() - glideStart.x;
        double dz = player.getZ() - glideStart.z;
        double drop = glideStart.y - player.getY();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Clamped to at least one tick to avoid dividing by zero when two marks fall in the same
        // game tick.
        long ticks = Math.max(1, player.level().getGameTime() - glideMarkTick);
        // Per-tick rates are multiplied by 20 to give blocks per second, then rounded to one
        // decimal. For example, 40 blocks over 80 ticks is 0.5 per tick, or 10.0 b/s. The ratio is
        // forward distance over drop, shown as "-" when the player did not lose height.
        NorbeTix.LOGGER.info("[showcase] glide {}: {} blocks forward ({} b/s), {} blocks down ({} b/s), ratio {}",
            label, Math.round(distance * 10) / 10.0, Math.round((distance / ticks) * 20 * 10) / 10.0,
            Math.round(drop * 10) / 10.0, Math.round((drop / ticks) * 20 * 10) / 10.0,
            drop > 0 ? Math.round((distance / drop) * 10) / 10.0 : "-");
        // Re-marking here makes each call measure only its own segment.
        glideStart = player.position();
        glideMarkTick = player.level().getGameTime();
    }

    /** Runs a command at full permission from a specific player. */
    static void command(ServerPlayer player, String command) {
        // Runs synchronously on the calling thread, so callers invoke it from server-side work
        // such as onServer actions.
        player.getServer().getCommands().performPrefixedCommand(
            player.createCommandSourceStack().withPermission(4).withSuppressedOutput(),
            command);
    }

    /** Sets an ability mode on a specific inventory stack. */
    static void setModeOn(ServerPlayer player, ItemStack stack, String ability, String mode) {
        // Copies into a mutable map because the stored value, or the Map.of default, cannot be
        // changed in place. An existing mode for the same ability is overwritten, and an immutable
        // snapshot is written back.
        java.util.Map<String, String> modes = new java.util.HashMap<>(stack.getOrDefault(
            ModRegistry.RELIC_MODES.get(), java.util.Map.of()));
        modes.put(ability, mode);
        stack.set(ModRegistry.RELIC_MODES.get(), java.util.Map.copyOf(modes));
    }

    /** Sets an ability mode on the first main-inventory stack of an item. */
    static void setMode(ServerPlayer player, net.minecraft.world.item.Item item, String ability, String mode) {
        // Scans only the main inventory list, not armor or offhand. The first matching stack is
        // changed, and nothing happens if none matches.
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.is(item)) {
                continue;
            }
            setModeOn(player, stack, ability, mode);
            return;
        }
    }

    /** Removes the husks and lays an 11x11 patch of ripe wheat on moist farmland. */
    private static void setupField(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        CommandSourceStack source = player.createCommandSourceStack()
            .withPermission(4)
            .withSuppressedOutput();
        // Kills every husk the selector finds. It then lays moisture-7 farmland one block down and
        // age-7 wheat at foot level across the 11x11 area centred on the player.
        for (String command : new String[]{
            "kill @e[type=husk]",
            "tp @s ~ ~ ~ 0 35",
            "fill ~-5 ~-1 ~-5 ~5 ~-1 ~5 minecraft:farmland[moisture=7]",
            "fill ~-5 ~ ~-5 ~5 ~ ~5 minecraft:wheat[age=7]"
        }) {
            server.getCommands().performPrefixedCommand(source, command);
        }
    }

    /** Removes earlier husks and summons four frozen husks close around the player. */
    private static void setupMeleeTargets(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        CommandSourceStack source = player.createCommandSourceStack()
            .withPermission(4)
            .withSuppressedOutput();
        // Pitch 0 levels the view. Three husks stand at positive z (in front for yaw 0) and one
        // behind, all frozen, with default health.
        for (String command : new String[]{
            "kill @e[type=husk]",
            "tp @s ~ ~ ~ 0 0",
            "summon husk ~1.8 ~ ~1.2 {NoAI:1b,PersistenceRequired:1b}",
            "summon husk ~-1.8 ~ ~1.4 {NoAI:1b,PersistenceRequired:1b}",
            "summon husk ~0.4 ~ ~2.4 {NoAI:1b,PersistenceRequired:1b}",
            "summon husk ~-2.2 ~ ~-1.2 {NoAI:1b,PersistenceRequired:1b}"
        }) {
            server.getCommands().performPrefixedCommand(source, command);
        }
    }

    static void openRelicScreen(Minecraft mc, net.minecraft.world.item.Item item) {
        var player = mc.player;
        if (player == null) {
            return;
        }
        // Scans every container index, so a match in any slot counts. The first match's index
        // becomes the RelicRef for the screen.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                mc.setScreen(new RelicScreen(RelicRef.inventory(i), null));
                return;
            }
        }
        NorbeTix.LOGGER.warn("[showcase] no inventory slot holds {}", item);
    }

    static void openAbilityScreen(Minecraft mc, net.minecraft.world.item.Item item) {
        openRelicScreen(mc, item);
    }

    static void onServer(Minecraft mc, java.util.function.Consumer<net.minecraft.server.level.ServerPlayer> action) {
        var server = mc.getSingleplayerServer();
        if (server == null || mc.player == null) {
            return;
        }
        // Queued, so the action runs later on the server thread. The player is looked up by UUID
        // because the client player is a separate object from the server's ServerPlayer, and the
        // action is dropped if no such player exists.
        server.execute(() -> {
            var real = server.getPlayerList().getPlayer(mc.player.getUUID());
            if (real != null) {
                action.accept(real);
            }
        });
    }

    static void shot(Minecraft mc, String name) {
        // Saves the current main render target under the given file name and logs the message
        // returned for the result.
        net.minecraft.client.Screenshot.grab(
            mc.gameDirectory,
            "forsaken_" + name + ".png",
            mc.getMainRenderTarget(),
            message -> NorbeTix.LOGGER.info("[showcase] {}", message.getString())
        );
    }

    /**
     * Default false until the first enabled tick registers the damage listener.
     */
    private static boolean damageLogging;

}
