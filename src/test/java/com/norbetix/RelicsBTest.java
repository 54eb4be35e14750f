/*
 * Tests seven relics, each in a fresh game from Launcher.start, with the scene built by world()
 * and husk(). The player's input is driven through the client game mode or the server player, and
 * the tests then check health, inventories, relic metrics or effects. Game.tick advances the
 * simulation between acting and asserting, so each tick count gives the relic time to act. The
 * world() helper puts the held item in hotbar slot 0 and selects it, and puts the worn relic in
 * inventory slot 20.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.relic.Leveling;
import com.norbetix.relic.RelicProgress;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

/** King's Key, Holy Cloak, Quiver, Lunch Basket, Shoulder Dragon, Silk Bracelet and Witch Hat. */
class RelicsBTest {
    /** A stone floor, the player at its centre looking south, {@code held} in hand, {@code worn} in the backpack. */
    private static void world(Launcher.Game game, ItemStack held, ItemStack worn) {
        ServerPlayer player = game.player();
        // Yaw and pitch 0 face the player along +z, so a husk placed by husk() at x 0.5 with a
        // positive z stands directly ahead.
        player.snapTo(0.5, 0, 0.5, 0, 0);
        player.getInventory().setItem(0, held);
        player.getInventory().setSelectedSlot(0);
        player.getInventory().setItem(20, worn);
    }

    /**
     * Spawns a husk at (0.5, 0, z), on the player's line of sight for any positive z. It is added
     * to the level so that it ticks and can be hit.
     */
    private static Husk husk(ServerLevel level, double z) {
        Husk husk = new Husk(EntityType.HUSK, level);
        husk.snapTo(0.5, 0, z);
        level.addFreshEntity(husk);
        return husk;
    }

    @Test
    void kingsKeySummonsBladesThatStrikeTheAimedHusk() {
        Launcher.Game game = Launcher.start();
        ItemStack key = new ItemStack(ModRegistry.KINGS_KEY.get());
        world(game, key, ItemStack.EMPTY);
        Husk husk = husk(game.level(), 5.5);
        // The use goes through the client game mode, the route a right-click takes. After 20 ticks
        // the item must still be in use, the ARSENAL metric must count at least two blades, and
        // the husk 5 blocks ahead must have lost at least 4.5 health.
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
        game.tick(20);
        assertTrue(game.player().isUsingItem());
        assertTrue(Leveling.progress(key).metric(KingsKeyItem.ARSENAL, "blades_summoned") >= 2);
        assertTrue(husk.getHealth() <= husk.getMaxHealth() - 4.5f, "blades struck the husk: " + husk.getHealth());
    }

    @Test
    void holyCloakInTheBackpackTurnsAsideOneHitUntilItRecharges() {
        Launcher.Game game = Launcher.start();
        world(game, ItemStack.EMPTY, new ItemStack(ModRegistry.HOLY_CLOAK.get()));
        ServerPlayer player = game.player();
        Husk husk = husk(game.level(), 2);
        // The first 6-point mob hit returns false: the cloak turns it aside and health stays full.
        // The same hit straight after lands in full, leaving max minus 6, so the block does not
        // come back at once.
        assertFalse(player.hurtServer(game.level(), game.level().damageSources().mobAttack(husk), 6f));
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertTrue(player.hurtServer(game.level(), game.level().damageSources().mobAttack(husk), 6f));
        assertEquals(player.getMaxHealth() - 6f, player.getHealth());
    }

    @Test
    void quiverFeedsTheBowTheArrowsChosenByQuiverCycle() {
        Launcher.Game game = Launcher.start();
        ItemStack quiver = new ItemStack(ModRegistry.QUIVER.get());
        ItemStack golden = new ItemStack(Items.ARROW, 3);
        // The custom name makes these arrows differ from the plain ones only by components, so
        // isSameItemSameComponents can tell which stack fed the shot.
        golden.set(DataComponents.CUSTOM_NAME, Component.literal("Golden"));
        RelicPouch.store(quiver, List.of(new ItemStack(Items.ARROW, 5), golden));
        world(game, new ItemStack(Items.BOW), quiver);
        // Cycling the quiver moves the selection from the 5 plain arrows to the 3 golden ones
        // before the bow is drawn. Drawing for 20 ticks and releasing fires one arrow, leaving
        // counts of 5 and 2.
        ClientPacketDistributor.sendToServer(new ModNetwork.QuiverCycle());
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
        game.tick(20);
        game.client().gameMode.releaseUsingItem(game.client().player);
        game.tick();
        // Counts as shot any arrow within 64 blocks of the player; exactly one may exist.
        List<AbstractArrow> shot = game.level().getEntitiesOfClass(AbstractArrow.class, game.player().getBoundingBox().inflate(64));
        assertEquals(1, shot.size());
        assertTrue(ItemStack.isSameItemSameComponents(golden, shot.get(0).getPickupItemStackOrigin()));
        List<ItemStack> left = RelicPouch.contents(game.player().getInventory().getItem(20));
        assertEquals(List.of(5, 2), left.stream().map(ItemStack::getCount).toList());
    }

    @Test
    void lunchBasketTakesBreadFromTheCursorAndFeedsTheHungryWearer() {
        Launcher.Game game = Launcher.start();
        world(game, ItemStack.EMPTY, new ItemStack(ModRegistry.LUNCH_BASKET.get()));
        ServerPlayer player = game.player();
        player.inventoryMenu.setCarried(new ItemStack(Items.BREAD, 4));
        // In the inventory menu, slot 20 maps to inventory slot 20, where the basket sits. A
        // right-button PICKUP click with 4 bread on the cursor must leave the cursor empty, so the
        // basket took all four.
        player.inventoryMenu.clicked(20, 1, ClickType.PICKUP, player);
        assertTrue(player.inventoryMenu.getCarried().isEmpty());
        // At food level 8 the wearer is hungry. One bread eaten within 20 ticks adds its nutrition
        // of 5, giving 8 + 5 = 13 and leaving 3 bread as the only stack.
        player.getFoodData().setFoodLevel(8);
        game.tick(20);
        assertEquals(13, player.getFoodData().getFoodLevel());
        List<ItemStack> left = RelicPouch.contents(player.getInventory().getItem(20));
        assertEquals(1, left.size());
        assertTrue(left.get(0).is(Items.BREAD) && left.get(0).getCount() == 3);
    }

    @Test
    void shoulderDragonBreathesFireAtWhatThePlayerHitsAndOnItsOwnFromRankOne() {
        Launcher.Game game = Launcher.start();
        ItemStack dragon = new ItemStack(ModRegistry.SHOULDER_DRAGON.get());
        world(game, ItemStack.EMPTY, dragon);
        Husk husk = husk(game.level(), 2);
        game.tick(20);
        game.client().gameMode.attack(game.client().player, husk);
        assertEquals(husk.getMaxHealth() - 1f - 2.5f, husk.getHealth(), 1e-4f); // the fist, then the breath
        assertTrue(husk.isOnFire());
        // Guardian (level 5): once the breath has cooled down, the dragon breathes unbidden, with its own damage type
        dragon.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0));
        // Ticks at most 200 times until the BREATH metric reaches 2. The punch above already
        // counted one breath, so this waits for one breath with no attack; the bound stops the
        // loop if none comes.
        for (int i = 0; i < 200 && Leveling.progress(dragon).metric(ShoulderDragonItem.BREATH, "breaths") < 2; i++) game.tick();
        assertEquals(2, Leveling.progress(dragon).metric(ShoulderDragonItem.BREATH, "breaths"));
        // The husk's last damage must carry the mod's dragon_breath damage type, not the player
        // attack of the punch.
        assertTrue(husk.getLastDamageSource().is(ResourceKey.create(Registries.DAMAGE_TYPE, NorbeTix.id("dragon_breath"))));
    }

    @Test
    void silkBraceletMakesStoneDropStoneByHandAndThroughRelicDrops() {
        Launcher.Game game = Launcher.start();
        world(game, new ItemStack(Items.IRON_PICKAXE), new ItemStack(ModRegistry.SILK_BRACELET.get()));
        ServerLevel level = game.level();
        BlockPos mined = new BlockPos(2, 0, 2);
        level.setBlock(mined, Blocks.STONE.defaultBlockState(), 3);
        // With the iron pickaxe in hand and the bracelet worn, destroyBlock mines as the server
        // player would, so the single drop within a block of the stone must be stone.
        game.player().gameMode.destroyBlock(mined);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(mined).inflate(1));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(Items.STONE));
        // the pickarang mines through RelicDrops, which the bracelet hears too
        drops.forEach(ItemEntity::discard);
        // The pickarang's target at (0, 1, 3) lies straight ahead of the player. After 40 ticks
        // its drop must appear among the carried items as exactly one stone and no cobblestone.
        level.setBlock(new BlockPos(0, 1, 3), Blocks.STONE.defaultBlockState(), 3);
        game.player().getInventory().setItem(0, new ItemStack(ModRegistry.PICKARANG.get()));
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
        game.tick(40);
        List<ItemStack> carried = Worn.carried(game.player());
        assertEquals(1, carried.stream().filter(s -> s.is(Items.STONE)).mapToInt(ItemStack::getCount).sum());
        assertTrue(carried.stream().noneMatch(s -> s.is(Items.COBBLESTONE)));
    }

    @Test
    void witchHatLengthensTheSwiftnessOfADrunkPotion() {
        Launcher.Game game = Launcher.start();
        world(game, PotionContents.createItemStack(Items.POTION, Potions.SWIFTNESS),
                new ItemStack(ModRegistry.WITCH_HAT.get()));
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
        // 33 ticks cover drinking the swiftness potion from slot 0, after which the hand holds a
        // glass bottle. SPEED is then expected to last 3600 x 1.35 = 4860 ticks, and the tolerance
        // of 2 accepts 4858 to 4862.
        game.tick(33);
        assertTrue(game.player().getMainHandItem().is(Items.GLASS_BOTTLE));
        // 3600 ticks lengthened by the starting duration bonus of 35 %
        assertEquals(4860, game.player().getEffect(MobEffects.SPEED).getDuration(), 2);
    }
}
