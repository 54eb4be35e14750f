/*
 * Runs a scripted visual and behaviour check of the mod's relics from the client tick.
 * DevLook.tick first asks once for a fresh creative test world, then counts ticks only while a
 * player and level exist, and fires each scheduled step when the counter reaches its case.
 * Server-side work goes through DevPlain.onServer as lambdas on the ServerPlayer, while camera,
 * hotbar slot, screens and the use key are driven on the client. Steps rely on state left by
 * earlier ones: stage fills the inventory and records home, later steps return there, and several
 * checks read slots filled a few ticks before. After the last check the client is stopped.
 */
package com.norbetix.client;

import com.norbetix.ModRegistry;
import com.norbetix.RelicPouch;
import com.norbetix.SneakUseItem;
import com.norbetix.Worn;
import com.norbetix.compat.curios.CuriosCompat;
import com.norbetix.compat.ultimine.UltimineCompat;
import com.norbetix.relic.ForsakenRelic;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Drives a scripted look test from the client: it creates a test world,
 * waits until the player is standing in it, then stages the relics, takes
 * screenshots and logs checks at fixed ticks.
 */
final class DevLook {

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private DevLook() {}

    /**
     * Used as both the save folder name and the level name of the created world.
     */
    private static final String WORLD = "LookTest";

    /**
     * Set before the world is requested so createFreshLevel runs at most once, even while the
     * player is still null during loading.
     */
    private static boolean worldRequested;
    /**
     * Counts only ticks spent in the world; pre-increment makes 1 the first counted tick, so each
     * case fires exactly once as the value climbs.
     */
    private static int tick;

    /**
     * Called each client tick. Every scheduled step is a case on the counter, with gaps so the
     * camera, hand or server state can settle before a screenshot or a reading.
     */
    static void tick(Minecraft mc) {
        // Keeps a lost window focus from opening the pause screen, which would halt the integrated
        // server in the middle of the timed run.
        mc.options.pauseOnLostFocus = false;

        if (mc.player == null || mc.level == null) {
            // Waits until loading overlays are gone and a screen is up, because that screen is
            // passed as the parent of the world creation flow.
            if (!worldRequested && mc.getOverlay() == null && mc.screen != null) {
                worldRequested = true;
                // Creative and peaceful, with a fixed seed so every run builds the same terrain
                // around the stage.
                mc.createWorldOpenFlows().createFreshLevel(WORLD,
                        new LevelSettings(WORLD, GameType.CREATIVE, new LevelSettings.DifficultySettings(
                                Difficulty.PEACEFUL, false, false), true, WorldDataConfiguration.DEFAULT),
                        new WorldOptions(20260930L, false, false),
                        WorldPresets::createNormalWorldDimensions, mc.screen);
            }
            // No step may run before the player exists; the counter stays put until then.
            return;
        }

        switch (++tick) {
            case 40:
                // Builds the test area and fills the inventory; later steps depend on the slots
                // and the home position it sets.
                DevPlain.onServer(mc, DevLook::stage);
                break;
            case 60:
                // Twenty ticks pass before each screenshot so the new camera view has rendered.
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                break;
            case 80:
                DevPlain.shot(mc, "look_back");
                break;
            case 85:
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                break;
            case 105:
                DevPlain.shot(mc, "look_front");
                break;
            case 110:
                DevPlain.onServer(mc, p -> {
                    // Slot 10 held the witch hat from stage; the glasses replace it there.
                    p.getInventory().setItem(10, new ItemStack(ModRegistry.SONIC_GLASSES.get()));
                    if (Worn.curiosLoaded()) {
                        // Curios slots are emptied and the cloak and dragon worn again, so the
                        // head slot takes the glasses in place of the hat that stage put on.
                        CuriosCompat.clear(p);
                        wear(p);
                        ItemStack glasses = new ItemStack(ModRegistry.SONIC_GLASSES.get());
                        boolean on = CuriosCompat.equip(p, "head", glasses);
                        DevPlain.log("curios: glasses on {}, worn now {}", on,
                                CuriosCompat.equipped(p).stream().filter(s -> !s.isEmpty())
                                        .map(s -> s.getItem().toString()).toList());
                    }
                });
                break;
            case 130:
                DevPlain.shot(mc, "look_glasses");
                break;
            case 135:
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                // Slot 0 is the shadow glaive placed by stage.
                select(mc, 0);
                break;
            case 160:
                DevPlain.shot(mc, "look_glaive");
                break;
            case 165:
                // Slot 1 is the luggage, which is used four ticks later.
                select(mc, 1);
                break;
            case 170:
                DevPlain.use(mc);
                break;
            case 172:
                // Slot 3 starts empty, so the luggage shot is taken with an empty hand.
                select(mc, 3);
                break;
            case 180:
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
                break;
            case 200:
                DevPlain.shot(mc, "look_luggage");
                break;
            case 205:
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                // Slot 2 is the trowel.
                select(mc, 2);
                break;
            case 230:
                DevPlain.shot(mc, "look_trowel");
                break;
            case 232:
                select(mc, 3);
                // Switching to survival makes the inventory screen opened next show the survival
                // layout.
                DevPlain.onServer(mc, p -> DevPlain.command(p, "gamemode survival"));
                break;
            case 240:
                mc.setScreen(new InventoryScreen(mc.player));
                break;
            case 255:
                DevPlain.shot(mc, "look_inventory");
                break;
            case 256:
                DevPlain.onServer(mc, p -> {
                    // The biome sample component is set to a cherry grove id before the staff goes
                    // into the empty selected slot 3.
                    ItemStack staff = new ItemStack(ModRegistry.BIOME_STAFF.get());
                    staff.set(ModRegistry.BIOME_SAMPLE.get(), "minecraft:cherry_grove");
                    p.getInventory().setItem(3, staff);
                });
                break;
            case 260:
                // Closes the inventory screen first so the glide shot shows the world.
                mc.setScreen(null);
                DevPlain.onServer(mc, p -> {
                    // 40 blocks up, with resistance, for the glide shot
                    DevPlain.command(p, "effect give @s minecraft:resistance 60 10 true");
                    DevPlain.command(p, "tp @s ~ ~40 ~ 0 10");
                });
                // The view from behind shows the player during the fall from forty blocks up.
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                break;
            case 300:
                DevPlain.shot(mc, "look_glide");
                break;
            case 305:
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                DevPlain.onServer(mc, p -> {
                    // Returns to the centre saved by stage, then turns to yaw 0 and pitch -5,
                    // facing the brick wall a little upward.
                    p.teleportTo(home.x, home.y, home.z);
                    DevPlain.command(p, "tp @s ~ ~ ~ 0 -5");
                });
                break;
            case 315:
                select(mc, 0);
                break;
            case 320:
                // Throws the glaive; the shot four ticks later catches it in flight.
                DevPlain.use(mc);
                break;
            case 324:
                DevPlain.shot(mc, "look_glaive_throw");
                break;
            case 330:
                // The pickarang replaces the biome staff in slot 3.
                DevPlain.onServer(mc, p -> p.getInventory().setItem(3, new ItemStack(ModRegistry.PICKARANG.get())));
                break;
            case 332:
                select(mc, 3);
                break;
            case 335:
                DevPlain.use(mc);
                break;
            case 339:
                DevPlain.shot(mc, "look_pickarang");
                break;
            case 360:
                DevPlain.onServer(mc, p -> {
                    // Twenty-five ticks after the throw at 335, slot 3 shows whether the pickarang
                    // has come back.
                    DevPlain.log("pickarang back in the hand: {}", p.getInventory().getItem(3).getItem());
                    p.getInventory().setItem(3, new ItemStack(ModRegistry.GOLDEN_EYE.get()));
                });
                break;
            case 365:
                DevPlain.use(mc);
                break;
            case 372:
                DevPlain.shot(mc, "look_golden_eye");
                break;
            case 380:
                DevPlain.onServer(mc, p -> {
                    p.getInventory().setItem(3, new ItemStack(ModRegistry.TIDE_EMBER_AMULET.get()));
                    // Pitch 60 turns the player toward the ground before the amulet is used.
                    DevPlain.command(p, "tp @s ~ ~ ~ 0 60");
                });
                break;
            case 385:
                DevPlain.use(mc);
                break;
            case 390:
                DevPlain.onServer(mc, p -> {
                    // Reaches six blocks with a partial tick of 1 and includes fluids, so placed
                    // water shows up as the hit.
                    HitResult hit = p.pick(6, 1, true);
                    DevPlain.log("tide amulet: looking at {}",
                            hit instanceof BlockHitResult b ? p.level().getBlockState(b.getBlockPos()) : hit);
                    // The box spans 9 by 4 by 8 blocks, 288 positions, reaching six blocks toward
                    // +z, the side yaw 0 faces; every position holding a fluid source is counted.
                    long water = BlockPos.betweenClosedStream(p.blockPosition().offset(-4, -2, -1),
                                    p.blockPosition().offset(4, 1, 6))
                            .filter(pos -> p.level().getFluidState(pos).isSource()).count();
                    DevPlain.log("tide amulet: water sources near the player {}", water);
                    p.getInventory().setItem(3, new ItemStack(ModRegistry.LINKING_BOOK.get()));
                    DevPlain.command(p, "tp @s ~ ~ ~ 0 10");
                    // Recorded here so the reading at 470 can measure how far the book moved the
                    // player.
                    bookStart = p.position();
                });
                break;
            case 395:
                // the book is used by holding the use key down
                mc.options.keyUse.setDown(true);
                break;
            case 470:
                // Releasing the key after 75 ticks of holding ends the use.
                mc.options.keyUse.setDown(false);
                DevPlain.onServer(mc, p -> DevPlain.log("linking book (home): moved {} blocks, now at {}",
                        Math.round(p.position().distanceTo(bookStart)), p.blockPosition()));
                break;
            case 480:
                // the eaten steak and its cooldown, the pouch has to survive both
                DevPlain.onServer(mc, p -> {
                    // An unknown id comes back from the item registry as air, so without that item
                    // the whole setup is skipped.
                    var steak = BuiltInRegistries.ITEM.getValue(Identifier.parse("artifacts:eternal_steak"));
                    if (steak == Items.AIR) return;
                    // Peaceful refills hunger by itself, which would hide whether the steak was
                    // eaten; easy keeps the food level where eating leaves it.
                    DevPlain.command(p, "difficulty easy");
                    p.getInventory().clearContent();
                    if (Worn.curiosLoaded()) CuriosCompat.clear(p);
                    // The basket is stored in the mod's pouch with one steak inside and placed in
                    // slot 20, the slot the reading at 540 looks at.
                    steakBasket = new ItemStack(ModRegistry.LUNCH_BASKET.get());
                    RelicPouch.store(steakBasket, java.util.List.of(new ItemStack(steak)));
                    p.getInventory().setItem(20, steakBasket);
                    // Drops any earlier entry for this player so the basket can act straight away.
                    SneakUseItem.Cooldowns.clear(p.getUUID());
                    // Starting at 6 lets the check tell eating apart from nothing happening, and
                    // leaves room below 20.
                    p.getFoodData().setFoodLevel(6);
                });
                break;
            case 540:
                DevPlain.onServer(mc, p -> {
                    var steak = BuiltInRegistries.ITEM.getValue(Identifier.parse("artifacts:eternal_steak"));
                    if (steak == Items.AIR) {
                        DevPlain.log("eternal steak: Artifacts not installed");
                        return;
                    }
                    ItemStack basket = p.getInventory().getItem(20);
                    // The steak counts as kept only if it is still in the basket and no inventory
                    // slot holds a loose copy.
                    boolean kept = RelicPouch.contents(basket).stream().anyMatch(s -> s.is(steak));
                    boolean outside = false;
                    for (int i = 0; i < p.getInventory().getContainerSize(); i++)
                        outside |= p.getInventory().getItem(i).is(steak);
                    // Worked case: food going 6 -> 14 with the steak still in the basket and none
                    // outside logs OK for the first check.
                    int food = p.getFoodData().getFoodLevel();
                    // The second check wants the item cooldown active and the food still below 20,
                    // so the basket did not keep feeding the player to full.
                    boolean cooling = p.getCooldowns().isOnCooldown(new ItemStack(steak));
                    DevPlain.log("eternal steak stays in the basket: {} (food 6 -> {}, in basket {}, in the inventory {})",
                            food > 6 && kept && !outside ? "OK" : "FAILED", food, kept, outside);
                    DevPlain.log("eternal steak cooldown holds the basket back: {} (cooldown {}, food {})",
                            cooling && food < 20 ? "OK" : "FAILED", cooling, food);
                });
                break;
            case 550:
                DevPlain.onServer(mc, p -> {
                    DevPlain.command(p, "gamemode survival");
                    // Back to the stage centre facing the wall, with a cleared inventory so only
                    // the trowel and the two block stacks are present.
                    p.teleportTo(home.x, home.y, home.z);
                    DevPlain.command(p, "tp @s ~ ~ ~ 0 10");
                    p.getInventory().clearContent();
                    p.getInventory().setItem(0, new ItemStack(ModRegistry.TROWEL.get()));
                    p.getInventory().setItem(1, new ItemStack(Items.COBBLESTONE, 64));
                    p.getInventory().setItem(2, new ItemStack(Items.MOSSY_COBBLESTONE, 64));
                    ItemStack trowel = p.getInventory().getItem(0);
                    // The cast requires the trowel item to be a ForsakenRelic.
                    var relic = (com.norbetix.relic.ForsakenRelic) trowel.getItem();
                    DevPlain.log("levelling: a new trowel is level {}, retexture usable {} (opens at 5)",
                            com.norbetix.relic.Leveling.progress(trowel).level(),
                            relic.ability(p, trowel, "retexture").usable());
                });
                break;
            case 552:
                // Makes the trowel in slot 0 the held item before the use key is pressed.
                select(mc, 0);
                break;
            case 556:
                // laying blocks with a real click, the way a player levels it
                mc.options.keyUse.setDown(true);
                break;
            case 576:
                // The key was held for 20 ticks, from 556.
                mc.options.keyUse.setDown(false);
                break;
            case 600:
                DevPlain.onServer(mc, p -> {
                    ItemStack trowel = p.getInventory().getItem(0);
                    com.norbetix.relic.RelicProgress progress =
                            com.norbetix.relic.Leveling.progress(trowel);
                    // Rounds the experience to one decimal: 3.14159 becomes 31 / 10.0 = 3.1.
                    DevPlain.log("levelling: after laying blocks the trowel has {} experience at level {}: {}",
                            Math.round(progress.experience() * 10) / 10.0, progress.level(),
                            progress.experience() > 0 || progress.level() > 0 ? "OK" : "FAILED");

                    // a locked ability does not take a point
                    new com.norbetix.ModNetwork.RelicAction(
                            com.norbetix.RelicRef.inventory(0), com.norbetix.ModNetwork.RelicAction.UPGRADE, "retexture", "radius").apply(p);
                    // Checks that the upgrade count for the locked stat is still zero after the
                    // request.
                    boolean refused = com.norbetix.relic.Leveling.progress(trowel)
                            .upgrades("retexture", "radius") == 0;
                    DevPlain.log("levelling: a point into the locked retexture is refused: {}",
                            refused ? "OK" : "FAILED");

                    // feeding: every point the player spends appears in the relic
                    p.giveExperiencePoints(2000);
                    int playerBefore = com.norbetix.relic.Leveling.playerPoints(p);
                    double relicBefore = total(trowel);
                    new com.norbetix.ModNetwork.RelicAction(
                            com.norbetix.RelicRef.inventory(0), com.norbetix.ModNetwork.RelicAction.FEED_ALL, "", "").apply(p);
                    // What left the player must equal what the relic gained; the two differ in
                    // type, so a gap under 1.0 still counts as equal.
                    int taken = playerBefore - com.norbetix.relic.Leveling.playerPoints(p);
                    double gained = total(trowel) - relicBefore;
                    DevPlain.log("levelling: fed {} of the player's points, the trowel gained {} and is level {} with {} points: {}",
                            taken, Math.round(gained), com.norbetix.relic.Leveling.progress(trowel).level(),
                            points(trowel),
                            taken > 0 && Math.abs(taken - gained) < 1.0 ? "OK" : "FAILED");

                    // a point raises the stat the page says it raises
                    var spec = ((com.norbetix.relic.ForsakenRelic) trowel.getItem()).spec()
                            .ability("masonry").stat("patina");
                    double before = com.norbetix.relic.Leveling.value(
                            spec, com.norbetix.relic.Leveling.progress(trowel).upgrades("masonry", "patina"));
                    int pointsBefore = points(trowel);
                    new com.norbetix.ModNetwork.RelicAction(
                            com.norbetix.RelicRef.inventory(0), com.norbetix.ModNetwork.RelicAction.UPGRADE, "masonry", "patina").apply(p);
                    double after = com.norbetix.relic.Leveling.value(
                            spec, com.norbetix.relic.Leveling.progress(trowel).upgrades("masonry", "patina"));
                    // OK needs the stat value to change and the free points to drop by exactly
                    // one.
                    DevPlain.log("levelling: a point into patina: {} -> {}, points {} -> {}: {}",
                            before, after, pointsBefore, points(trowel),
                            after != before && points(trowel) == pointsBefore - 1 ? "OK" : "FAILED");

                    // a reset gives the point back
                    new com.norbetix.ModNetwork.RelicAction(
                            com.norbetix.RelicRef.inventory(0), com.norbetix.ModNetwork.RelicAction.RESET, "", "").apply(p);
                    // A reset must bring the free points back to the count before the patina
                    // upgrade.
                    DevPlain.log("levelling: reset gives the point back: {}",
                            points(trowel) == pointsBefore ? "OK" : "FAILED");

                    // at level 30 there is a point for every step of every stat
                    ItemStack top = new ItemStack(ModRegistry.SHADOW_GLAIVE.get());
                    // A fresh glaive set to level 30 is only built to read its point count; it is
                    // never placed in the inventory.
                    top.set(ModRegistry.RELIC_PROGRESS.get(), com.norbetix.relic.RelicProgress.NEW.withLevel(30, 0));
                    var topSpec = ((com.norbetix.relic.ForsakenRelic) top.getItem()).spec();
                    int stats = 0;
                    // Counts stats over every ability; with 4 stats the check expects 40 points at
                    // 10 steps each.
                    for (var ability : topSpec.abilities()) stats += ability.stats().size();
                    DevPlain.log("levelling: a glaive at level {} has {} points for {} stats of {} steps: {}",
                            30, points(top), stats, 10, points(top) == stats * 10 ? "OK" : "FAILED");

                    // and the well used glaive the page is captured on
                    ItemStack glaive = new ItemStack(ModRegistry.SHADOW_GLAIVE.get());
                    // A glaive with set upgrades, use metrics and one disabled rank, shown by the
                    // relic screen opened at 610.
                    glaive.set(ModRegistry.RELIC_PROGRESS.get(),
                            com.norbetix.relic.RelicProgress.NEW.withLevel(17, 300)
                                    .withUpgrade("glaive", "damage", 6).withUpgrade("glaive", "bounces", 4)
                                    .withUpgrade("glaive", "charges", 3).withUpgrade("shadow_saw", "damage", 2)
                                    .withMetric("glaive", "targets_hit", 412).withMetric("glaive", "throws", 97));
                    // The disabled rank is stored as an ability/rank path string.
                    glaive.set(ModRegistry.DISABLED_RANKS.get(), java.util.List.of("glaive/returning"));
                    p.getInventory().setItem(3, glaive);
                });
                break;
            case 605:
                select(mc, 3);
                break;
            case 610:
                // Opens the relic screen for inventory slot 3, where the glaive was just placed.
                mc.setScreen(new com.norbetix.client.RelicScreen(com.norbetix.RelicRef.inventory(3), null));
                break;
            case 630:
                DevPlain.shot(mc, "look_relic_screen");
                break;
            case 635:
                // Closes the relic screen so the next throw can be played.
                mc.setScreen(null);
                select(mc, 0);
                break;
            case 640:
            case 700:
                // a pickarang thrown at an andesite wall, first without the
                // Ultimine key, then with it held
                DevPlain.onServer(mc, p -> {
                    // Without that mod installed both runs do nothing on the server.
                    if (!ModList.get().isLoaded("ftbultimine")) return;
                    // The 700 run first reads what the 640 throw brought back, before the
                    // inventory is cleared again.
                    if (tick == 700) {
                        // without the key only the block that was hit comes back
                        DevPlain.log("ultimine: without the key the pickarang brought {} andesite: {}",
                                count(p, Items.ANDESITE), count(p, Items.ANDESITE) == 1 ? "OK" : "FAILED");
                    }
                    // Survival is needed for broken blocks to come back as drops.
                    DevPlain.command(p, "gamemode survival");
                    p.teleportTo(home.x, home.y, home.z);
                    // Yaw 0 and pitch 0 face straight along +z toward the wall built next.
                    DevPlain.command(p, "tp @s ~ ~ ~ 0 0");
                    // a 3x3 wall of andesite three blocks ahead, with the
                    // space around it cleared
                    DevPlain.command(p, "fill ~-3 ~ ~2 ~3 ~3 ~5 minecraft:air");
                    DevPlain.command(p, "fill ~-1 ~ ~3 ~1 ~2 ~3 minecraft:andesite");
                    // Clearing the inventory makes the count start at zero, so only blocks brought
                    // back are counted.
                    p.getInventory().clearContent();
                    ItemStack pickarang = new ItemStack(ModRegistry.PICKARANG.get());
                    pickarang.set(ModRegistry.RELIC_PROGRESS.get(),
                            com.norbetix.relic.RelicProgress.NEW.withLevel(10, 0));
                    p.getInventory().setItem(0, pickarang);
                    // The key counts as held only on the 700 run; the 640 run throws with it
                    // released.
                    UltimineCompat.press(p, tick == 700);
                });
                break;
            case 642:
            case 702:
                // Both runs select slot 0, where the pickarang was placed.
                select(mc, 0);
                break;
            case 645:
            case 705:
                // Throws the pickarang at the wall; the next reading comes in the next run or at
                // 760.
                DevPlain.use(mc);
                break;
            case 760:
                // the throw with the key held, counted once it has come back
                DevPlain.onServer(mc, p -> {
                    if (!ModList.get().isLoaded("ftbultimine")) return;
                    // Releases the key before counting, so the state is not kept after the test.
                    UltimineCompat.press(p, false);
                    int andesite = count(p, Items.ANDESITE);
                    DevPlain.log("ultimine: with the key held the pickarang brought {} andesite (the 3x3 wall): {}",
                            andesite, andesite == 9 ? "OK" : "FAILED");
                });
                break;
            case 765:
                // a single ripe wheat with bred traits, for the harvest band
                DevPlain.onServer(mc, p -> {
                    // Without that mod the whole harvest band setup is skipped.
                    if (!ModList.get().isLoaded("productivefarming")) return;
                    DevPlain.command(p, "gamemode survival");
                    p.teleportTo(home.x, home.y, home.z);
                    // Clears a 9 by 4 by 9 space and lays dirt under it so the crop stands on a
                    // known floor.
                    DevPlain.command(p, "fill ~-4 ~ ~-4 ~4 ~3 ~4 minecraft:air");
                    DevPlain.command(p, "fill ~-4 ~-1 ~-4 ~4 ~-1 ~4 minecraft:dirt");
                    // moist farmland with water beside it
                    DevPlain.command(p, "setblock ~2 ~-1 ~0 minecraft:farmland[moisture=7]");
                    DevPlain.command(p, "setblock ~2 ~-1 ~-1 minecraft:water");
                    DevPlain.command(p, "setblock ~2 ~ ~0 minecraft:wheat[age=7]");
                    // Removes loose item entities left by earlier steps, so none are picked up
                    // during the harvest.
                    DevPlain.command(p, "kill @e[type=item]");
                    p.getInventory().clearContent();
                    // Matches the block the wheat was set on, two blocks along +x at the player's
                    // level.
                    traitPos = p.blockPosition().offset(2, 0, 0);
                    // give the wheat bred traits
                    var bred = new cy.jdkdigital.productivefarming.common.attachment.CropTraitState(
                            5, 4, 3, 2, java.util.Optional.empty());
                    cy.jdkdigital.productivefarming.util.ExternalCropStats.setTrait(p.level(), traitPos,
                            p.level().getBlockState(traitPos), bred);
                    // Reads the traits back at once, so a failed write shows in the log before the
                    // harvest.
                    DevPlain.log("productive farming: wheat bred to {}, read back {}", bred,
                            cy.jdkdigital.productivefarming.util.ExternalCropStats
                                    .getTrait(p.level(), traitPos, p.level().getBlockState(traitPos)));
                    ItemStack band = new ItemStack(ModRegistry.HARVEST_BAND.get());
                    band.set(ModRegistry.RELIC_PROGRESS.get(),
                            com.norbetix.relic.RelicProgress.NEW.withLevel(30, 0));
                    // A level 30 band in slot 9; the crop is read 115 ticks later at 880.
                    p.getInventory().setItem(9, band);
                });
                break;
            case 880:
                DevPlain.onServer(mc, p -> {
                    if (!ModList.get().isLoaded("productivefarming")) return;
                    // take the band away before reading the replanted crop
                    p.getInventory().setItem(9, ItemStack.EMPTY);
                    var now = p.level().getBlockState(traitPos);
                    var traits = cy.jdkdigital.productivefarming.util.ExternalCropStats
                            .getTrait(p.level(), traitPos, now);
                    // A crop below its max age means the ripe wheat was taken and a new one
                    // planted in its place.
                    boolean replanted = now.getBlock() instanceof net.minecraft.world.level.block.CropBlock crop
                            && crop.getAge(now) < crop.getMaxAge();
                    // Each trait must be at least its bred value, so traits that stayed the same
                    // or rose both pass.
                    boolean kept = traits.growth() >= 5 && traits.yield() >= 4
                            && traits.resistance() >= 3 && traits.mutability() >= 2;
                    DevPlain.log("productive farming: the band replanted {} ({}), the new crop has {}: {}",
                            replanted, now, traits, replanted && kept ? "OK" : "FAILED");
                });
                break;
            case 885:
                DevPlain.log("look done");
                // Shuts the client down after the last check, ending the run.
                mc.stop();
                break;
        }
    }

    // where the bred wheat stands for the harvest band test
    private static BlockPos traitPos = BlockPos.ZERO;

    /**
     * Free upgrade points, from the relic's spec and its current progress; the cast requires a
     * ForsakenRelic stack.
     */
    private static int points(ItemStack stack) {
        return com.norbetix.relic.Leveling.points(
                ((com.norbetix.relic.ForsakenRelic) stack.getItem()).spec(),
                com.norbetix.relic.Leveling.progress(stack));
    }

    /**
     * Sums stack sizes of the item across every slot up to getContainerSize, so split stacks all
     * count.
     */
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    /**
     * Lifetime experience: the current experience plus the cost of every level already passed.
     * Worked case: level 2 with 5 experience gives cost(0) + cost(1) + 5.
     */
    private static double total(ItemStack stack) {
        com.norbetix.relic.RelicProgress progress =
                com.norbetix.relic.Leveling.progress(stack);
        var spec = ((com.norbetix.relic.ForsakenRelic) stack.getItem()).spec();
        double sum = progress.experience();
        for (int level = 0; level < progress.level(); level++)
            sum += com.norbetix.relic.Leveling.cost(spec, level);
        return sum;
    }

    private static ItemStack steakBasket = ItemStack.EMPTY;

    /**
     * Set by stage to the centre of the stone floor; later steps teleport back here.
     */
    private static Vec3 home = Vec3.ZERO;

    // where the book was opened, for the distance reading
    private static Vec3 bookStart = Vec3.ZERO;

    /**
     * Acts on the client player's inventory, so the selection follows the client.
     */
    private static void select(Minecraft mc, int slot) {
        mc.player.getInventory().setSelectedSlot(slot);
    }

    /**
     * Called once at tick 40 on the server player; builds the area and the inventory every later
     * step relies on.
     */
    private static void stage(ServerPlayer p) {
        // Time 6000 is noon, so every shot gets the same daylight.
        DevPlain.command(p, "time set 6000");
        DevPlain.command(p, "weather clear");
        // the sun would walk while the pictures are waited on
        DevPlain.command(p, "gamerule advance_time false");
        DevPlain.command(p, "gamerule advance_weather false");

        int x = p.getBlockX(), z = p.getBlockZ();
        // Stands the player on top of the surface at their column, ignoring leaves, before the
        // area is built relative to that position.
        int y = p.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y + 1, z + 0.5);

        // a stone floor, cleared air above it and a brick wall ahead
        DevPlain.command(p, "fill ~-6 ~-1 ~-6 ~6 ~-1 ~6 minecraft:stone");
        DevPlain.command(p, "fill ~-6 ~ ~-6 ~6 ~8 ~6 minecraft:air");
        // The wall runs seven blocks wide, three blocks along +z, which yaw 0 faces.
        DevPlain.command(p, "fill ~-3 ~ ~3 ~3 ~2 ~3 minecraft:stone_bricks");
        DevPlain.command(p, "tp @s ~ ~ ~ 0 10");
        // Stored after the fills so later returns land on the same centre.
        home = new Vec3(x + 0.5, y + 1, z + 0.5);

        // A creative player may have been flying; the ability update sends the change to the
        // client.
        p.getAbilities().flying = false;
        p.onUpdateAbilities();

        Inventory inventory = p.getInventory();
        inventory.clearContent();
        inventory.setItem(0, new ItemStack(ModRegistry.SHADOW_GLAIVE.get()));
        inventory.setItem(1, new ItemStack(ModRegistry.LUGGAGE.get()));
        inventory.setItem(2, new ItemStack(ModRegistry.TROWEL.get()));
        // the selected slot, starts empty
        inventory.setItem(3, new ItemStack(Items.AIR));
        inventory.setItem(4, new ItemStack(Items.COBBLESTONE, 64));
        inventory.setItem(5, new ItemStack(Items.MOSSY_COBBLESTONE, 64));
        inventory.setItem(9, new ItemStack(ModRegistry.HOLY_CLOAK.get()));
        inventory.setItem(10, new ItemStack(ModRegistry.WITCH_HAT.get()));
        inventory.setItem(11, new ItemStack(ModRegistry.SHOULDER_DRAGON.get()));
        inventory.setItem(12, new ItemStack(ModRegistry.WIND_SAIL.get()));
        // Other relics start at slot 13 and stop below Inventory.INVENTORY_SIZE; the eight relics
        // placed elsewhere or given later are skipped.
        int slot = 13;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof ForsakenRelic && slot < Inventory.INVENTORY_SIZE
                    && item != ModRegistry.HOLY_CLOAK.get() && item != ModRegistry.WITCH_HAT.get()
                    && item != ModRegistry.SHOULDER_DRAGON.get() && item != ModRegistry.WIND_SAIL.get()
                    && item != ModRegistry.SHADOW_GLAIVE.get() && item != ModRegistry.LUGGAGE.get()
                    && item != ModRegistry.TROWEL.get() && item != ModRegistry.SONIC_GLASSES.get()) {
                inventory.setItem(slot++, new ItemStack(item));
            }
        }
        // An empty off hand keeps its item out of every shot.
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // The empty slot 3 is held for the first screenshots.
        inventory.setSelectedSlot(3);
        // Slot only grew for each placed relic, so slot - 13 is their count.
        DevPlain.log("look stage ready, {} relics in the backpack", slot - 13);
        DevPlain.log("mods: curios {}, apotheosis {}, mystical agriculture {}",
                ModList.get().isLoaded("curios"), ModList.get().isLoaded("apotheosis"),
                ModList.get().isLoaded("mysticalagriculture"));
        // Wears the cloak and dragon, then tries the hat on the head slot, logging each result and
        // what is worn.
        if (Worn.curiosLoaded()) {
            wear(p);
            ItemStack hat = new ItemStack(ModRegistry.WITCH_HAT.get());
            DevPlain.log("curios: hat on {}, worn now {}",
                    CuriosCompat.equip(p, "head", hat),
                    CuriosCompat.equipped(p).stream().filter(s -> !s.isEmpty())
                            .map(s -> s.getItem().toString()).toList());
        }
        if (ModList.get().isLoaded("mysticalagriculture")) {
            // An unknown block id is looked up from the block registry; the log shows whether the
            // result is a CropBlock.
            var crop = BuiltInRegistries.BLOCK.getValue(Identifier.parse("mysticalagriculture:inferium_crop"));
            DevPlain.log("mystical agriculture: inferium crop is a CropBlock {}", crop instanceof net.minecraft.world.level.block.CropBlock);
        }
    }

    /**
     * Equips the cloak on back and the dragon on shoulders; each boolean logged is what
     * CuriosCompat.equip returned.
     */
    private static void wear(ServerPlayer p) {
        DevPlain.log("curios: cloak on {}, dragon on {}",
                CuriosCompat.equip(p, "back", new ItemStack(ModRegistry.HOLY_CLOAK.get())),
                CuriosCompat.equip(p, "shoulders", new ItemStack(ModRegistry.SHOULDER_DRAGON.get())));
    }
}
