/*
 * Runs a scripted test session from the client tick. On the title screen it starts a fresh
 * survival world once. After that it counts in-world ticks and uses the tick number to pick one
 * step of a fixed script. Server-side setup and checks go through onServer, which queues them on
 * the integrated server thread; client-side steps press keys, select hotbar slots, attack, use
 * items or take screenshots directly. Results go to the log through log, mostly as lines ending in
 * OK or FAILED, and a few static fields carry values from one step to a later check.
 */
package com.norbetix.client;

import com.norbetix.BlockOutlines;
import com.norbetix.NorbeTix;
import com.norbetix.LunchBasketItem;
import com.norbetix.ModNetwork;
import com.norbetix.ModRegistry;
import com.norbetix.PickarangEntity;
import com.norbetix.QuiverItem;
import com.norbetix.RelicPouch;
import com.norbetix.RelicRef;
import com.norbetix.SneakUseItem;
import com.norbetix.WindSailItem;
import com.norbetix.Worn;
import com.norbetix.relic.AbilityModes;
import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.LevelingBackend;
import com.norbetix.relic.RelicBackend;
import com.norbetix.relic.RelicProgress;
import com.norbetix.relic.RelicSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Scripted client run in a fresh survival world: each tick step sets up a relic on
 * the server, drives the player's input, and logs or screenshots the result.
 */
final class DevPlain {
    /**
     * Used both as the save folder name and as the level name in the world settings.
     */
    private static final String WORLD = "PlainTest";
    /**
     * Set as soon as world creation has started, so later title-screen ticks do not start it a
     * second time.
     */
    private static boolean worldRequested;
    /**
     * Counts ticks spent in the world. It only advances once a player and a level exist, so tick 1
     * is the first in-world tick and every case number in the switch counts from that moment.
     */
    private static int tick;

    private DevPlain() {}

    /**
     * Expects to be called once per client tick. Each call either requests the world or advances
     * the counter and runs the branch scheduled for that exact count. Ticks with no branch do
     * nothing, which gives the server time to finish the previous step.
     */
    static void tick(Minecraft mc) {
        // Keeps the game from pausing when the window loses focus, which would halt the scripted
        // ticks during an unattended run.
        mc.options.pauseOnLostFocus = false;
        if (mc.player == null || mc.level == null) {
            // Waits until no loading overlay is shown and some screen is open, because that screen
            // is handed to createFreshLevel as its last argument.
            if (!worldRequested && mc.getOverlay() == null && mc.screen != null) {
                worldRequested = true;
                log("creating world {}", WORLD);
                // The fixed seed in WorldOptions makes terrain and biomes the same on every run,
                // so the heightmap and biome checks below meet the same ground each time.
                mc.createWorldOpenFlows().createFreshLevel(WORLD, new LevelSettings(WORLD,
                        GameType.SURVIVAL, new LevelSettings.DifficultySettings(
                                Difficulty.EASY, false, false), true,
                        WorldDataConfiguration.DEFAULT),
                        new WorldOptions(20260928L, true, false),
                        WorldPresets::createNormalWorldDimensions, mc.screen);
            }
            return;
        }
        tick++;
        // Holds the use key down on every tick from 256 through 299, so the king's key clicked at
        // tick 255 stays in use; the switch releases it at tick 300. It is set again on each tick
        // of the window, not just once.
        if (tick >= 256 && tick < 300) mc.options.keyUse.setDown(true);
        // Does the same for the bow clicked at tick 790: held from 791 through 814. At tick 815
        // this range no longer applies, so the release in the switch is not overridden within that
        // tick.
        if (tick >= 791 && tick < 815) mc.options.keyUse.setDown(true);
        switch (tick) {
            // The setup step logs the glaive enchantment check and every relic's stats, then
            // freezes time and weather for the whole run.
            case 40 -> onServer(mc, DevPlain::setup);
            case 45 -> onServer(mc, DevPlain::lootCheck);

            // Rebuilds the arena, gives the crimson blade and sets health to 10, so any healing
            // from the swings at ticks 80, 100 and 120 shows in the log at tick 130.
            case 60 -> onServer(mc, p -> {
                arena(p);
                hold(p, ModRegistry.CRIMSON_BLADE.get());
                p.setHealth(10f);
            });
            case 62 -> mc.options.setCameraType(CameraType.FIRST_PERSON);

            // Twenty ticks pass between swings. Each swing targets the nearest living husk in
            // reach, as attack chooses.
            case 80, 100, 120 -> attack(mc);
            case 130 -> onServer(mc, p -> log(
                    "crimson blade (lifesteal is a first-rank bonus): health 10 -> {}",
                    round(p.getHealth())));

            // soul stone held in the backpack without Curios
            case 140 -> onServer(mc, p -> {
                // Slot 20 is in the main inventory, not the hotbar (slots 0 to 8), so the stone is
                // neither held nor worn.
                p.getInventory().setItem(20, new ItemStack(ModRegistry.SOUL_BODY_STONE.get()));
                // Health 8 with a full food bar leaves room for healing. The log at tick 200,
                // sixty ticks later, shows what changed.
                p.setHealth(8f);
                p.getFoodData().setFoodLevel(20);
                log("soul stone lies in the backpack (no Curios); health 8, food 20");
            });
            case 200 -> onServer(mc, p -> log(
                    "soul stone after 3 s: health {}, food {}",
                    round(p.getHealth()), p.getFoodData().getFoodLevel()));

            // divining rod modes: cycle. The stack exists on the server
            // and gets asked; the tick just pushes the payload across the wire.
            case 210 -> onServer(mc, p -> hold(p, ModRegistry.DIVINING_ROD.get()));
            // The cycle is sent twice, each five ticks before a log, so tick 220 shows the modes
            // after one cycle and tick 230 after two.
            case 215, 225 -> ClientPacketDistributor.sendToServer(
                    new ModNetwork.CycleMode(false));
            case 220, 230 -> onServer(mc, p -> log(
                    "divining rod modes on the stack: {}",
                    p.getMainHandItem().get(ModRegistry.RELIC_MODES.get())));
            case 232 -> onServer(mc, p -> {
                ores(p);
                // Buries ores under the player, then removes the modes component that the two
                // cycles wrote. The use at tick 240 therefore reads the stack without it.
                p.getMainHandItem().remove(ModRegistry.RELIC_MODES.get());
            });
            case 240 -> use(mc);
            case 246 -> shot(mc, "plain_rod");

            // king's key against the arena husks
            case 250 -> onServer(mc, p -> {
                arena(p);
                hold(p, ModRegistry.KINGS_KEY.get());
                // Yaw 0 faces positive z, where arena places its husks; pitch 5 tilts the view
                // slightly down.
                command(p, "tp @s ~ ~ ~ 0 5");
            });
            case 255 -> {
                // Switches to a third-person camera for the screenshot at tick 272. The click
                // starts the use, and the held key from the range check keeps it going.
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                net.minecraft.client.KeyMapping.click(mc.options.keyUse.getKey());
            }
            case 272 -> shot(mc, "plain_kings_key");
            case 300 -> {
                mc.options.keyUse.setDown(false);
                onServer(mc, p -> log(
                        "king's key after 2 s: husks {}, blades summoned {}", husks(p),
                        Leveling.progress(p.getMainHandItem()).metric("royal_arsenal",
                                "blades_summoned")));
            }

            // Thundercaller with arrows, fired at the arena husks
            case 310 -> onServer(mc, p -> {
                arena(p);
                hold(p, ModRegistry.THUNDERCALLER.get());
                // Sixteen arrows in hotbar slot 8 serve as ammunition.
                p.getInventory().setItem(8, new ItemStack(Items.ARROW, 16));
                command(p, "tp @s ~ ~ ~ 0 3");
            });
            case 315 -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                // The click starts the use, and setDown keeps the key held until tick 340, 25
                // ticks later, when it is released to fire.
                net.minecraft.client.KeyMapping.click(mc.options.keyUse.getKey());
                mc.options.keyUse.setDown(true);
            }
            case 340 -> mc.options.keyUse.setDown(false);
            case 344 -> shot(mc, "plain_thunder");
            case 360 -> onServer(mc, p -> log("thundercaller shot: husks {}", husks(p)));

            // tooltip preview of the king's key
            case 370 -> {
                // Sets GUI scale 2 and applies it with resizeGui before the screen opens, so the
                // tooltip screenshot at tick 380 has the same layout whatever the window setting
                // is.
                mc.options.guiScale().set(2);
                mc.resizeGui();
                mc.setScreen(new TooltipPreview());
            }
            case 380 -> shot(mc, "plain_tooltip");
            // Closing the preview returns the view to the world for the next steps.
            case 385 -> mc.setScreen(null);

            // wind sail: hands empty, sail in the backpack, dropped from 40 blocks
            case 390 -> onServer(mc, p -> {
                // Emptying slot 0 leaves the main hand bare. Clearing slot 20 removes the soul
                // stone, so only the sail is left in the backpack.
                hold(p, Items.AIR);
                p.getInventory().setItem(22, new ItemStack(ModRegistry.WIND_SAIL.get()));
                p.getInventory().setItem(20, ItemStack.EMPTY);
                // Lifts the player 40 blocks. The client-side glide flag is read 40 ticks later;
                // health and ground contact are read 130 ticks after the drop.
                command(p, "tp @s ~ ~40 ~");
                log("wind sail lies in the backpack; dropped from 40 blocks");
            });
            // Runs on the client thread without onServer, because the flag it reads is client
            // state.
            case 430 -> log("while falling: gliding on the client = {}",
                    WindSailItem.clientGliding);
            case 432 -> shot(mc, "plain_glide");
            case 520 -> onServer(mc, p -> log("after the flight: health {}, on ground {}",
                    round(p.getHealth()), p.onGround()));

            // holy cloak in the backpack
            case 530 -> onServer(mc, p -> {
                // Takes the wind sail out of slot 22, puts the cloak in slot 25 and refills
                // health, so the damage at tick 540 starts from maximum health.
                p.getInventory().setItem(22, ItemStack.EMPTY);
                p.getInventory().setItem(25, new ItemStack(ModRegistry.HOLY_CLOAK.get()));
                p.setHealth(p.getMaxHealth());
            });
            case 540 -> onServer(mc, p -> {
                float before = p.getHealth();
                // Clears the hurt-immunity window so the 6 generic damage from the command lands
                // even if the player was hurt shortly before. The health before and after is read
                // within this single server task.
                p.invulnerableTime = 0;
                command(p, "damage @s 6 minecraft:generic");
                log("holy cloak in the backpack (virtue): health {} -> {}",
                        round(before), round(p.getHealth()));
            });

            // moonworm queen: worms placed around the player and charges left
            case 550 -> onServer(mc, p -> {
                arena(p);
                // arena summons three husks. They are removed here because this step only counts
                // placed blocks.
                command(p, "kill @e[type=husk]");
                hold(p, ModRegistry.MOONWORM_QUEEN.get());
                // Pitch 60 points the view well below the horizon, at the ground in front.
                command(p, "tp @s ~ ~ ~ 0 60");
            });
            case 555 -> use(mc);
            case 575 -> onServer(mc, p -> {
                // Counts moonworm blocks in a box reaching 6 blocks out on each side and 3 up or
                // down: 13 by 7 by 13 positions. The count is logged together with the charges
                // component left on the held stack.
                int worms = 0;
                for (BlockPos pos : BlockPos.betweenClosed(
                        p.blockPosition().offset(-6, -3, -6),
                        p.blockPosition().offset(6, 3, 6))) {
                    if (p.level().getBlockState(pos).is(ModRegistry.MOONWORM.get())) worms++;
                }
                log("moonworm queen shot: {} worms on the ground, {} left in the queen",
                    worms,
                    p.getMainHandItem().get(ModRegistry.CHARGES.get()));
            });

            // pickarang thrown at an iron ore
            case 580 -> onServer(mc, p -> {
                arena(p);
                command(p, "kill @e[type=husk]");
                // Places iron ore one block up and five blocks out along positive z, which the
                // player faces after the teleport to yaw 0, pitch 0.
                command(p, "setblock ~ ~1 ~5 minecraft:iron_ore");
                command(p, "tp @s ~ ~ ~ 0 0");
                hold(p, ModRegistry.PICKARANG.get());
                p.getInventory().setItem(1, ItemStack.EMPTY);
                p.getInventory().setItem(2, ItemStack.EMPTY);
            });
            case 585 -> use(mc);
            case 620 -> onServer(mc, p -> {
                // The ore counts as brought if its block is now air. The number of item entities
                // within 8 blocks shows whether drops were left lying on the ground.
                boolean brought = p.level().getBlockState(p.blockPosition()
                        .offset(0, 1, 5)).isAir();
                int loose = p.level().getEntitiesOfClass(ItemEntity.class,
                        p.getBoundingBox().inflate(8)).size();
                log("pickarang (single; retrieval is a first-rank bonus): ore gone {}, item "
                                + "entities lying around {}", brought, loose);
            });

            // trowel with cobblestone and mossy cobblestone beside it
            case 625 -> onServer(mc, p -> {
                hold(p, ModRegistry.TROWEL.get());
                // Sixteen cobblestone and sixteen mossy cobblestone sit in hotbar slots 1 and 2,
                // beside the trowel in slot 0.
                p.getInventory().setItem(1, new ItemStack(Items.COBBLESTONE, 16));
                p.getInventory().setItem(2, new ItemStack(Items.MOSSY_COBBLESTONE, 16));
            });
            case 630, 633, 636 -> {
                if (mc.gameMode != null && mc.player != null) {
                    // (tick - 630) / 3 - 1 gives -1, 0 and 1 for ticks 630, 633 and 636. The three
                    // uses therefore target the floor blocks two ahead at x offsets -1, 0 and +1.
                    BlockPos floor = mc.player.blockPosition()
                            .offset((tick - 630) / 3 - 1, -1, 2);
                    // The hit point is half a block above the block centre, on its top face,
                    // matching the UP face given, as a click on top of the floor would be.
                    mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                            new net.minecraft.world.phys.BlockHitResult(
                                    Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP,
                                    floor, false));
                }
            }
            // The counts left in slots 1 and 2 show which stack each of the three placements drew
            // from.
            case 645 -> onServer(mc, p -> log(
                    "trowel: cobblestone left {}, mossy left {}",
                    p.getInventory().getItem(1).getCount(),
                    p.getInventory().getItem(2).getCount()));

            // skillet: a husk that can take the hits
            case 650 -> onServer(mc, p -> {
                arena(p);
                command(p, "kill @e[type=husk]");
                // A husk with 200 health and 200 maximum health survives the five skillet hits, so
                // its health and slowness can be read after each one.
                command(p, "summon husk ~ ~ ~2 {NoAI:1b,PersistenceRequired:1b,Health:200f,"
                        + "attributes:[{id:\"minecraft:max_health\",base:200d}]}");
                hold(p, ModRegistry.SKILLET.get());
                command(p, "tp @s ~ ~ ~ 0 10");
            });
            // Hits come 22 ticks apart, and each log runs two ticks after its hit.
            case 670, 692, 714, 736, 758 -> attack(mc);
            case 672, 694, 716, 738, 760 -> onServer(mc, p -> {
                for (Husk h : p.level().getEntitiesOfClass(Husk.class,
                        p.getBoundingBox().inflate(5))) {
                    // Slowness on the husk is what the log reports as dazed.
                    log("skillet hit (stun mode, 58% at the fixed stage): husk {} hp, "
                                    + "dazed {}", round(h.getHealth()),
                            h.hasEffect(net.minecraft.world.effect.MobEffects.SLOWNESS));
                }
            });

            // quiver and lunch basket in the backpack
            case 780 -> onServer(mc, p -> {
                command(p, "kill @e[type=husk]");
                ItemStack quiver = new ItemStack(ModRegistry.QUIVER.get());
                // Puts five arrows into the quiver through RelicPouch.insert, using the quiver's
                // arrow filter; 9 is passed as given.
                RelicPouch.insert(quiver, new ItemStack(Items.ARROW, 5), 9,
                        QuiverItem::isArrow);
                // Empties the whole inventory first. After this the only arrows are the five
                // inside the quiver and the only food is the four breads inside the basket.
                p.getInventory().clearContent();
                p.getInventory().setItem(20, quiver);
                ItemStack basket = new ItemStack(ModRegistry.LUNCH_BASKET.get());
                RelicPouch.insert(basket, new ItemStack(Items.BREAD, 4), 9,
                        LunchBasketItem::harmless);
                p.getInventory().setItem(21, basket);
                // Food level 8 leaves the player hungry, so any feeding from the basket shows in
                // the food level logged at tick 830.
                p.getFoodData().setFoodLevel(8);
                // Puts the bow in the main hand by command; hold is not used here.
                command(p, "item replace entity @s weapon.mainhand with minecraft:bow");
                command(p, "tp @s ~ ~ ~ 0 20");
            });
            // The click at tick 790 starts drawing, and the range check keeps the key down until
            // the release at tick 815.
            case 790 -> net.minecraft.client.KeyMapping.click(mc.options.keyUse.getKey());
            case 815 -> mc.options.keyUse.setDown(false);
            case 830 -> onServer(mc, p -> log(
                    "quiver in the backpack (no Curios): {} ; basket: food level {}, left {}",
                    RelicPouch.contents(p.getInventory().getItem(20)),
                    p.getFoodData().getFoodLevel(),
                    RelicPouch.contents(p.getInventory().getItem(21))));

            // silken bracelet in the backpack: what mined stone drops
            case 840 -> onServer(mc, p -> {
                // Clears every slot, puts the bracelet and ring into backpack slots 20 and 21, and
                // gives an iron pickaxe for the destroyBlock call below.
                p.getInventory().clearContent();
                p.getInventory().setItem(20, new ItemStack(ModRegistry.SILK_BRACELET.get()));
                p.getInventory().setItem(21, new ItemStack(ModRegistry.MINERS_RING.get()));
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
                BlockPos pos = p.blockPosition().offset(0, 0, 2);
                // Places stone two blocks ahead and mines it on the server within the same task,
                // so no client input is involved.
                p.level().setBlockAndUpdate(pos, net.minecraft.world.level.block.Blocks
                        .STONE.defaultBlockState());
                p.gameMode.destroyBlock(pos);
                // Lists each item entity within 4 blocks of the player by its stack.
                StringBuilder drops = new StringBuilder();
                for (ItemEntity item : p.level().getEntitiesOfClass(ItemEntity.class,
                        p.getBoundingBox().inflate(4))) {
                    drops.append(item.getItem()).append(' ');
                }
                log("silken bracelet in the backpack (silk mode): stone dropped {}", drops);
            });

            // witch hat: drink a swiftness potion while poisoned
            case 850 -> onServer(mc, p -> {
                p.getInventory().clearContent();
                p.getInventory().setItem(20, new ItemStack(ModRegistry.WITCH_HAT.get()));
                p.getInventory().setItem(21, new ItemStack(ModRegistry.SONIC_GLASSES.get()));
                // Applies poison for 400 ticks at amplifier 0, so the log at tick 890 can show
                // whether it is still active after drinking.
                p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.POISON, 400, 0));
                p.setItemInHand(InteractionHand.MAIN_HAND,
                        net.minecraft.world.item.alchemy.PotionContents.createItemStack(
                                Items.POTION,
                                Potions.SWIFTNESS));
            });
            // Holding use from tick 855 to 888, 33 ticks, covers the 32 ticks that drinking a
            // potion takes.
            case 855 -> mc.options.keyUse.setDown(true);
            case 888 -> mc.options.keyUse.setDown(false);
            case 890 -> onServer(mc, p -> {
                // SPEED is the swiftness effect. Its remaining duration is logged, or "none" if it
                // is absent.
                var speed = p.getEffect(net.minecraft.world.effect.MobEffects.SPEED);
                log("witch hat in the backpack: swiftness {} ticks (3600 plain), "
                                + "poison left {}",
                        speed == null ? "none" : speed.getDuration(),
                        p.hasEffect(net.minecraft.world.effect.MobEffects.POISON));
                // two sounds nearby for the sonic glasses
                command(p, "playsound minecraft:entity.zombie.ambient hostile @a "
                        + "~-3 ~1 ~6");
                command(p, "playsound minecraft:entity.cow.ambient neutral @a ~3 ~ ~8");
            });
            // Read on the client five ticks after the sounds, because the markers are client
            // state. A screenshot follows one tick later.
            case 895 -> log("sonic glasses in the backpack: markers shown {}",
                    SonicGlassesClient.markerCount());
            case 896 -> shot(mc, "plain_sonic");

            // wind staff without Relics: distance covered by one second of use
            case 900 -> onServer(mc, p -> {
                p.getInventory().clearContent();
                p.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(ModRegistry.WIND_STAFF.get()));
                // Pitch -20 tilts the view slightly upward for the jet.
                command(p, "tp @s ~ ~ ~ 0 -20");
            });
            case 905 -> {
                // Takes the start position on the client when use is pressed. The distance is
                // measured at tick 925, 20 ticks or one second later.
                windStart = mc.player.position();
                mc.options.keyUse.setDown(true);
            }
            case 925 -> {
                mc.options.keyUse.setDown(false);
                log("wind staff without Relics: one second of jet carried the player {} "
                                + "blocks",
                        round((float) mc.player.position().distanceTo(windStart)));
            }

            // synergy: pickarang with the silken bracelet, then the glaive with the dragon
            case 932 -> onServer(mc, p -> {
                arena(p);
                command(p, "kill @e[type=husk]");
                p.getInventory().clearContent();
                // Pickarang in slot 0, glaive in slot 1, and the bracelet in slot 9, the first
                // backpack slot.
                p.getInventory().setItem(0, new ItemStack(ModRegistry.PICKARANG.get()));
                p.getInventory().setItem(1, new ItemStack(ModRegistry.SHADOW_GLAIVE.get()));
                p.getInventory().setItem(9, new ItemStack(ModRegistry.SILK_BRACELET.get()));
                // Builds a stone wall three wide and three high, nine blocks in all, three blocks
                // out along positive z, as the pickarang's target.
                command(p, "fill ~-1 ~ ~3 ~1 ~2 ~3 minecraft:stone");
            });
            // Selecting hotbar slot 0 on the client makes the pickarang the main-hand item for the
            // use three ticks later.
            case 934 -> mc.player.getInventory().setSelectedSlot(0);
            case 937 -> use(mc);
            case 992 -> onServer(mc, p -> {
                int stone = count(p, Items.STONE);
                int cobble = count(p, Items.COBBLESTONE);
                log("synergy: pickarang with the silken bracelet brought {} stone, {} "
                        + "cobblestone: {}", stone, cobble,
                        stone > 0 && cobble == 0 ? "OK" : "FAILED");
                // Removes the bracelet, turns the wall into diamond ore for a second throw at tick
                // 997, and stores the player's points so they can be compared afterwards.
                p.getInventory().setItem(9, ItemStack.EMPTY);
                command(p, "fill ~-1 ~ ~3 ~1 ~2 ~3 minecraft:diamond_ore");
                synergyXp = Leveling.playerPoints(p);
            });
            case 997 -> use(mc);
            case 1062 -> onServer(mc, p -> {
                int xp = Leveling.playerPoints(p);
                log("synergy: pickarang experience comes back as orbs the player picks up: "
                                + "{} -> {} points (diamonds {}, pickarang back {}): {}",
                        synergyXp, xp, count(p, Items.DIAMOND),
                        count(p, ModRegistry.PICKARANG.get()),
                        xp > synergyXp ? "OK" : "FAILED");
                // a husk for the thrown glaive, and the shoulder dragon in the backpack
                command(p, "fill ~-1 ~ ~2 ~1 ~2 ~4 minecraft:air");
                command(p, "summon husk ~ ~ ~4 {NoAI:1b,PersistenceRequired:1b}");
                p.getInventory().setItem(10, new ItemStack(ModRegistry.SHOULDER_DRAGON.get()));
            });
            case 1064 -> mc.player.getInventory().setSelectedSlot(1);
            case 1067 -> use(mc);
            case 1102 -> onServer(mc, p -> {
                List<Husk> husks = p.level().getEntitiesOfClass(Husk.class,
                        p.getBoundingBox().inflate(8));
                // A husk counts as burning if it has fire ticks left or reports being on fire.
                boolean burning = husks.stream().anyMatch(h ->
                        h.getRemainingFireTicks() > 0 || h.isOnFire());
                log("synergy: the shoulder dragon breathes at what the thrown glaive hits: "
                        + "husk burning {}: {}", burning, burning ? "OK" : "FAILED");
            });
            // an outline on an ore, then the ore removed: the outline should go with it
            case 1103 -> onServer(mc, p -> {
                // Places an ore two blocks along positive x, shows an outline on it, and then
                // replaces the block with air in the same task. The count two ticks later is
                // compared with the count taken before the outline was added.
                BlockPos ore = p.blockPosition().offset(2, 0, 0);
                command(p, "setblock ~2 ~ ~ minecraft:diamond_ore");
                outlinesBefore = BlockOutlines.count();
                // 0xFFAA00 is the colour passed for the outline. The last argument is the game
                // time 600 ticks ahead.
                BlockOutlines.show(p.level(), ore, 0xFFAA00, p.level().getGameTime() + 600L);
                command(p, "setblock ~2 ~ ~ minecraft:air");
            });
            case 1105 -> onServer(mc, p -> log(
                    "synergy: an outline goes when its block is mined: outlines {} -> {}: {}",
                    outlinesBefore, BlockOutlines.count(),
                    BlockOutlines.count() == outlinesBefore ? "OK" : "FAILED"));
            case 1106 -> onServer(mc, p -> {
                p.getInventory().clearContent();
                ItemStack ring = new ItemStack(ModRegistry.MINERS_RING.get());
                p.getInventory().setItem(9, ring);
                // Builds a column of three diamond ores at x+2, heights 0 to 2. Mining the bottom
                // one measures how many outlines the tracker adds.
                command(p, "fill ~2 ~ ~ ~2 ~2 ~ minecraft:diamond_ore");
                // tracker on: count the outlines one mined ore of the column adds
                int before = BlockOutlines.count();
                p.gameMode.destroyBlock(p.blockPosition().offset(2, 0, 0));
                int on = BlockOutlines.count() - before;
                // tracker off: the same should add none
                RelicSpec.AbilitySpec tracker = ((ForsakenRelic) ring.getItem()).spec()
                        .ability("vein_tracker");
                // Cycles the tracker's mode on the stack read back from slot 9 before the second
                // column, at x-2, is mined.
                AbilityModes.cycleMode(p.getInventory().getItem(9), tracker);
                command(p, "fill ~-2 ~ ~ ~-2 ~2 ~ minecraft:diamond_ore");
                before = BlockOutlines.count();
                p.gameMode.destroyBlock(p.blockPosition().offset(-2, 0, 0));
                int off = BlockOutlines.count() - before;
                log("synergy: vein tracker on outlines {} ores, switched off {}: {}", on, off,
                        on > 0 && off == 0 ? "OK" : "FAILED");
            });
            // twin boomerang at level 25: three pickarangs, one straight ahead
            case 1107 -> onServer(mc, p -> {
                p.getInventory().clearContent();
                ItemStack pickarang = new ItemStack(ModRegistry.PICKARANG.get());
                // Sets the stored progress to level 25, with 0 as the second argument to
                // withLevel.
                pickarang.set(ModRegistry.RELIC_PROGRESS.get(),
                        RelicProgress.NEW.withLevel(25, 0));
                p.getInventory().setItem(0, pickarang);
                command(p, "tp @s ~ ~ ~ 0 0");
            });
            // Selects slot 0 and uses it two ticks later, so the throw comes from the level 25
            // stack.
            case 1109 -> mc.player.getInventory().setSelectedSlot(0);
            case 1111 -> use(mc);
            case 1113 -> onServer(mc, p -> {
                // Two ticks after the throw, collects the pickarang entities within 30 blocks.
                List<PickarangEntity> thrown = p.level().getEntitiesOfClass(
                        PickarangEntity.class, p.getBoundingBox().inflate(30));
                // wrapDegrees keeps the yaw difference between -180 and 180. A flight yaw of 0.5
                // against a player yaw of 359.8 thus gives 0.7, under the 2 degree limit, and
                // counts as straight ahead.
                boolean straight = thrown.stream().anyMatch(e -> Math.abs(
                        net.minecraft.util.Mth.wrapDegrees(e.yawTowardsFlight()
                                - p.getYRot())) < 2f);
                log("pickarang twin: {} thrown, one straight ahead {}: {}", thrown.size(),
                        straight, thrown.size() == 3 && straight ? "OK" : "FAILED");
            });
            // biome staff: sample a desert, paint it behind, then look for a river
            case 1122 -> onServer(mc, p -> {
                arena(p);
                command(p, "kill @e[type=husk]");
                p.getInventory().clearContent();
                p.getInventory().setItem(0, new ItemStack(ModRegistry.BIOME_STAFF.get()));
                // Fills desert into a box 7 wide, 9 high and 5 deep in front of the player along
                // positive z; pitch 50 looks down into it.
                command(p, "fillbiome ~-3 ~-4 ~0 ~3 ~4 ~4 minecraft:desert");
                command(p, "tp @s ~ ~ ~ 0 50");
            });
            case 1124 -> mc.player.getInventory().setSelectedSlot(0);
            // Shift is held over the use at tick 1130 and released two ticks later, which makes
            // that use a sneak-use.
            case 1126 -> mc.options.keyShift.setDown(true);
            case 1130 -> use(mc);
            case 1132 -> mc.options.keyShift.setDown(false);
            case 1136 -> onServer(mc, p -> {
                // The sample component is read as a biome id string and compared with the desert
                // id.
                String held = p.getInventory().getItem(0)
                        .get(ModRegistry.BIOME_SAMPLE.get());
                log("biome staff: took in {}: {}", held,
                        "minecraft:desert".equals(held) ? "OK" : "FAILED");
                // Turns to yaw 180, facing negative z and away from the desert, for the plain use
                // at tick 1140.
                command(p, "tp @s ~ ~ ~ 180 50");
            });
            case 1140 -> use(mc);
            case 1146 -> onServer(mc, p -> {
                // Two blocks toward negative z lies outside the filled desert, so desert there
                // means the staff painted it. Thirty blocks out is checked to still be some other
                // biome.
                BlockPos behind = p.blockPosition().offset(0, -1, -2);
                BlockPos far = p.blockPosition().offset(0, -1, -30);
                boolean painted = p.level().getBiome(behind).is(
                        net.minecraft.world.level.biome.Biomes.DESERT);
                boolean untouched = !p.level().getBiome(far).is(
                        net.minecraft.world.level.biome.Biomes.DESERT);
                log("biome staff: painted behind {}, 30 blocks away untouched {}: {}",
                        painted, untouched, painted && untouched ? "OK" : "FAILED");
                // wayfinder: we are in a desert and hand over a different sample
                p.getInventory().getItem(0).set(ModRegistry.BIOME_SAMPLE.get(),
                        "minecraft:river");
                // A steep upward pitch of -80 for the wayfinder use at tick 1152.
                command(p, "tp @s ~ ~ ~ 180 -80");
            });
            case 1152 -> use(mc);
            case 1172 -> onServer(mc, p -> {
                // Reads the biomes_found metric from the staff's progress twenty ticks after the
                // use.
                double found = Leveling.progress(p.getInventory().getItem(0))
                        .metric("wayfinder", "biomes_found");
                log("biome staff: wayfinder found a river: {}",
                        found > 0 ? "OK" : "FAILED (none near, or nothing happened)");
                // level 25 and no cooldown for the pristine shift-use
                RelicProgress progress = Leveling.progress(p.getInventory().getItem(0));
                // Sets level 25 with progress 0 and clears this player's sneak-use cooldown, so
                // the sneak-use at tick 1206 can run.
                p.getInventory().getItem(0).set(ModRegistry.RELIC_PROGRESS.get(),
                        progress.withLevel(25, 0));
                SneakUseItem.Cooldowns.clear(p.getUUID());
                command(p, "tp @s ~ ~ ~ 180 -80");
            });
            case 1202 -> mc.options.keyShift.setDown(true);
            case 1206 -> use(mc);
            case 1208 -> mc.options.keyShift.setDown(false);
            case 1214 -> onServer(mc, p -> {
                // Passes if the ground two blocks toward negative z is no longer desert after that
                // use.
                boolean desert = p.level().getBiome(p.blockPosition().offset(0, -1, -2))
                        .is(net.minecraft.world.level.biome.Biomes.DESERT);
                log("biome staff: pristine gave the ground back its own biome: {}",
                        !desert ? "OK" : "FAILED");
            });
            // twin switched off: single again
            case 1222 -> onServer(mc, p -> {
                p.getInventory().clearContent();
                ItemStack pickarang = new ItemStack(ModRegistry.PICKARANG.get());
                pickarang.set(ModRegistry.RELIC_PROGRESS.get(),
                        RelicProgress.NEW.withLevel(25, 0));
                p.getInventory().setItem(0, pickarang);
                // Toggles the twin rank on the stack in slot 0 by applying the action directly on
                // the server. It uses the same action type the network carries.
                new ModNetwork.RelicAction(RelicRef.inventory(0), ModNetwork.RelicAction.TOGGLE_RANK, "boomerang", "twin")
                        .apply(p);
                command(p, "tp @s ~ ~ ~ 0 0");
            });
            case 1224 -> mc.player.getInventory().setSelectedSlot(0);
            case 1226 -> use(mc);
            case 1228 -> onServer(mc, p -> {
                int thrown = p.level().getEntitiesOfClass(PickarangEntity.class,
                        p.getBoundingBox().inflate(30)).size();
                // Exactly one thrown pickarang confirms twin is off.
                log("pickarang twin switched off: {} thrown: {}", thrown,
                        thrown == 1 ? "OK" : "FAILED");
            });
            // harvest band: reaps what grew and spares what the player placed
            case 1237 -> onServer(mc, p -> {
                arena(p);
                command(p, "kill @e[type=husk]");
                // Also removes loose items, so the ground count of melon slices starts from what
                // the band produces.
                command(p, "kill @e[type=item]");
                p.getInventory().clearContent();
                ItemStack testBand = new ItemStack(ModRegistry.HARVEST_BAND.get());
                // Writes level 12 and the listed upgrade values straight into the band's progress.
                testBand.set(ModRegistry.RELIC_PROGRESS.get(),
                        RelicProgress.NEW.withLevel(12, 0)
                                .withUpgrade("harvest", "radius", 4)
                                .withUpgrade("harvest", "interval", 4)
                                .withUpgrade("harvest", "bounty", 4)
                                .withUpgrade("verdant_growth", "chance", 10)
                                .withUpgrade("verdant_growth", "plants", 4));
                p.getInventory().setItem(9, testBand);
                // Lays dirt under a 3 by 3 area at x offsets 1 to 3.
                command(p, "fill ~1 ~-1 ~-1 ~3 ~-1 ~1 minecraft:dirt");
                // moist farmland with water beside it
                command(p, "setblock ~2 ~-1 ~0 minecraft:farmland[moisture=7]");
                command(p, "setblock ~2 ~-1 ~-1 minecraft:water");
                // a melon on its attached stem, and a placed pumpkin at x=-2
                command(p, "setblock ~3 ~ ~0 minecraft:melon");
                // The attached stem faces east, toward the melon one block further along x. The
                // pumpkin at x-2 has no stem beside it.
                command(p, "setblock ~2 ~ ~0 minecraft:attached_melon_stem[facing=east]");
                command(p, "setblock ~-2 ~ ~0 minecraft:pumpkin");
                // Stores the player's block position so later checks find the same blocks even
                // after the player has moved.
                bandOrigin = p.blockPosition();
            });
            // the band reaps on its own; ten seconds later the evidence is in
            case 1437 -> onServer(mc, p -> {
                boolean melonReaped = melons(p) > 0;
                boolean pumpkinKept = p.level().getBlockState(
                        bandOrigin.offset(-2, 0, 0)).is(Blocks.PUMPKIN);
                log("harvest band: a grown melon is reaped {}, a placed pumpkin stays {}: {}",
                        melonReaped, pumpkinKept, melonReaped && pumpkinKept ? "OK" : "FAILED");
                // The slices counted now are the baseline for the check at tick 2037.
                melonsBefore = melons(p);
                // next harvest mode, then a sugar cane column on sand by water
                ItemStack band = p.getInventory().getItem(9);
                // Cycles the harvest ability's mode on the band in slot 9.
                AbilityModes.cycleMode(band,
                        ((ForsakenRelic) band.getItem()).spec().ability("harvest"));
                // Stone under the sand and the water, at x-4 and x-3, gives the column solid
                // ground.
                command(p, "fill ~-4 ~-2 ~2 ~-3 ~-2 ~2 minecraft:stone");
                command(p, "setblock ~-3 ~-1 ~2 minecraft:sand");
                command(p, "setblock ~-4 ~-1 ~2 minecraft:water");
                // Stacks three sugar cane blocks on the sand; only the bottom one rests on the
                // sand.
                command(p, "setblock ~-3 ~ ~2 minecraft:sugar_cane");
                command(p, "setblock ~-3 ~1 ~2 minecraft:sugar_cane");
                command(p, "setblock ~-3 ~2 ~2 minecraft:sugar_cane");
            });
            case 1637 -> onServer(mc, p -> {
                // The bottom cane must remain while the block above it is gone. The column's
                // states and the player position are logged to help diagnose a failure.
                boolean root = p.level().getBlockState(bandOrigin.offset(-3, 0, 2))
                        .is(Blocks.SUGAR_CANE);
                boolean cut = !p.level().getBlockState(bandOrigin.offset(-3, 1, 2))
                        .is(Blocks.SUGAR_CANE);
                log("harvest band: sugar cane cut {}, its root stays {}: {} "
                                + "(column {} / {} on {}, player at {} from {})", cut, root,
                        cut && root ? "OK" : "FAILED",
                        p.level().getBlockState(bandOrigin.offset(-3, 0, 2)),
                        p.level().getBlockState(bandOrigin.offset(-3, 1, 2)),
                        p.level().getBlockState(bandOrigin.offset(-3, -1, 2)),
                        p.blockPosition(), bandOrigin);
            });
            // the stem has grown new melons, and those were reaped too
            case 2037 -> onServer(mc, p -> {
                int now = melons(p);
                // Either stem class counts, since an attached melon stem turns back into a plain
                // stem once its melon is removed.
                boolean stem = p.level().getBlockState(bandOrigin.offset(2, 0, 0))
                        .getBlock() instanceof net.minecraft.world.level.block.StemBlock
                        || p.level().getBlockState(bandOrigin.offset(2, 0, 0))
                        .getBlock() instanceof net.minecraft.world.level.block.AttachedStemBlock;
                log("harvest band: the ripe stem grew new melons that were reaped: "
                                + "slices {} -> {}, stem still there {}: {}",
                        melonsBefore, now, stem,
                        now > melonsBefore && stem ? "OK" : "FAILED");
            });
            case 2042 -> {
                log("done");
                // Shuts the client down after the final log line.
                mc.stop();
            }
        }
    }

    /** Where the wind staff test started. */
    private static Vec3 windStart = Vec3.ZERO;

    /** Logs which of six enchantments the glaive does not accept. */
    private static void glaiveEnchantments(ServerPlayer p) {
        // Looks up each enchantment through the level's registry access and asks its
        // isSupportedItem about a fresh glaive stack.
        ItemStack glaive = new ItemStack(ModRegistry.SHADOW_GLAIVE.get());
        StringBuilder missing = new StringBuilder();
        for (ResourceKey<Enchantment> key : List.of(Enchantments.LOOTING,
                Enchantments.SHARPNESS, Enchantments.KNOCKBACK, Enchantments.SWEEPING_EDGE,
                Enchantments.FIRE_ASPECT, Enchantments.POWER)) {
            if (!p.level().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                    .getOrThrow(key).value().isSupportedItem(glaive)) {
                missing.append(' ').append(key);
            }
        }
        // An empty list means all six are supported.
        log("glaive enchantments (looting, sharpness, knockback, sweeping, fire aspect, power): {}",
                missing.length() == 0 ? "OK" : "FAILED, missing" + missing);
    }

    /**
     * Logs the enchantment check and which backends are active, sets noon and clear weather, stops
     * both from advancing, then dumps each relic's ability stats.
     */
    private static void setup(ServerPlayer p) {
        glaiveEnchantments(p);
        // Reports whether the relics and curios mods are loaded, whether the relic backend is the
        // leveling one, and whether worn items go through Curios.
        log("relics loaded: {}, curios loaded: {}, our own screen and levelling: {}, wearables via curios: {}",
                ModList.get().isLoaded("relics"), ModList.get().isLoaded("curios"),
                RelicBackend.get() instanceof LevelingBackend, Worn.curiosLoaded());
        command(p, "time set 6000");
        command(p, "weather clear");
        // clock and weather stand still for the whole run
        command(p, "gamerule advance_time false");
        command(p, "gamerule advance_weather false");
        // Walks every registered item and skips anything that is not a ForsakenRelic.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof ForsakenRelic relic)) continue;
            for (var ability : relic.spec().abilities()) {
                StringBuilder line = new StringBuilder();
                for (var stat : ability.stats().values()) {
                    // Shows each stat with its fixed value, its starting range and its target,
                    // each passed through the stat's own format function.
                    line.append(String.format(" %s=%s (start %s-%s, max %s)",
                            stat.id(),
                            stat.format().apply(stat.fixed()),
                            stat.format().apply(stat.initialMin()),
                            stat.format().apply(stat.initialMax()),
                            stat.format().apply(stat.target())));
                }
                // Lists only rank modifiers of rank 1 or lower.
                List<String> ranks = ability.rankModifiers().stream()
                        .filter(r -> r.rank() <= 1)
                        .map(RelicSpec.RankModifier::id).toList();
                log("stage {} / {}:{} ranks {}",
                        BuiltInRegistries.ITEM.getKey(item).getPath(), ability.id(),
                        line, ranks);
            }
        }
    }

    /** Rolls each vanilla chest table 400 times and counts the relics in them. */
    private static void lootCheck(ServerPlayer p) {
        // The biome at the player is logged next to each table.
        String biome = p.level().getBiome(p.blockPosition()).getRegisteredName();
        for (String table : List.of("chests/village/village_plains_house",
                "chests/simple_dungeon", "chests/abandoned_mineshaft",
                "chests/desert_pyramid", "chests/end_city_treasure",
                "chests/bastion_treasure", "chests/ancient_city")) {
            // Table names are vanilla ids in the default namespace.
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
                    Identifier.withDefaultNamespace(table));
            LootTable loot = p.level().getServer().reloadableRegistries().getLootTable(key);
            int relics = 0;
            List<String> names = new ArrayList<>();
            // Builds a new LootParams, with the player's position as origin, for each of the 400
            // rolls.
            for (int i = 0; i < 400; i++) {
                LootParams params = new LootParams.Builder(p.level())
                        .withParameter(LootContextParams.ORIGIN, p.position())
                        .create(LootContextParamSets.CHEST);
                for (ItemStack stack : loot.getRandomItems(params)) {
                    // Each relic stack counts as one whatever its size. Names are kept once each,
                    // in the order first seen.
                    if (stack.getItem() instanceof ForsakenRelic) {
                        relics++;
                        String name = BuiltInRegistries.ITEM.getKey(stack.getItem())
                                .getPath();
                        if (!names.contains(name)) names.add(name);
                    }
                }
            }
            log("loot {} in {}: {} relics in 400 chests {}", table, biome,
                    relics, names);
        }
    }

    /**
     * Builds a cleared stone floor around the player with three stationary husks as targets. Most
     * combat and tool steps start from this layout.
     */
    private static void arena(ServerPlayer p) {
        int x = p.getBlockX(), z = p.getBlockZ();
        // Moves the player onto the highest motion-blocking, non-leaf block of its column, at the
        // block centre, before the fills. The fills' relative coordinates then use the new spot.
        int y = p.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        // Lays a stone floor one below the feet, 17 by 18 blocks (x from -8 to 8, z from -3 to
        // 14), and clears seven layers of air above it.
        command(p, "fill ~-8 ~-1 ~-3 ~8 ~-1 ~14 minecraft:stone");
        command(p, "fill ~-8 ~ ~-3 ~8 ~6 ~14 minecraft:air");
        command(p, "kill @e[type=husk]");
        command(p, "tp @s ~ ~ ~ 0 10");
        // three husks without AI as targets in front of the player
        final String husk = "{NoAI:1b,PersistenceRequired:1b,Health:30f,attributes:"
                + "[{id:\"minecraft:max_health\",base:30d}]}";
        // Places the husks at 2.2, 6 and 7 blocks along positive z, the direction the player faces
        // after the teleport.
        command(p, "summon husk ~0 ~ ~2.2 " + husk);
        command(p, "summon husk ~-2 ~ ~6 " + husk);
        command(p, "summon husk ~2 ~ ~7 " + husk);
    }

    /**
     * Buries three kinds of ore in a 9 by 8 by 9 block of stone under the player and tilts the
     * view down 30 degrees.
     */
    private static void ores(ServerPlayer p) {
        command(p, "fill ~-4 ~-9 ~-4 ~4 ~-2 ~4 minecraft:stone");
        command(p, "setblock ~2 ~-6 ~1 minecraft:diamond_ore");
        command(p, "setblock ~-2 ~-4 ~0 minecraft:iron_ore");
        command(p, "setblock ~0 ~-3 ~-2 minecraft:coal_ore");
        command(p, "tp @s ~ ~ ~ 0 30");
    }

    /**
     * Lists the health of each husk within 16 blocks to one decimal, or returns "all dead" when
     * none is found.
     */
    private static String husks(ServerPlayer p) {
        StringBuilder text = new StringBuilder();
        for (Husk h : p.level().getEntitiesOfClass(Husk.class, p.getBoundingBox().inflate(16))) {
            text.append(String.format("[%.1f hp] ", h.getHealth()));
        }
        return text.length() == 0 ? "all dead" : text.toString();
    }

    /** Put an item in the main hand (Items.AIR empties it). */
    static void hold(ServerPlayer p, net.minecraft.world.item.Item item) {
        // Selecting slot 0 before writing it makes the item the main-hand item; broadcastChanges
        // sends the changed menu to the client.
        p.getInventory().setSelectedSlot(0);
        p.getInventory().setItem(0, item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item));
        p.inventoryMenu.broadcastChanges();
    }

    /**
     * Client-side melee against the nearest living husk within 5 blocks of the player's box. Does
     * nothing if the player, level or game mode is missing or if no husk is found.
     */
    private static void attack(Minecraft mc) {
        if (mc.player == null || mc.level == null || mc.gameMode == null) return;
        mc.level.getEntitiesOfClass(Husk.class, mc.player.getBoundingBox().inflate(5)).stream()
                .filter(LivingEntity::isAlive)
                .min(java.util.Comparator.comparingDouble(h -> h.distanceToSqr(mc.player)))
                .ifPresent(h -> {
                    // The attack goes through the client game mode, so the server handles it as a
                    // normal player hit; swing plays the arm animation.
                    mc.gameMode.attack(mc.player, h);
                    mc.player.swing(InteractionHand.MAIN_HAND);
                });
    }
    /** Player position when the harvest test was built. */
    private static net.minecraft.core.BlockPos bandOrigin = net.minecraft.core.BlockPos.ZERO;
    /**
     * Melon slices counted at tick 1437 and compared at tick 2037.
     */
    private static int melonsBefore;

    /**
     * Counts melon slices in the inventory plus those in item entities within 12 blocks, so slices
     * picked up and slices left lying count the same.
     */
    private static int melons(ServerPlayer p) {
        int n = count(p, Items.MELON_SLICE);
        for (ItemEntity item : p.level().getEntitiesOfClass(ItemEntity.class,
                p.getBoundingBox().inflate(12))) {
            if (item.getItem().is(Items.MELON_SLICE)) n += item.getItem().getCount();
        }
        return n;
    }

    /**
     * Sums the stack counts of the given item over every slot the inventory reports, hotbar and
     * backpack included.
     */
    private static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    /** The player's experience points before the second pickarang throw; compared after it returns. */
    private static int synergyXp;
    /**
     * Outline count taken before the outline at tick 1103 and compared at tick 1105.
     */
    private static int outlinesBefore;

    /** Use the item in the main hand through the game mode, as the key would. */
    static void use(Minecraft mc) {
        if (mc.player != null && mc.gameMode != null) {
            mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        }
    }

    /** Runs a command as the player with owner permission and no output. */
    static void command(ServerPlayer player, String command) {
        // Owner permission lets commands such as fill, summon and gamerule run for a survival
        // player. Suppressed output keeps command feedback out of chat. The source is built fresh
        // on each call, so "~" coordinates follow the player's current position.
        net.minecraft.commands.CommandSourceStack source = player.createCommandSourceStack()
                .withPermission(net.minecraft.server.permissions.LevelBasedPermissionSet.OWNER)
                .withSuppressedOutput();
        // performPrefixedCommand accepts the command with or without a leading slash.
        player.level().getServer().getCommands().performPrefixedCommand(source, command);
    }

    /** Checks run on the server tick so they see server state. Singleplayer only. */
    static void onServer(Minecraft mc, Consumer<ServerPlayer> action) {
        net.minecraft.client.server.IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.player == null) return;
        // Queues the action on the server thread, so it runs later rather than within this client
        // tick. The player is looked up by UUID at that point, and the action is skipped if the
        // player is absent.
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(mc.player.getUUID());
            if (player != null) action.accept(player);
        });
    }

    static void shot(Minecraft mc, String name) {
        // Names the file forsaken_ plus the step name under the game directory, with no
        // downscaling; the callback logs the message the game returns.
        Screenshot.grab(mc.gameDirectory, "forsaken_" + name + ".png", mc.getMainRenderTarget(),
                1, message -> log("{}", message.getString()));
    }

    /**
     * Rounds to one decimal: 9.96 becomes 99.6, rounds to 100 and returns 10.0.
     */
    private static double round(float value) {
        return Math.round(value * 10f) / 10.0;
    }

    static void log(String message, Object... args) {
        // Prefixes every line with "[plain] "; the logger fills the {} placeholders in message
        // from args in order.
        NorbeTix.LOGGER.info("[plain] " + message, args);
    }

    /** Tooltip preview: the king's key tooltip drawn onto an empty screen. */
    private static final class TooltipPreview extends Screen {
        TooltipPreview() {
            super(Component.literal("tooltips"));
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Draws the screen's default rendering first. Then, every frame, it builds a fresh
            // king's key stack and draws its name and RelicTooltip lines as a tooltip at x 4, y
            // 28.
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            ItemStack stack = new ItemStack(ModRegistry.KINGS_KEY.get());
            List<Component> lines = new ArrayList<>();
            lines.add(stack.getHoverName());
            lines.addAll(RelicTooltip.lines(stack, true));
            graphics.setComponentTooltipForNextFrame(font, lines, 4, 28);
        }
    }
}
