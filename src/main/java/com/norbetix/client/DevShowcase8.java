/*
 * Runs a tick-by-tick screenshot script for the quiver and the lunch basket, in the same
 * exact-tick form as the skillet script. Setup at tick 60 wears a levelled quiver holding normal
 * and spectral arrows and puts an infinity bow in hand. Three use-key draws follow: QuiverCycle
 * packets at 115 and 165 change the chosen arrow, and the bow is swapped for a plain one at 160.
 * Each log reads the quiver's contents, its selection and the loose arrows. A filled basket is
 * then worn on the belt with the food level lowered, and copies of both worn relics go on the
 * hotbar for the ability and inventory screenshots before the client stops.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.LunchBasketItem;
import com.norbetix.ModNetwork;
import com.norbetix.ModRegistry;
import com.norbetix.QuiverItem;
import com.norbetix.RelicPouch;
import com.norbetix.Worn;
import com.norbetix.compat.curios.CuriosCompat;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Scripted screenshot run for the quiver and the lunch basket: shots from an infinity bow
 * and a plain bow fed by the worn quiver, the basket on the belt, both relics' ability
 * screens and the inventory. Gated by the JVM flag {@code norbetix.batch8}.
 */
final class DevShowcase8 {
    /**
     * Read once when the class loads from the system property of the same name.
     */
    static final boolean ENABLED = Boolean.getBoolean("norbetix.batch8");

    private DevShowcase8() {}

    static void tick(Minecraft mc, int t) {
        if (mc.player == null) return;
        // Three short draws with the quiver worn: normal, spectral (after a swap),
        // then normal again.
        if ((t >= 81 && t < 106) || (t >= 131 && t < 156) || (t >= 181 && t < 206)) {
            // Held on ticks 81–105, 131–155 and 181–205. Each 25-tick draw follows a click at 80,
            // 130 or 180 and ends at the release at 106, 156 or 206.
            mc.options.keyUse.setDown(true);
        }
        switch (t) {
            case 60 -> DevShowcase.onServer(mc, DevShowcase8::setup);
            case 65 -> mc.options.setCameraType(CameraType.FIRST_PERSON);
            case 80, 130, 180 -> KeyMapping.click(mc.options.keyUse.getKey());
            case 106, 156, 206 -> mc.options.keyUse.setDown(false);
            // Logged four ticks after the first release.
            case 110 -> DevShowcase.onServer(mc, p -> log(p, "infinity bow, normal arrow"));
            case 115 -> {
                // Sent after the first shot and before the click at 130, so the second draw uses
                // the cycled arrow.
                PacketDistributor.sendToServer(new ModNetwork.QuiverCycle(), new CustomPacketPayload[0]); // spectral
            }
            // Taken two ticks after the second release.
            case 158 -> DevShowcase.shot(mc, "b8_shot");
            case 160 -> DevShowcase.onServer(mc, p -> {
                // Swap the infinity bow for a plain one.
                log(p, "infinity bow, spectral arrow");
                // The replacement bow carries no enchantment, so the third shot uses a plain bow.
                DevShowcase.command(p, "item replace entity @s weapon.mainhand with minecraft:bow");
            });
            case 165 -> {
                // Sent between the bow swap at 160 and the draw at 180.
                PacketDistributor.sendToServer(new ModNetwork.QuiverCycle(), new CustomPacketPayload[0]); // back to normal
            }
            case 210 -> DevShowcase.onServer(mc, p -> log(p, "plain bow, normal arrow"));
            case 470 -> DevShowcase.onServer(mc, p -> {
                log(p, "after homecoming");
                // Counts arrow entities in the player's box grown by 40.
                int stuck = p.serverLevel().getEntitiesOfClass(
                        AbstractArrow.class,
                        p.getBoundingBox().inflate(40)).size();
                NorbeTix.LOGGER.info("[b8] arrows still lying around: {}", stuck);
            });
            case 480 -> DevShowcase.onServer(mc, p -> {
                // Fill a fresh basket; rotten flesh should be refused.
                ItemStack basket = new ItemStack(ModRegistry.LUNCH_BASKET.get());
                // The basket is levelled before anything is inserted.
                DevShowcase.level(p, basket, 400);
                // The stack returned here is what insert did not take, and its count is logged as
                // the refused rotten flesh.
                ItemStack rest = RelicPouch.insert(
                        basket, new ItemStack(Items.ROTTEN_FLESH, 4), 9, LunchBasketItem::harmless);
                RelicPouch.insert(basket, new ItemStack(Items.BREAD, 6), 9, LunchBasketItem::harmless);
                RelicPouch.insert(basket, new ItemStack(Items.MUSHROOM_STEW, 1),
                        9, LunchBasketItem::harmless);
                // The result says whether the basket went into the "belt" slot, and it is logged
                // below.
                boolean worn = CuriosCompat.equip(p, "belt", basket);
                // The food level is lowered so the basket can be checked at 590.
                p.getFoodData().setFoodLevel(8);
                NorbeTix.LOGGER.info("[b8] basket on the belt: {}, rotten flesh refused: {}, contents {}",
                        worn, rest.getCount(), RelicPouch.contents(basket));
            });
            case 590 -> DevShowcase.onServer(mc, p -> {
                ItemStack basket = Worn.find(p, ModRegistry.LUNCH_BASKET.get());
                // Reads the worn basket and counts the bowls in the inventory.
                NorbeTix.LOGGER.info("[b8] basket after 5 s: food level {}, contents {}, bowls {}",
                        p.getFoodData().getFoodLevel(), RelicPouch.contents(basket),
                        p.getInventory().countItem(Items.BOWL));
            });
            case 595 -> DevShowcase.onServer(mc, p -> {
                // Copies of both worn relics onto the hotbar for the inventory shot.
                p.getInventory().setItem(2, Worn.find(p, ModRegistry.QUIVER.get()).copy());
                p.getInventory().setItem(3, Worn.find(p, ModRegistry.LUNCH_BASKET.get()).copy());
                p.inventoryMenu.broadcastChanges();
            });
            case 600 -> DevShowcase.openAbilityScreen(mc, ModRegistry.QUIVER.get());
            case 620 -> DevShowcase.shot(mc, "b8_quiver_abilities");
            case 625 -> DevShowcase.openAbilityScreen(mc, ModRegistry.LUNCH_BASKET.get());
            case 645 -> DevShowcase.shot(mc, "b8_basket_abilities");
            // Opened ten ticks before the inventory screenshot at 660.
            case 650 -> mc.setScreen(new InventoryScreen(mc.player));
            case 660 -> DevShowcase.shot(mc, "b8_inventory");
            case 670 -> {
                NorbeTix.LOGGER.info("[showcase] done");
                // The last step, which ends the client run.
                mc.stop();
            }
        }
    }

    /** Cleared open lane, a levelled quiver with normal and spectral arrows worn, an infinity bow in hand. */
    private static void setup(ServerPlayer p) {
        int x = p.getBlockX(), z = p.getBlockZ();
        // The player is placed on top of the highest ground at their column, at the block centre.
        int y = p.serverLevel().getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        p.teleportTo(x + 0.5, y, z + 0.5);
        DevShowcase.command(p, "time set 6000");
        DevShowcase.command(p, "gamemode survival");
        DevShowcase.command(p, "kill @e[type=!player,distance=..40]");
        // One flat grass lane ahead of the player for the arrows to land on.
        DevShowcase.command(p, "fill ~-8 ~-1 ~-3 ~8 ~-1 ~24 minecraft:grass_block");
        // Clears air nine blocks high over the lane, from x −8 to 8 and z −3 to 24.
        DevShowcase.command(p, "fill ~-8 ~ ~-3 ~8 ~8 ~24 minecraft:air");
        // Faces yaw 0 along the lane toward +z, pitched slightly down.
        DevShowcase.command(p, "tp @s ~ ~ ~ 0 20");
        // Emptied before the quiver and bow are set up.
        p.getInventory().clearContent();

        ItemStack quiver = new ItemStack(ModRegistry.QUIVER.get());
        DevShowcase.level(p, quiver, 400);
        // Sixteen normal and eight spectral arrows go in through the QuiverItem.isArrow filter.
        RelicPouch.insert(quiver, new ItemStack(Items.ARROW, 16), 9, QuiverItem::isArrow);
        RelicPouch.insert(quiver, new ItemStack(Items.SPECTRAL_ARROW, 8), 9, QuiverItem::isArrow);
        // The result says whether the quiver went into the "quiver" slot, and it is logged at the
        // end.
        boolean worn = CuriosCompat.equip(p, "quiver", quiver);
        DevShowcase.command(p,
                "item replace entity @s weapon.mainhand with minecraft:bow"
                        + "[enchantments={levels:{\"minecraft:infinity\":1}}]");
        NorbeTix.LOGGER.info("[b8] quiver in its own slot: {}", worn);
    }

    private static void log(ServerPlayer p, String label) {
        // Looks up the quiver among the worn items, and counts only loose normal arrows in the
        // inventory.
        ItemStack quiver = Worn.find(p, ModRegistry.QUIVER.get());
        NorbeTix.LOGGER.info("[b8] {}: quiver {}, chosen {}, loose arrows in the inventory {}",
                label, RelicPouch.contents(quiver), QuiverItem.selected(quiver),
                p.getInventory().countItem(Items.ARROW));
    }
}
