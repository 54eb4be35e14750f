/*
 * Tests four more relics, each on a fresh game from world(pitch). relic() stamps a chosen level
 * onto a new stack, and metric() reads an ability's counters back from it. Input goes through key
 * mappings as a player would press them: keyUse held with setDown for continuous or charged uses,
 * KeyMapping.click for single presses, and RelicModeKey to switch modes. Each test then ticks long
 * enough for the relic to act and checks blocks, entities, charges or metrics.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.client.RelicModeKey;
import com.norbetix.client.SonicGlassesClient;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.RelicProgress;

import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** Sonic Glasses (and their client markers), Wind Staff, Moonworm Queen (shot and block) and Thundercaller. */
class RelicsCTest {
    /** A fresh world with a stone floor under y = 0 and the player at its middle, looking along +z. */
    private static Launcher.Game world(float pitch) {
        Launcher.Game game = Launcher.start();
        // Yaw 0 faces +z. Pitch -90 looks straight up and 90 straight down; the wind staff test
        // uses both.
        game.player().snapTo(0.5, 0, 0.5, 0, pitch);
        return game;
    }

    private static ItemStack relic(Item item, int level) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(level, 0));
        return stack;
    }

    private static <T extends Mob> T mob(EntityType<T> type, ServerLevel level, double x, double z) {
        // Creates the mob with the TRIGGERED spawn reason and places it at ground level y 0 before
        // it joins the level.
        T mob = type.create(level, net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        mob.snapTo(x, 0, z);
        level.addFreshEntity(mob);
        return mob;
    }

    private static double metric(ItemStack stack, String ability, String metric) {
        return Leveling.progress(stack).metric(ability, metric);
    }

    private static void sneakUse(Launcher.Game game) {
        // Shift is pressed before the click and released only after one tick, so the use is
        // handled while the player sneaks.
        game.player().setShiftKeyDown(true);
        KeyMapping.click(game.client().options.keyUse.getKey());
        game.tick();
        game.player().setShiftKeyDown(false);
    }

    @Test
    void sonicGlassesInTheBackpackSenseHiddenFoesThreatsAndSounds() throws Exception {
        Launcher.Game game = world(0);
        ServerLevel level = game.level();
        ItemStack glasses = relic(ModRegistry.SONIC_GLASSES.get(), 5);
        game.player().getInventory().setItem(20, glasses);
        // A stone wall 5 wide (x -2 to 2) and 4 high (y 0 to 3) at z 3 hides both husks at z 6.5
        // from the player. The creeper at x 4.5, z 0.5 stays in view.
        for (BlockPos pos : BlockPos.betweenClosed(-2, 0, 3, 2, 3, 3)) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        Mob husk = mob(EntityType.HUSK, level, 0.5, 6.5); // two behind the wall
        mob(EntityType.HUSK, level, -1.5, 6.5);
        Creeper creeper = mob(EntityType.CREEPER, level, 4.5, 0.5); // in sight, swelling
        // setSwellDir(1) starts the creeper swelling, the one threat expected as a single
        // DANGER_SENSE warning.
        creeper.setSwellDir(1);
        game.tick(100);
        assertEquals(2, metric(glasses, SonicGlassesItem.ECHOLOCATION, "unseen_foes"));
        assertEquals(1, metric(glasses, SonicGlassesItem.DANGER_SENSE, "warnings"));

        // A blaze shot sound played at the first husk gives the glasses a sound to sense. One tick
        // later the client markers must tag that husk HOSTILE and the creeper DANGER.
        level.playSound(null, husk.getX(), husk.getY() + 1, husk.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1, 1);
        game.tick();
        // markerDump is a private static method with no parameters, so it is reached by reflection
        // and invoked with a null target. The space after each id keeps an id of 1 from matching
        // 12.
        Method dump = SonicGlassesClient.class.getDeclaredMethod("markerDump");
        dump.setAccessible(true);
        String markers = (String) dump.invoke(null);
        assertTrue(markers.contains("HOSTILE entity " + husk.getId() + " "), markers);
        assertTrue(markers.contains("DANGER entity " + creeper.getId() + " "), markers);
    }

    @Test
    void windStaffJetsAndLeapsOnWindThatRefillsOnTheGroundAndItsCycloneLiftsHostiles() {
        Launcher.Game game = world(-90);
        ServerPlayer player = game.player();
        ItemStack staff = relic(ModRegistry.WIND_STAFF.get(), 5);
        player.getInventory().setItem(0, staff);
        game.tick(2);
        assertTrue(player.onGround()); // takes off from standing ground
        Minecraft mc = game.client();
        // Holding use for 20 ticks with the staff aimed straight up must lift the player above y 5
        // and drop CHARGES below MAX_CHARGES.
        mc.options.keyUse.setDown(true);
        game.tick(20);
        mc.options.keyUse.setDown(false);
        assertTrue(player.getY() > 5, "height " + player.getY());
        assertTrue(staff.get(ModRegistry.CHARGES.get()) < staff.get(ModRegistry.MAX_CHARGES.get()));

        // 100 ticks let the player fall back and land. Full health and refilled charges then show
        // the soft landing and the refill on the ground.
        game.tick(100);
        assertTrue(player.onGround());
        assertEquals(player.getMaxHealth(), player.getHealth()); // soft landing (rank 1)
        assertEquals(staff.get(ModRegistry.MAX_CHARGES.get()), staff.get(ModRegistry.CHARGES.get()));

        KeyMapping.click(RelicModeKey.KEY.getKey()); // G: leap mode
        game.tick(2);
        KeyMapping.click(mc.options.keyUse.getKey());
        game.tick();
        assertTrue(player.getDeltaMovement().y > 1); // a single surge for 20 Wind
        // The staff was full before the leap, so the charges must read exactly 20 below the
        // maximum.
        assertEquals(staff.get(ModRegistry.MAX_CHARGES.get()) - 20, staff.get(ModRegistry.CHARGES.get()));

        Mob husk = mob(EntityType.HUSK, game.level(), 3.5, 0.5);
        // Looking straight down, a sneaking use raises the cyclone. 10 ticks later the husk 3
        // blocks to the side must be above y 1 and counted once as caught.
        player.setXRot(90);
        sneakUse(game);
        game.tick(10);
        assertTrue(husk.getY() > 1, "husk at " + husk.getY());
        assertEquals(1, metric(staff, WindStaffItem.CYCLONE, "creatures_caught"));
    }

    @Test
    void moonwormQueenShootsWormsThatStickAsBlocksRecallsThemAndLightsTheDark() {
        Launcher.Game game = world(10);
        ItemStack queen = relic(ModRegistry.MOONWORM_QUEEN.get(), 5);
        game.player().getInventory().setItem(0, queen);
        // One click fires the shot, and 40 ticks let the worms settle as blocks. Charges then read
        // 6.
        KeyMapping.click(game.client().options.keyUse.getKey());
        game.tick(40);
        assertEquals(3, worms(game)); // scatter (rank 1): three worms
        assertEquals(6, queen.get(ModRegistry.CHARGES.get()));

        // A sneaking use recalls every worm block: none remain, 3 are counted as recalled, and
        // charges rise from 6 to 7.
        sneakUse(game);
        assertEquals(0, worms(game));
        assertEquals(7, queen.get(ModRegistry.CHARGES.get()));
        assertEquals(3, metric(queen, MoonwormQueenItem.RECALL, "worms_recalled"));

        game.level().setBlock(new BlockPos(0, 2, 0), Blocks.STONE.defaultBlockState(), 3); // roofed: dark here
        KeyMapping.click(RelicModeKey.KEY.getKey()); // G: lantern mode
        game.tick(20);
        assertEquals(1, worms(game)); // one beside the player, whose light then suffices
    }

    /**
     * Counts moonworm blocks in a box of 25 x 6 x 25 around the player (x and z from -12 to 12, y
     * from -1 to 4), which is 3750 positions.
     */
    private static int worms(Launcher.Game game) {
        int worms = 0;
        for (BlockPos pos : BlockPos.betweenClosed(-12, -1, -12, 12, 4, 12)) {
            if (game.level().getBlockState(pos).is(ModRegistry.MOONWORM.get())) worms++;
        }
        return worms;
    }

    @Test
    void thundercallerArrowsChainLightningAndASneakingCritCallsTheStorm() {
        Launcher.Game game = world(0);
        ServerPlayer player = game.player();
        // The bow starts at level 0, with 16 arrows in hotbar slot 8 as ammunition. The first husk
        // stands on the aim line at z 8.5, and the second stands 2 blocks aside at x 2.5, z 9.5.
        ItemStack bow = relic(ModRegistry.THUNDERCALLER.get(), 0);
        player.getInventory().setItem(0, bow);
        player.getInventory().setItem(8, new ItemStack(Items.ARROW, 16));
        mob(EntityType.HUSK, game.level(), 0.5, 8.5); // in the line of fire
        Mob second = mob(EntityType.HUSK, game.level(), 2.5, 9.5);
        draw(game);
        assertTrue(second.getHealth() < second.getMaxHealth()); // only the chain reached it
        assertEquals(2, metric(bow, ThundercallerItem.CHAIN, "creatures_zapped"));

        // Raises the bow to level 5 from its current progress rather than from NEW. Shift is never
        // released, so the next draw is a sneaking one.
        bow.set(ModRegistry.RELIC_PROGRESS.get(), Leveling.progress(bow).withLevel(5, 0));
        player.setShiftKeyDown(true);
        draw(game);
        assertEquals(1, metric(bow, ThundercallerItem.STORMCALL, "storms_called"));
        assertTrue(second.getRemainingFireTicks() > 0); // the storm struck and set it alight
    }

    /**
     * Holds use for 25 ticks to draw the bow, releases it, then gives the arrow 10 ticks to fly
     * and hit.
     */
    private static void draw(Launcher.Game game) {
        game.client().options.keyUse.setDown(true);
        game.tick(25);
        game.client().options.keyUse.setDown(false);
        game.tick(10);
    }
}
