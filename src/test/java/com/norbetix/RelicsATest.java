/*
 * Exercises eight relics in a launched game. Each test starts from start, gives an item a level
 * through relic, and places it with hold or in a carried slot. It then acts through the client's
 * game mode or by ticking, and asserts on the world, the player or the stack's components. The
 * Harvest Band test runs harvestBredWheat twice: once in this JVM, and once in a child JVM started
 * with a system property that names productivefarming, where Farming.main runs it.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.relic.RelicProgress;

import cy.jdkdigital.productivefarming.common.attachment.CropTraitState;
import cy.jdkdigital.productivefarming.util.ExternalCropStats;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.junit.jupiter.api.Test;

/** Shadow Glaive (throw, bounce, return, saw, GlaiveLoot, GlaiveEnchantments), Repair Talisman, Zephyr Blade, Harvest Band (with
 *  and without Productive Farming), Tide-Ember Amulet, Wind Sail (GlideState on the client), Soul Body Stone, Linking Book. */
class RelicsATest {
    /** A fresh world with a stone floor at y = -1 around the player. */
    private static Launcher.Game start() {
        // Places the player at the centre of block 0,0,0; unlike snapTo, teleportTo is given no
        // rotation here.
        Launcher.Game game = Launcher.start();
        game.player().teleportTo(0.5, 0, 0.5);
        return game;
    }

    /**
     * Sets only the level, with zero progress, through RelicProgress.NEW.withLevel.
     */
    private static ItemStack relic(Item item, int level) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(level, 0));
        return stack;
    }

    /**
     * Puts the stack in slot 0 and selects it so that use acts on it; the same stack is returned
     * for later component checks.
     */
    private static ItemStack hold(Launcher.Game game, ItemStack stack) {
        game.player().getInventory().setItem(0, stack);
        game.player().getInventory().setSelectedSlot(0);
        return stack;
    }

    private static void use(Launcher.Game game) {
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
    }

    /**
     * Spawns a husk at y 0 with the COMMAND spawn reason, then adds it to the level.
     */
    private static Husk husk(ServerLevel level, double x, double z) {
        Husk husk = EntityType.HUSK.create(level, EntitySpawnReason.COMMAND);
        husk.setPos(x, 0, z);
        level.addFreshEntity(husk);
        return husk;
    }

    @Test
    void shadowGlaiveBouncesReturnsWithAChargeLendsTheHandForItsKillAndCastsASaw() {
        Launcher.Game game = start();
        ServerPlayer player = game.player();
        ServerLevel level = game.level();
        ItemStack glaive = hold(game, relic(ModRegistry.SHADOW_GLAIVE.get(), 10)); // rank 2: returning; saw open
        player.getInventory().setItem(1, new ItemStack(Items.IRON_SWORD));
        // The maximum is read before the throw so that the spent charge and its refund can be
        // measured against it.
        int max = ModRegistry.SHADOW_GLAIVE.get().getMaxCharges(player, glaive);
        Husk first = husk(level, 0.5, 4), second = husk(level, 2.5, 5);
        // At 1 health the first hit kills, which fires LivingDropsEvent while the glaive is in
        // flight.
        first.setHealth(1);
        List<ItemStack> handAtDrops = new ArrayList<>();
        // The spy records the main-hand item at drop time; it is unregistered in the finally block
        // so the listener does not outlive the test.
        Consumer<LivingDropsEvent> spy = event -> handAtDrops.add(player.getMainHandItem());
        NeoForge.EVENT_BUS.addListener(spy);
        try {
            use(game);
            assertEquals(max - 1, glaive.get(ModRegistry.CHARGES.get()));
            // With the sword selected, a glaive seen at drop time can only come from the glaive
            // being lent to the hand for the kill.
            player.getInventory().setSelectedSlot(1); // the sword in hand while the glaive flies
            game.tick(60);
        } finally {
            NeoForge.EVENT_BUS.unregister(spy);
        }
        assertFalse(first.isAlive());
        assertTrue(second.getHealth() < second.getMaxHealth(), "bounced on to the second husk");
        assertTrue(handAtDrops.getFirst().is(ModRegistry.SHADOW_GLAIVE.get()), "the kill's drops roll with the glaive");
        assertTrue(player.getMainHandItem().is(Items.IRON_SWORD), "the sword is back after the drops");
        // Worked case: with max charges M, the throw leaves M - 1 and the return brings the count
        // back to M.
        assertEquals(max, glaive.get(ModRegistry.CHARGES.get()), "the return refunds the charge");

        player.getInventory().setSelectedSlot(0);
        // Sneak plus use casts the saw instead of a throw; getSaw then finds it from the stack and
        // the level.
        player.setShiftKeyDown(true);
        use(game);
        player.setShiftKeyDown(false);
        ShadowSawEntity saw = ShadowGlaiveItem.getSaw(glaive, level);
        assertNotNull(saw);
        assertEquals(0, glaive.get(ModRegistry.CHARGES.get()), "the saw spends every charge");
        game.tick(15);
        // The husk is spawned at the saw's position after it has flown for 15 ticks.
        Husk cut = husk(level, saw.getX(), saw.getZ());
        game.tick(20);
        assertTrue(cut.getHealth() < cut.getMaxHealth(), "the saw cuts what stands by it");
        use(game); // recalls the saw
        game.tick(30);
        assertEquals(max, glaive.get(ModRegistry.CHARGES.get()), "the returned saw refills the charges");
    }

    /** GlaiveEnchantments: Multishot throws three blades, Sharpness adds to a blade's hit, Flame sets what it hits alight. */
    @Test
    void anEnchantedGlaiveThrowsMoreBladesThatHitHarderAndBurn() {
        Launcher.Game game = start();
        ServerLevel level = game.level();
        // A level 0 glaive carrying Multishot, Sharpness and Flame, each at level 1.
        ItemStack glaive = hold(game, relic(ModRegistry.SHADOW_GLAIVE.get(), 0));
        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        for (ResourceKey<Enchantment> enchantment : List.of(Enchantments.MULTISHOT, Enchantments.SHARPNESS, Enchantments.FLAME)) {
            glaive.enchant(enchantments.getOrThrow(enchantment), 1);
        }
        // The husk stands 8 blocks out on the line of the middle blade.
        Husk husk = husk(level, 0.5, 8); // only the middle blade flies through it
        use(game);
        assertEquals(3, level.getEntitiesOfClass(ShadowGlaiveEntity.class, new AABB(-4, -4, -4, 4, 4, 4)).size());
        // The loop stops at the first tick with damage, at most 40 ticks, so the health reflects a
        // single hit: 3.5 from the stat plus 1 from Sharpness, 4.5 taken in all.
        for (int i = 0; i < 40 && husk.getHealth() == husk.getMaxHealth(); i++) game.tick();
        assertEquals(husk.getMaxHealth() - 3.5f - 1f, husk.getHealth(), 1e-4f); // damage stat 3.5 at level 0, Sharpness I +1
        assertTrue(husk.isOnFire());
    }

    @Test
    void repairTalismanCarriedMendsDamagedGear() {
        Launcher.Game game = start();
        // The pickaxe starts at damage 100, and the talisman sits in slot 20, carried but not
        // held; 20 ticks must lower the damage.
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        pickaxe.setDamageValue(100);
        game.player().getInventory().setItem(2, pickaxe);
        game.player().getInventory().setItem(20, new ItemStack(ModRegistry.REPAIR_TALISMAN.get()));
        game.tick(20);
        assertTrue(pickaxe.getDamageValue() < 100);
    }

    @Test
    void zephyrBladeSpinHurtsAndSweepsAwayWhatStandsAround() {
        Launcher.Game game = start();
        hold(game, new ItemStack(ModRegistry.ZEPHYR_BLADE.get()));
        // The near husk is 2.5 blocks ahead and inside the spin, while the far one at 10 blocks
        // must stay untouched.
        Husk near = husk(game.level(), 0.5, 2.5), far = husk(game.level(), 0.5, 10);
        use(game);
        game.tick(2);
        assertTrue(near.getHealth() < near.getMaxHealth());
        assertTrue(near.getZ() > 2.5, "swept away from the player");
        assertEquals(far.getMaxHealth(), far.getHealth());
        assertTrue(game.player().getCooldowns().isOnCooldown(game.player().getMainHandItem()));
    }

    /**
     * Trait values distinct from CropTraitState.DEFAULT, so a reset to the default shows up in the
     * comparison.
     */
    private static final CropTraitState BRED = new CropTraitState(5, 4, 3, 2, Optional.empty());

    @Test
    void harvestBandReapsAndReplantsAndOnlyWithProductiveFarmingKeepsTheBredTraits() throws Exception {
        // In this JVM the replanted crop comes back with default traits.
        assertEquals(CropTraitState.DEFAULT, harvestBredWheat(BRED));
        // CropTraitsHook asks once, when it first loads, whether Productive Farming is loaded: so that half runs in a JVM of its own
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstand-in.mods=productivefarming", "-cp", System.getProperty("java.class.path"), Farming.class.getName())
                .redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        // Only the last 3000 characters go into the failure message.
        String log = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, run.waitFor(), log.substring(Math.max(0, log.length() - 3000)));
    }

    /**
     * A failed assertion in main throws, which ends the child JVM with a nonzero status that the
     * parent test then reports.
     */
    static final class Farming {
        public static void main(String[] args) {
            assertEquals(BRED, harvestBredWheat(BRED));
        }
    }

    /** A ripe bred wheat reaped by using the band on its farmland; the traits of the crop replanted there. */
    private static CropTraitState harvestBredWheat(CropTraitState bred) {
        Launcher.Game game = start();
        ServerLevel level = game.level();
        // Wheat at its maximum age on farmland, carrying the bred traits through
        // ExternalCropStats.
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        BlockPos crop = new BlockPos(2, 0, 0);
        level.setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        level.setBlock(crop, wheat.getStateForAge(wheat.getMaxAge()), 3);
        ExternalCropStats.setTrait(level, crop, level.getBlockState(crop), bred);
        hold(game, relic(ModRegistry.HARVEST_BAND.get(), 5)); // rank 1: replant
        // The band is used on the top face of the farmland below the crop, not on the crop itself.
        game.client().gameMode.useItemOn(game.client().player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(crop.below()), Direction.UP, crop.below(), false));
        BlockState now = level.getBlockState(crop);
        // An age below the maximum means the wheat was reaped and then replanted as a young crop.
        assertTrue(now.is(Blocks.WHEAT) && wheat.getAge(now) < wheat.getMaxAge(), "reaped and replanted");
        return ExternalCropStats.getTrait(level, crop, now);
    }

    @Test
    void tideEmberAmuletConjuresWaterWhereAimedAndAttunesItsHolder() {
        Launcher.Game game = start();
        hold(game, relic(ModRegistry.TIDE_EMBER_AMULET.get(), 5));
        // Pitch 35 aims at the floor, and the water is expected at 0,0,2.
        game.player().setXRot(35); // the floor two blocks ahead
        use(game);
        assertTrue(game.level().getBlockState(new BlockPos(0, 0, 2)).is(Blocks.WATER));
        game.tick(20);
        assertTrue(game.player().hasEffect(MobEffects.WATER_BREATHING));
    }

    @Test
    void windSailGlidesAFallingCarrierAndTellsTheClient() {
        Launcher.Game game = start();
        ServerPlayer player = game.player();
        int id = game.client().player.getId();
        // The sail sits in slot 20, carried but not held, and the player is dropped from y 40.
        player.getInventory().setItem(20, new ItemStack(ModRegistry.WIND_SAIL.get()));
        player.teleportTo(0.5, 40, 0.5);
        game.tick(40);
        // After 40 ticks the player has sunk less than 10 blocks. GLIDING holds the client
        // player's entity id while the glide lasts.
        assertTrue(player.getY() > 30, "sinks slowly instead of falling");
        assertTrue(ModNetwork.GLIDING.contains(id));
        // Back on the floor, the id leaves GLIDING within 2 ticks.
        player.teleportTo(0.5, 0, 0.5); // landed
        game.tick(2);
        assertFalse(ModNetwork.GLIDING.contains(id));
    }

    /** Over a warm vent (thermals, rank 3) the open sail rises past its peak and the glide goes on counting its seconds. */
    @Test
    void windSailKeepsGlidingWhileAThermalLiftsIt() {
        Launcher.Game game = start();
        ServerPlayer player = game.player();
        // Level 15 is rank 3, where thermals open; the magma vent lies 8 blocks below the player.
        ItemStack sail = relic(ModRegistry.WIND_SAIL.get(), 15);
        player.getInventory().setItem(20, sail);
        game.level().setBlock(new BlockPos(0, 24, 0), Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        player.teleportTo(0.5, 32, 0.5);
        player.setXRot(90); // looking down: no push forward, the sail stays over the vent
        // 100 ticks are 5 seconds, so the glide must still be counting and must not have sunk a
        // full block below its start.
        game.tick(100);
        RelicProgress progress = sail.get(ModRegistry.RELIC_PROGRESS.get());
        assertTrue(player.getY() > 31, "height " + player.getY());
        assertTrue(progress.metric(WindSailItem.GLIDE, "seconds_glided") >= 4, progress::toString);
    }

    @Test
    void soulBodyStoneHealsInPulsesAndCleansesTheLongestHarm() {
        Launcher.Game game = start();
        ServerPlayer player = game.player();
        player.getInventory().setItem(20, relic(ModRegistry.SOUL_BODY_STONE.get(), 5)); // purity opens at 5
        // Food level 10 rules out natural regeneration, so any gain from 8 health within 2 ticks
        // comes from the stone.
        player.getFoodData().setFoodLevel(10); // no natural regeneration
        player.setHealth(8);
        // Weakness lasts 2000 ticks and slowness 1500, so weakness is the longest harm. After 562
        // ticks it must be gone while slowness stays.
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 2000));
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 1500));
        game.tick(2);
        assertTrue(player.getHealth() > 8);
        game.tick(560);
        assertFalse(player.hasEffect(MobEffects.WEAKNESS));
        assertTrue(player.hasEffect(MobEffects.SLOWNESS));
    }

    @Test
    void linkingBookReadsThenCarriesThePlayerHomeAndRests() {
        Launcher.Game game = start();
        ServerPlayer player = game.player();
        ItemStack book = hold(game, new ItemStack(ModRegistry.LINKING_BOOK.get()));
        // The player starts at 9.5, 9.5. After 80 ticks they must be within 2 blocks of block
        // 0,0,0, and the book must be on cooldown.
        player.teleportTo(9.5, 0, 9.5);
        use(game);
        game.tick(80);
        assertTrue(player.blockPosition().closerThan(BlockPos.ZERO, 2), "at the world spawn");
        assertTrue(player.getCooldowns().isOnCooldown(book));
    }
}
