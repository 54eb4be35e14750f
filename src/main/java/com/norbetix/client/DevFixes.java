/*
 * Runs a scripted series of checks in the dev showcase, driven by tick with a running tick count
 * t. Each numbered case either runs work on the server player through DevShowcase.onServer,
 * presses or releases a client key, or logs a verdict through check. Checks mostly come in pairs.
 * An earlier tick builds a scene and saves values in static fields such as origin, effectsBefore,
 * foodBefore and steakBasket. A later tick reads the world back and compares. setup at tick 60 has
 * to run first, because later steps place blocks and teleport relative to origin. Tick 600 stops
 * the client.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.LuggageContainer;
import com.norbetix.LuggageMenu;
import com.norbetix.ModRegistry;
import com.norbetix.PickarangItem;
import com.norbetix.RelicPouch;
import com.norbetix.SneakUseItem;
import com.norbetix.Worn;
import com.norbetix.compat.curios.CuriosCompat;
import com.norbetix.compat.ultimine.UltimineCompat;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.LevelingBackend;
import com.norbetix.relic.RelicBackend;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

/** One check per fix, run at fixed ticks of the dev showcase and logged as OK or FAILED. */
final class DevFixes {
    /**
     * Boolean.getBoolean is true only when the JVM system property norbetix.fixes equals "true";
     * tick itself does not read this flag.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.fixes");

    private DevFixes() {}

    /**
     * Writes one line per check, for example "[fixes] quiver pays for both loans of one tick: OK
     * (10 arrows, 2 taken, left 8)"; seen is printed through its toString.
     */
    private static void check(String what, boolean ok, Object seen) {
        NorbeTix.LOGGER.info("[fixes] {}: {} ({})", what, ok ? "OK" : "FAILED", seen);
    }

    /**
     * Each t matches at most one case, and ticks not listed do nothing, so a step runs once as
     * long as each tick number is passed once. Returns at once while there is no client player.
     */
    static void tick(Minecraft mc, int t) {
        if (mc.player == null) {
            return;
        }
        switch (t) {
            // Builds the arena and equips the hat and quiver that the checks at ticks 80 to 140
            // use.
            case 60 -> DevShowcase.onServer(mc, DevFixes::setup);
            // taking a crafting result into a pouch must use up the ingredients
            case 70 -> DevShowcase.onServer(mc, DevFixes::craftingResult);
            // the luggage screen must refuse a luggage and lock the open one in place
            case 75 -> DevShowcase.onServer(mc, DevFixes::luggageSlots);
            // two loans within one tick, as two arrows leaving in the same tick would take them
            case 80 -> DevShowcase.onServer(mc, DevFixes::quiverLoans);
            // Two ticks after the loans, so the quiver has settled them before the count is read.
            case 82 -> DevShowcase.onServer(mc, DevFixes::quiverSettled);
            // a real item use of a water bottle with the witch hat worn
            case 90 -> DevShowcase.onServer(mc, p -> {
                // Saved before drinking so that tick 140 can compare effect counts.
                effectsBefore = p.getActiveEffects().size();
                p.setItemInHand(InteractionHand.MAIN_HAND, PotionContents.createItemStack(Items.POTION, Potions.WATER));
            });
            // Use is held for 40 ticks, from 95 to 135, which is longer than the 32 ticks a potion
            // takes to drink.
            case 95 -> mc.options.keyUse.setDown(true);
            case 135 -> mc.options.keyUse.setDown(false);
            // Passes when drinking the water left the number of active effects the same as at tick
            // 90.
            case 140 -> DevShowcase.onServer(mc, p -> check(
                    "witch hat ignores a water bottle",
                    p.getActiveEffects().size() == effectsBefore,
                    "effects " + effectsBefore + " -> " + p.getActiveEffects().size()));
            // relics in the backpack must be found with Curios installed
            case 145 -> DevShowcase.onServer(mc, DevFixes::backpack);
            // harvest band: cocoa replanted on its side, fire left alone
            case 150 -> DevShowcase.onServer(mc, DevFixes::fields);
            // Reads back the harvest band scene 110 ticks after it was built at 150.
            case 260 -> DevShowcase.onServer(mc, DevFixes::fieldsAfter);
            // Checks the basket feeding set up at 145, then runs the silk touch test.
            case 265 -> DevShowcase.onServer(mc, DevFixes::backpackAfter);
            // an eternal steak in the lunch basket feeds and stays in the basket
            case 270 -> DevShowcase.onServer(mc, DevFixes::eternalSteak);
            // Seventy ticks after the steak went into the basket at 270.
            case 340 -> DevShowcase.onServer(mc, DevFixes::eternalSteakAfter);
            // food on cooldown is left alone by the basket
            case 400 -> DevShowcase.onServer(mc, DevFixes::eternalSteakCooling);
            // the pickarang takes one block without the ultimine key and the whole wall with it
            case 405, 465 -> DevShowcase.onServer(mc, p -> {
                // Without FTB Ultimine both pickarang runs are skipped and nothing is logged.
                if (!ModList.get().isLoaded("ftbultimine")) {
                    return;
                }
                // At 465 the first throw, made at 410, is over, so its andesite is counted before
                // the scene is rebuilt for the second run.
                if (t == 465) {
                    check("pickarang without the ultimine key takes one block", count(p, Items.ANDESITE) == 1,
                            count(p, Items.ANDESITE) + " andesite");
                }
                // over the centre, looking south at the wall
                p.teleportTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
                DevShowcase.command(p, "tp @s ~ ~ ~ 0 0");
                // Clears a 7x4x5 box south of the player, then places a 3x3 andesite wall at z+3,
                // which is 9 blocks and matches the count of 9 expected at 525.
                DevShowcase.command(p, "fill ~-3 ~ ~1 ~3 ~3 ~5 minecraft:air");
                DevShowcase.command(p, "fill ~-1 ~ ~3 ~1 ~2 ~3 minecraft:andesite");
                // Emptied so that the count afterwards only holds what the pickarang brought back.
                p.getInventory().clearContent();
                var pickarang = new ItemStack(ModRegistry.PICKARANG.get());
                DevShowcase.level(p, pickarang, 400);
                p.getInventory().setItem(0, pickarang);
                // The ultimine key is held only for the second run (t == 465); the run set up at
                // 405 goes without it.
                UltimineCompat.press(p, t == 465);
            });
            // select the pickarang, then throw it
            case 407, 467 -> mc.player.getInventory().selected = 0;
            case 410, 470 -> {
                // A client use of the main hand throws the pickarang, as a right click would.
                if (mc.player != null && mc.gameMode != null) {
                    mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                }
            }
            case 525 -> DevShowcase.onServer(mc, p -> {
                if (!ModList.get().isLoaded("ftbultimine")) {
                    return;
                }
                // Releases the key held since 465, sixty ticks after that throw, and then counts
                // the drops.
                UltimineCompat.press(p, false);
                check("pickarang with the ultimine key brings the whole 3x3 wall", count(p, Items.ANDESITE) == 9,
                        count(p, Items.ANDESITE) + " andesite");
            });
            // with Relics installed the pickarang stays our plain item, levelled by us
            case 530 -> DevShowcase.onServer(mc, p -> {
                // Passes only when the registered item's class is exactly PickarangItem and none
                // of its interfaces has a name starting with "it.hurts".
                var pickarangClass = ModRegistry.PICKARANG.get().getClass();
                boolean plain = pickarangClass == PickarangItem.class && Arrays.stream(
                        pickarangClass.getInterfaces()).noneMatch(i -> i.getName().startsWith("it.hurts"));
                check("with Relics installed the pickarang is our plain item", plain,
                        pickarangClass.getName() + ", relics loaded " + ModList.get().isLoaded("relics"));

                // Passes when RelicBackend.get() returns a LevelingBackend.
                check("with Relics installed our levelling runs the relics",
                        RelicBackend.get() instanceof LevelingBackend,
                        RelicBackend.get().getClass().getSimpleName());

                // old Relics data on a test pickarang
                p.getInventory().clearContent();
                // When no component is registered under this id, migrated stays EMPTY and no test
                // stack is built.
                var dataType = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.fromNamespaceAndPath("relics", "data"));
                migrated = ItemStack.EMPTY;
                if (dataType != null) {
                    var old = new ItemStack(ModRegistry.PICKARANG.get());
                    // The JSON stores level 12 under leveling, which is the level the check at 560
                    // expects after migration.
                    var json = JsonParser.parseString("""
                            {"abilities":{"abilities":{},"synergies":{}},"statistic":{},"leveling":{"level":12,"experience":30,"points":5,"rank":1,"source_experience":{}}}""");
                    var parsed = dataType.codec().parse(p.registryAccess().createSerializationContext(JsonOps.INSTANCE), json);
                    // The decoded value is passed to setRaw so it can be stored under the wildcard
                    // component type; on a parse error the stack gets no component and the error
                    // is logged.
                    parsed.result().ifPresent(value -> setRaw(old, dataType, value));
                    NorbeTix.LOGGER.info("[fixes] old Relics data on the test pickarang: {} {}",
                            old.has(dataType), parsed.error().map(Object::toString).orElse(""));
                    p.getInventory().setItem(0, old);
                    migrated = old;
                }
                // Slot 0 is selected on the server here and again on the client at 532, so the
                // test stack is in the main hand.
                p.getInventory().selected = 0;
            });
            case 532 -> mc.player.getInventory().selected = 0;
            // Thirty ticks later at least one server tickCount that is a multiple of 20 has
            // passed, so the migration listener has had a chance to run.
            case 560 -> DevShowcase.onServer(mc, p -> {
                var dataType = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.fromNamespaceAndPath("relics", "data"));
                ItemStack now = p.getInventory().getItem(0);
                int level = Leveling.progress(now).level();
                // Requires level 12 and the component gone; when dataType is null only the level
                // is checked.
                check("a relic levelled by Relics keeps its level 12 in our levelling, the Relics data taken off",
                        level == 12 && (dataType == null || !now.has(dataType)),
                        "level " + level + ", relics data left " + (dataType != null && now.has(dataType)));
            });
            // open the relic screen with its key
            case 565 -> KeyMapping.click(RelicModeKey.SCREEN_KEY.getKey());
            // Ten ticks after the press, the open screen has to be a RelicScreen.
            case 575 -> check("K opens our relic screen with Relics installed",
                    mc.screen instanceof RelicScreen,
                    mc.screen == null ? "no screen" : mc.screen.getClass().getName());
            // Takes a screenshot, then the screen is closed at 595 before the client stops at 600.
            case 590 -> DevShowcase.shot(mc, "fixes_relic_screen_with_relics");
            case 595 -> mc.setScreen(null);
            case 600 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                // Stops the client, so the script runs once per launch.
                mc.stop();
            }
            default -> {
            }
        }
    }

    /**
     * The test stack from tick 530; it stays EMPTY when the relics component is missing.
     */
    private static ItemStack migrated = ItemStack.EMPTY;

    /**
     * Set by setup at tick 60; until then it is BlockPos.ZERO.
     */
    private static BlockPos origin = BlockPos.ZERO;

    /**
     * The caller must pass a value of type T; at 237 that holds because the value was decoded by
     * the same component's codec.
     */
    private static <T> void setRaw(ItemStack stack, DataComponentType<T> type, Object value) {
        stack.set(type, (T) value);
    }

    private static void setup(ServerPlayer p) {
        // open, flat ground at the player
        int x = p.getBlockX();
        int z = p.getBlockZ();
        // The height of motion-blocking blocks, ignoring leaves, gives the first free y, so the
        // player stands on the ground.
        int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        origin = p.blockPosition();
        // Time 6000 is midday, and survival mode makes hunger and block drops work as in normal
        // play. Killing every non-player entity within 40 blocks clears old drops that would spoil
        // the item counts.
        DevShowcase.command(p, "time set 6000");
        DevShowcase.command(p, "gamemode survival");
        DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
        // Lays a 17x17 stone floor under the player and clears 17x7x17 of air above it, centred on
        // origin.
        DevShowcase.command(p, "fill ~-8 ~-1 ~-8 ~8 ~-1 ~8 minecraft:stone");
        DevShowcase.command(p, "fill ~-8 ~ ~-8 ~8 ~6 ~8 minecraft:air");
        // Inventory, curios and effects are reset so that later counts start from nothing.
        p.getInventory().clearContent();
        CuriosCompat.clear(p);
        p.removeAllEffects();
        var hat = new ItemStack(ModRegistry.WITCH_HAT.get());
        DevShowcase.level(p, hat, 400);
        CuriosCompat.equip(p, "head", hat);
        var quiver = new ItemStack(ModRegistry.QUIVER.get());
        DevShowcase.level(p, quiver, 400);
        // Ten arrows go in, and quiverSettled expects 8 left after two loans.
        RelicPouch.store(quiver, List.of(new ItemStack(Items.ARROW, 10)));
        CuriosCompat.equip(p, "quiver", quiver);
    }

    /**
     * Number of active effects saved at tick 90 and compared at tick 140.
     */
    private static int effectsBefore;

    private static void craftingResult(ServerPlayer p) {
        BlockPos table = origin.offset(-2, 0, 1);
        p.serverLevel().setBlockAndUpdate(table, Blocks.CRAFTING_TABLE.defaultBlockState());
        // Setting containerMenu makes this the player's open menu, so clicked acts as that
        // player's click.
        var menu = new CraftingMenu(99, p.getInventory(),
                ContainerLevelAccess.create(p.serverLevel(), table));
        p.containerMenu = menu;
        // Grid slots are 1 to 9 and slot 0 is the result; flint, stick and feather in slots 2, 5
        // and 8 form the right column, five of each.
        menu.getSlot(2).set(new ItemStack(Items.FLINT, 5));
        menu.getSlot(5).set(new ItemStack(Items.STICK, 5));
        menu.getSlot(8).set(new ItemStack(Items.FEATHER, 5));
        ItemStack result = menu.getSlot(0).getItem().copy();
        // take the result with a quiver on the cursor
        var pouch = new ItemStack(ModRegistry.QUIVER.get());
        DevShowcase.level(p, pouch, 400);
        menu.setCarried(pouch);
        // A PICKUP click with button 1, a right click, on the result slot while the quiver is on
        // the cursor.
        menu.clicked(0, 1, ClickType.PICKUP, p);
        // Sums the arrows now in the carried quiver; the check passes when none went in, or when
        // one flint was used up (5 to 4).
        int inPouch = RelicPouch.contents(menu.getCarried()).stream().mapToInt(ItemStack::getCount).sum();
        int flint = menu.getSlot(2).getItem().getCount();
        check("quiver on a crafting result uses up the ingredients", inPouch == 0 || flint == 4,
                "result " + result + ", arrows in quiver " + inPouch + ", flint left " + flint);
        // Puts the inventory menu back and empties grid slots 1 to 9, so no ingredients stay in
        // the grid.
        menu.setCarried(ItemStack.EMPTY);
        p.containerMenu = p.inventoryMenu;
        for (int i = 1; i <= 9; i++) {
            menu.getSlot(i).set(ItemStack.EMPTY);
        }
    }

    private static void luggageSlots(ServerPlayer p) {
        ItemStack relic = new ItemStack(ModRegistry.LUGGAGE.get());
        // Placed in player slot 20 so that the menu shows it among the player's slots.
        p.getInventory().setItem(20, relic);
        // A 27-slot container with a predicate that is always true, shown as 3 rows to match
        // GENERIC_9x3.
        var container = new LuggageContainer(relic, 27, player -> true);
        var menu = new LuggageMenu(MenuType.GENERIC_9x3, 98,
                p.getInventory(), container, 3);
        var chest = menu.getSlot(0);
        Slot backpack = null;
        for (var slot : menu.slots) {
            // Compares by identity to find the slot that holds this exact stack, not just any
            // luggage.
            if (slot.getItem() == relic) {
                backpack = slot;
            }
        }
        boolean refuses = !chest.mayPlace(relic);
        // If the luggage's slot is not found, backpack stays null and the check reads as not
        // locked.
        boolean locked = backpack != null && !backpack.mayPickup(p);
        check("luggage screen refuses a luggage and locks it in the backpack",
                refuses && locked, "refuses " + refuses + ", locked " + locked);
        p.getInventory().setItem(20, ItemStack.EMPTY);
    }

    /**
     * The basket from slot 15, set at 270 and read at 340 and 400.
     */
    private static ItemStack steakBasket = ItemStack.EMPTY;

    /**
     * getProjectile is called twice before any settling, and each result is shrunk by one, as two
     * arrows leaving would do.
     */
    private static void quiverLoans(ServerPlayer p) {
        ItemStack bow = new ItemStack(Items.BOW);
        p.setItemInHand(InteractionHand.MAIN_HAND, bow);
        // two arrows loose in the same tick: two searches, two loans, one settle at the end
        ItemStack first = p.getProjectile(bow);
        first.shrink(1);
        ItemStack second = p.getProjectile(bow);
        second.shrink(1);
    }

    private static void quiverSettled(ServerPlayer p) {
        // Worn.find locates the quiver equipped in setup; ten arrows minus two loans must leave 8.
        ItemStack quiver = Worn.find(p, ModRegistry.QUIVER.get());
        int left = RelicPouch.contents(quiver).stream().mapToInt(ItemStack::getCount).sum();
        check("quiver pays for both loans of one tick", left == 8, "10 arrows, 2 taken, left " + left);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /**
     * Adds up the counts of this item over every slot of the player inventory.
     */
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) {
                n += p.getInventory().getItem(i).getCount();
            }
        }
        return n;
    }

    /**
     * Food level right after it was forced to 6, at 145 and again at 270.
     */
    private static int foodBefore;

    /**
     * The basket holds 16 bread in slot 15 and the bracelet in silk mode is in slot 16; both are
     * plain inventory slots, not curio slots.
     */
    private static void backpack(ServerPlayer p) {
        ItemStack basket = new ItemStack(ModRegistry.LUNCH_BASKET.get());
        DevShowcase.level(p, basket, 400);
        RelicPouch.store(basket, List.of(new ItemStack(Items.BREAD, 16)));
        p.getInventory().setItem(15, basket);
        ItemStack bracelet = new ItemStack(ModRegistry.SILK_BRACELET.get());
        DevShowcase.level(p, bracelet, 400);
        DevShowcase.setModeOn(p, bracelet, "fine_touch", "silk");
        p.getInventory().setItem(16, bracelet);
        // start hungry, so the basket has something to do
        p.getFoodData().setFoodLevel(6);
        foodBefore = p.getFoodData().getFoodLevel();
        // Passes when Worn.find returns the basket but Worn.findWorn returns empty for it.
        check("relics in the backpack are found with Curios installed",
                !Worn.find(p, ModRegistry.LUNCH_BASKET.get()).isEmpty()
                        && Worn.findWorn(p, ModRegistry.LUNCH_BASKET.get()).isEmpty(),
                "works from the backpack, not drawn as worn");
    }

    private static void eternalSteak(ServerPlayer p) {
        var steak = BuiltInRegistries.ITEM.get(ResourceLocation.parse("artifacts:eternal_steak"));
        // Without Artifacts the registry lookup gives AIR; this step logs FAILED once and the
        // later steak steps return silently.
        if (steak == Items.AIR) {
            check("eternal steak stays in the basket", false, "Artifacts not installed");
            return;
        }
        // The same basket that backpack placed in slot 15.
        steakBasket = p.getInventory().getItem(15);
        // clear the basket's sneak-use cooldown before the steak goes in
        SneakUseItem.Cooldowns.clear(p.getUUID());
        RelicPouch.store(steakBasket, List.of(new ItemStack(steak)));
        p.getFoodData().setFoodLevel(6);
        foodBefore = p.getFoodData().getFoodLevel();
    }

    private static void eternalSteakAfter(ServerPlayer p) {
        var steak = BuiltInRegistries.ITEM.get(ResourceLocation.parse("artifacts:eternal_steak"));
        if (steak == Items.AIR) {
            return;
        }
        var inBasket = RelicPouch.contents(steakBasket);
        boolean kept = inBasket.stream().anyMatch(s -> s.is(steak));
        // Passes only if food went up, the steak is still in the basket, and no steak sits in the
        // plain inventory.
        boolean outside = p.getInventory().contains(new ItemStack(steak));
        int food = p.getFoodData().getFoodLevel();
        check("eternal steak stays in the basket", food > foodBefore && kept && !outside,
                "food " + foodBefore + " -> " + food + ", in basket " + kept + ", in the inventory " + outside);
        // put the steak itself on cooldown for the next check
        p.getCooldowns().addCooldown(steak, 200);
        SneakUseItem.Cooldowns.clear(p.getUUID());
        p.getFoodData().setFoodLevel(6);
    }

    private static void eternalSteakCooling(ServerPlayer p) {
        var steak = BuiltInRegistries.ITEM.get(ResourceLocation.parse("artifacts:eternal_steak"));
        if (steak == Items.AIR) {
            return;
        }
        int food = p.getFoodData().getFoodLevel();
        // Passes when food is still 6 and the steak is still in the basket.
        check("the basket leaves food on cooldown alone", food == 6
                        && RelicPouch.contents(steakBasket).stream().anyMatch(s -> s.is(steak)),
                "food 6 -> " + food + ", cooldown " + p.getCooldowns().isOnCooldown(steak));
    }

    private static void backpackAfter(ServerPlayer p) {
        // Compares against the food level of 6 set at 145.
        check("lunch basket in the backpack feeds", p.getFoodData().getFoodLevel() > foodBefore,
                "food " + foodBefore + " -> " + p.getFoodData().getFoodLevel());
        // two blocks ahead of the player
        BlockPos pos = origin.offset(0, 0, -2);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        p.serverLevel().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        // The server breaks the stone with an iron pickaxe in hand; the check passes if a stone
        // item, not cobblestone, lies within two blocks.
        p.gameMode.destroyBlock(pos);
        boolean stone = !p.serverLevel()
                .getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> e.getItem().is(Items.STONE))
                .isEmpty();
        check("silken bracelet in the backpack gives silk touch", stone,
                stone ? "stone dropped" : "no stone");
    }

    private static void fields(ServerPlayer p) {
        var band = new ItemStack(ModRegistry.HARVEST_BAND.get());
        DevShowcase.level(p, band, 400);
        DevShowcase.setModeOn(p, band, "harvest", "everything");
        CuriosCompat.equip(p, "charm", band);
        // ripe cocoa on the side of a jungle log, and fire on netherrack
        BlockPos log = origin.offset(2, 0, 2);
        p.serverLevel().setBlockAndUpdate(log, Blocks.JUNGLE_LOG.defaultBlockState());
        p.serverLevel().setBlockAndUpdate(log.east(), Blocks.COCOA.defaultBlockState()
                .setValue(CocoaBlock.FACING, Direction.WEST)
                .setValue(CocoaBlock.AGE, 2));
        p.serverLevel().setBlockAndUpdate(origin.offset(-2, 0, 2), Blocks.NETHERRACK.defaultBlockState());
        p.serverLevel().setBlockAndUpdate(origin.offset(-2, 1, 2), Blocks.FIRE.defaultBlockState());
        // Four hundred ticks of fire resistance against the fire placed two blocks away.
        p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 400, 0));
    }

    private static void fieldsAfter(ServerPlayer p) {
        // origin +3,0,+2 is log.east(), the pod placed at 150.
        var pod = p.serverLevel().getBlockState(origin.offset(3, 0, 2));
        // Counts as replanted when the block is still cocoa facing west but younger than 2; a pod
        // that is gone or still ripe fails.
        boolean kept = pod.is(Blocks.COCOA)
                && pod.getValue(CocoaBlock.FACING) == Direction.WEST
                && pod.getValue(CocoaBlock.AGE) < 2;
        check("harvest band replants cocoa on its side", kept, pod);
        var fire = p.serverLevel().getBlockState(origin.offset(-2, 1, 2));
        // Passes when the fire on the netherrack is still there.
        check("harvest band leaves fire alone", fire.is(Blocks.FIRE), fire);
    }
}
