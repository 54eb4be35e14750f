/*
 * Runs a scripted client demo, one step per tick number t, mixing client actions (selecting hotbar
 * slots, holding or releasing keys, using items, hovering slots, saving screenshots) with
 * server-side actions sent through DevShowcase.onServer. The server actions build the stage, move
 * the player, set relic modes and log the player's state and item contents, so each screenshot has
 * matching log lines. Later steps depend on earlier ones: slot numbers filled in setup are read
 * again, key holds started at one tick are released at a later one, and screens opened at one tick
 * are used at the next. The run ends at t 720 by stopping the client.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.LinkingBookItem;
import com.norbetix.LuggageEntity;
import com.norbetix.ModNetwork;
import com.norbetix.ModRegistry;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side of the second showcase pass: journey, abilities, tooltips, luggage. */
final class DevShowcase2 {
    /**
     * Hotbar indices that setup fills with the relics; select, hover and the server-side reads all
     * use these same constants.
     */
    private static final int SLOT_LUGGAGE = 2;
    private static final int SLOT_BOOK = 7;
    private static final int SLOT_EYE = 8;

    private DevShowcase2() {}

    /**
     * Does nothing without a player; only values of t that match a case, plus the even ticks of
     * the capture window, have any effect.
     */
    static void tick(Minecraft mc, int t) {
        if (mc.player == null) {
            return;
        }
        // Frame capture for the luggage scene: every even t from 406 to 468 saves one screenshot,
        // 32 in all, named with three-digit padding, e.g. t 406 gives "gif_luggage_406".
        if (t >= 405 && t < 470 && t % 2 == 0) {
            DevShowcase.shot(mc, "gif_luggage_" + String.format("%03d", t));
        }
        switch (t) {
            // ---- seed ----
            case 1 -> {
                // Closes any screen and forces first person before the server builds the stage.
                mc.setScreen(null);
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                DevShowcase.onServer(mc, DevShowcase2::setup);
            }

            // ---- relic 1: marking with the book ----
            case 20 -> select(mc, SLOT_BOOK);
            case 22 -> DevShowcase.onServer(mc, p -> DevShowcase.setMode(p,
                    ModRegistry.LINKING_BOOK.get(), "linking", "mark"));
            // The sneak key is held from 25 to 30, so the sneak-use packet sent at 27 falls inside
            // a sneaking window.
            case 25 -> mc.options.keyShift.setDown(true);
            case 27 -> sneakUse(mc);
            case 30 -> mc.options.keyShift.setDown(false);
            case 35 -> DevShowcase.onServer(mc, p -> {
                NorbeTix.LOGGER.info("[b2] book mark {}",
                        p.getInventory().getItem(SLOT_BOOK).get(ModRegistry.LINK_MARK.get()));
                // Puts 40 blocks between the player and the marked spot, so the journey at 45
                // covers a measurable distance in the logged position.
                ground(p, 40, 0); // move 40 blocks along x, away from the mark
            });

            // ---- relic 2: the journey ----
            case 45 -> {
                DevShowcase.onServer(mc, p -> log(p, "book before journey"));
                // keyUse stays down from 45 until 145, so the use started here is held for 100
                // ticks rather than a single click.
                mc.options.keyUse.setDown(true);
                use(mc);
            }
            case 100 -> DevShowcase.onServer(mc, p -> {
                log(p, "stone soul check");
                DevShowcase.setMode(p, ModRegistry.SOUL_BODY_STONE.get(), "vitality", "body");
                // Poison lasts 1200 ticks at amplifier 0 and is added after the stone is set to
                // its body mode; the poisoned flag appears in the later log lines.
                p.addEffect(new MobEffectInstance(MobEffects.POISON, 1200, 0));
            });
            case 145 -> mc.options.keyUse.setDown(false);
            case 150 -> {
                DevShowcase.onServer(mc, p -> {
                    log(p, "book after journey");
                    ItemStack book = p.getInventory().getItem(SLOT_BOOK);
                    // The cast assumes slot 7 still holds the linking book placed by setup; any
                    // other item there throws ClassCastException.
                    LinkingBookItem item = (LinkingBookItem) book.getItem();
                    NorbeTix.LOGGER.info(
                            "[b2] return page {} usable={} now={} using={}",
                            book.get(ModRegistry.RETURN_PAGE.get()),
                            item.ability(p, book, "return_page").usable(),
                            p.level().getGameTime(), p.isUsingItem());
                });
                DevShowcase.shot(mc, "21_book_arrived");
            }
            case 155 -> {
                // Second hold, from 155 to 235, for the return trip.
                mc.options.keyUse.setDown(true);
                use(mc);
            }
            case 235 -> mc.options.keyUse.setDown(false);
            case 240 -> DevShowcase.onServer(mc, p -> log(p, "book after return"));

            // ---- relic 3: the eye ----
            case 250 -> {
                select(mc, SLOT_EYE);
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                DevShowcase.onServer(mc, p -> DevShowcase.setMode(p,
                        ModRegistry.GOLDEN_EYE.get(), "seek", "village"));
            }
            case 255 -> use(mc);
            case 268 -> DevShowcase.shot(mc, "22_eye_flying");
            case 300 -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                DevShowcase.shot(mc, "23_eye_guidance");
            }
            case 305 -> DevShowcase.onServer(mc, p -> {
                // sight over a hidden chest
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 0");
                DevShowcase.command(p, "fill ~-2 ~ ~2 ~2 ~2 ~2 minecraft:stone");
                DevShowcase.command(p,
                        "setblock ~ ~ ~3 minecraft:chest{LootTable:\"minecraft:chests/simple_dungeon\"}");
            });
            case 310 -> mc.options.keyShift.setDown(true);
            case 312 -> sneakUse(mc);
            case 315 -> mc.options.keyShift.setDown(false);
            case 325 -> {
                DevShowcase.shot(mc, "24_eye_sight");
                DevShowcase.onServer(mc, p -> {
                    // Same offset as the setblock at 305; this only finds the chest if the player
                    // has not moved since then.
                    var chestPos = p.blockPosition().offset(0, 0, 3);
                    var be = p.level().getBlockEntity(chestPos);
                    NorbeTix.LOGGER.info(
                            "[b2] sight: chest={} lootTable={} displays={} sightUsable={} shift={}",
                            be, be instanceof net.minecraft.world.level.block.entity
                                            .RandomizableContainerBlockEntity r ? r.getLootTable() : null,
                            p.level().getEntitiesOfClass(net.minecraft.world.entity.Display.BlockDisplay.class,
                                    p.getBoundingBox().inflate(16)).size(),
                            ModRegistry.GOLDEN_EYE.get()
                                    .ability(p, p.getInventory().getItem(SLOT_EYE), "seers_sight").usable(),
                            p.isShiftKeyDown());
                });
            }

            // ---- relic 4: the luggage ----
            case 380 -> DevShowcase.onServer(mc, p -> {
                log(p, "stone body check");
            });
            case 400 -> {
                // The luggage scene shows a third-person view while the companion is summoned with
                // a use at 403.
                select(mc, SLOT_LUGGAGE);
                DevShowcase.onServer(mc, p -> p.getInventory().setItem(4, ItemStack.EMPTY));
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                DevShowcase.onServer(mc, p -> DevShowcase.setMode(p,
                        ModRegistry.LUGGAGE.get(), "companion", "forage"));
            }
            case 403 -> use(mc); // summon a companion
            case 408 -> DevShowcase.onServer(mc, p -> { // forage
                // Three item stacks are dropped at different spots around the player for the
                // companion to forage during the capture window.
                DevShowcase.command(p, "summon item ~4 ~1 ~2 {Item:{id:\"minecraft:apple\",count:5}}");
                DevShowcase.command(p, "summon item ~-3 ~1 ~4 {Item:{id:\"minecraft:gold_ingot\",count:3}}");
                DevShowcase.command(p, "summon item ~2 ~1 ~-4 {Item:{id:\"minecraft:diamond\",count:2}}");
            });
            case 470 -> DevShowcase.onServer(mc, p -> {
                NorbeTix.LOGGER.info("[b2] luggage holds {}",
                        describe(p.getInventory().getItem(SLOT_LUGGAGE)));
                // bring the companion next to the player
                p.serverLevel().getEntitiesOfClass(LuggageEntity.class,
                        p.getBoundingBox().inflate(24)).forEach(
                        l -> l.teleportTo(p.getX(), p.getY(), p.getZ() + 1.5));
                // Yaw 0 faces +z, the side the companions were just moved to, 1.5 blocks away.
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 20"); // look slightly down
            });
            case 475 -> {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                // The client picks the first luggage entity within 16 blocks and right-clicks it;
                // the screen this opens is captured at 495.
                LuggageEntity chest = mc.level.getEntitiesOfClass(
                        LuggageEntity.class, mc.player.getBoundingBox().inflate(16)).stream()
                        .findFirst().orElse(null);
                if (chest != null && mc.gameMode != null) {
                    mc.gameMode.interact(mc.player, chest, InteractionHand.MAIN_HAND);
                }
                NorbeTix.LOGGER.info("[b2] luggage entity on client: {}", chest != null);
            }
            case 495 -> DevShowcase.shot(mc, "25_luggage_open");
            case 500 -> {
                // Closes the luggage screen before the stash step.
                mc.setScreen(null);
                DevShowcase.onServer(mc, p -> { // fill two inventory slots to stash
                    // Slots 20 and 21 lie in the main inventory, not the hotbar; they are filled
                    // so the sneak-use at 507 has items to stash, and the log at 515 compares them
                    // with the luggage contents.
                    p.getInventory().setItem(20, new ItemStack(Items.COBBLESTONE, 64));
                    p.getInventory().setItem(21, new ItemStack(Items.OAK_LOG, 32));
                });
            }
            case 505 -> mc.options.keyShift.setDown(true);
            case 507 -> sneakUse(mc);
            case 510 -> mc.options.keyShift.setDown(false);
            case 515 -> DevShowcase.onServer(mc, p -> {
                NorbeTix.LOGGER.info("[b2] after stash: slot20={} slot21={} luggage holds {}",
                        p.getInventory().getItem(20), p.getInventory().getItem(21),
                        describe(p.getInventory().getItem(SLOT_LUGGAGE)));
            });

            // ---- tooltips ----
            case 530 -> mc.setScreen(new InventoryScreen(mc.player));
            // Each tooltip is hovered five ticks before its screenshot; hover does nothing unless
            // the inventory screen opened at 530 is still showing.
            case 535 -> hover(mc, 0);
            case 540 -> DevShowcase.shot(mc, "27_tooltip_glaive");
            case 545 -> hover(mc, 3);
            case 550 -> DevShowcase.shot(mc, "28_tooltip_zephyr");
            case 555 -> hover(mc, SLOT_LUGGAGE);
            case 560 -> DevShowcase.shot(mc, "29_tooltip_luggage");

            // ---- ability screens ----
            case 570 -> DevShowcase.openAbilityScreen(mc, ModRegistry.SOUL_BODY_STONE.get());
            // Each ability screen gets 20 ticks between opening and its screenshot.
            case 590 -> DevShowcase.shot(mc, "30_stone_abilities");
            case 595 -> DevShowcase.openAbilityScreen(mc, ModRegistry.LINKING_BOOK.get());
            case 615 -> DevShowcase.shot(mc, "31_book_abilities");
            case 620 -> DevShowcase.openAbilityScreen(mc, ModRegistry.GOLDEN_EYE.get());
            case 640 -> DevShowcase.shot(mc, "32_eye_abilities");
            case 645 -> DevShowcase.openAbilityScreen(mc, ModRegistry.LUGGAGE.get());
            case 665 -> DevShowcase.shot(mc, "33_luggage_abilities");

            // ---- wrap ----
            case 700 -> {
                mc.setScreen(null);
                DevShowcase.onServer(mc, p -> log(p, "stone final"));
            }
            case 720 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                // Stops the client once the final log line is written.
                mc.stop();
            }
            default -> {}
        }
    }

    /**
     * Runs on the server at t 1; every later step expects the slots and levels it sets.
     */
    private static void setup(ServerPlayer p) {
        // a clean stage: flat floor, open sky, the four relics in the inventory
        ground(p, 0, 0);
        // Stone floor one block below the feet and air above, 15 by 15 blocks around the player.
        DevShowcase.command(p, "fill ~-7 ~-1 ~-7 ~7 ~-1 ~7 minecraft:stone");
        DevShowcase.command(p, "fill ~-7 ~ ~-7 ~7 ~4 ~7 minecraft:air");
        ItemStack stone = new ItemStack(ModRegistry.SOUL_BODY_STONE.get());
        ItemStack book = new ItemStack(ModRegistry.LINKING_BOOK.get());
        ItemStack eye = new ItemStack(ModRegistry.GOLDEN_EYE.get());
        ItemStack luggage = new ItemStack(ModRegistry.LUGGAGE.get());
        // keep a copy of slot 2 in slot 10 before the luggage takes it
        p.getInventory().setItem(10, p.getInventory().getItem(2).copy());
        p.getInventory().setItem(SLOT_LUGGAGE, luggage);
        p.getInventory().setItem(SLOT_BOOK, book);
        p.getInventory().setItem(SLOT_EYE, eye);
        // The stone goes into slot 9, the first main-inventory slot, leaving the hotbar to the
        // other relics.
        p.getInventory().setItem(9, stone);
        for (ItemStack relic : new ItemStack[] {stone, book, eye, luggage}) {
            // Each relic is raised through DevShowcase.level with the value 400.
            DevShowcase.level(p, relic, 400);
        }
        // add places the map in the first slot that can take it.
        p.getInventory().add(new ItemStack(Items.MAP));
        p.removeAllEffects();
        // Starting at 8 health and food 4 gives the logged health and food values room to change.
        p.setHealth(8f);
        p.getFoodData().setFoodLevel(4);
        // Sends the changed inventory to the client before the client-side steps read it.
        p.inventoryMenu.broadcastChanges();
        log(p, "stone start");
    }

    /** Teleport to the surface column over the player +dx/+dz. */
    private static void ground(ServerPlayer p, int dx, int dz) {
        // The MOTION_BLOCKING_NO_LEAVES heightmap gives the first y above the top blocking,
        // non-leaf block, so the player lands on the surface; +0.5 centres them in the block, e.g.
        // x 10 with dx 40 becomes 50.5.
        final int x = p.getBlockX() + dx;
        final int z = p.getBlockZ() + dz;
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
    }

    private static void log(ServerPlayer p, String label) {
        // Health is rounded to one decimal: 7.46 times 10 is 74.6, which rounds to 75, and 75 /
        // 10.0 gives 7.5.
        NorbeTix.LOGGER.info("[b2] {}: health={} food={} poisoned={} pos={} {} {}",
                label, Math.round(p.getHealth() * 10) / 10.0, p.getFoodData().getFoodLevel(),
                p.hasEffect(MobEffects.POISON),
                p.getBlockX(), p.getBlockY(), p.getBlockZ());
    }

    private static String describe(ItemStack relic) {
        // A stack without a container component counts as empty, so the result is "nothing";
        // otherwise each stack adds its count, an "x", the item and a space, and the trailing
        // space is trimmed.
        ItemContainerContents contents =
                relic.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        StringBuilder text = new StringBuilder();
        contents.nonEmptyItems().forEach(stack -> text.append(stack.getCount()).append("x")
                .append(stack.getItem()).append(' '));
        return text.isEmpty() ? "nothing" : text.toString().trim();
    }

    private static void select(Minecraft mc, int slot) {
        if (mc.player != null) {
            // Changes which hotbar slot the client player has selected.
            mc.player.getInventory().selected = slot;
        }
    }

    private static void sneakUse(Minecraft mc) {
        // Sends the mod's sneak-use packet straight to the server instead of using a key click.
        PacketDistributor.sendToServer(new ModNetwork.SneakUse(false));
    }

    private static void use(Minecraft mc) {
        // Right-clicks with the main hand through the game mode; skipped when there is no player
        // or game mode.
        if (mc.player != null && mc.gameMode != null) {
            mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        }
    }

    /** Move a virtual pointer onto a hotbar slot in the open container screen. */
    private static void hover(Minecraft mc, int hotbar) {
        // Only works on a container screen, so tooltip steps rely on the inventory screen being
        // open.
        if (!(mc.screen instanceof AbstractContainerScreen<?> screen) || mc.player == null) {
            return;
        }
        // In the player inventory menu, hotbar slots are menu slots 36 to 44, so hotbar 2 maps to
        // menu slot 38.
        var slot = screen.getMenu().slots.get(36 + hotbar);
        double scale = mc.getWindow().getGuiScale();
        // +8 moves to the centre of the 16-pixel slot, and the GUI scale turns GUI units into
        // window pixels, e.g. (100 + 8 + 8) * 2 = 232.
        double x = (screen.getGuiLeft() + slot.x + 8) * scale;
        double y = (screen.getGuiTop() + slot.y + 8) * scale;
        DevMouse.pretendPointer(mc, x, y);
    }
}
