/*
 * Builds a level whose noise biomes turn to desert some way east of spawn, then drives the Biome
 * Staff through the client's game mode as a player would. Each use places the player, sets aim and
 * sneaking, and the tests then read back the staff's sample component, its relic progress, chat
 * messages, a spawned golden eye and the level's biomes. Both tests build their level with start()
 * and act through use(). Staff cooldowns are keyed by the player's UUID, so the second test clears
 * them before its last use.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.relic.Leveling;
import com.norbetix.relic.RelicProgress;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** The Biome Staff samples, paints and wayfinds on a plains level with a desert 200 blocks east. */
class BiomeStaffTest {
    private static Launcher.Game start() {
        Launcher.Game game = Launcher.start();
        ServerLevel level = game.level();
        Holder<Biome> desert = level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.DESERT);
        // setNoiseBiome takes quarter-block cells, so cells 48..55 cover blocks 192..223 on x, and
        // cells -4..3 cover blocks -16..15 on y and z. The nearest desert block to x 0 is
        // therefore 192, the distance the wayfinder message reports.
        for (int x = 48; x < 56; x++) {
            for (int z = -4; z < 4; z++) {
                for (int y = -4; y < 4; y++) level.setNoiseBiome(x, y, z, desert); // blocks 192..223 east, around y 0
            }
        }
        // A 9 by 9 stone floor at y -1, centred on x 200, lies under the spot where the player
        // stands to sample the desert ground.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(new BlockPos(200 + x, -1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return game;
    }

    /** Stands at x, looks (yaw, pitch), sneaks or not, and uses the staff through the game mode. */
    private static void use(Launcher.Game game, double x, float yaw, float pitch, boolean sneak) {
        game.player().snapTo(x, 0, 0.5, yaw, pitch);
        game.player().setShiftKeyDown(sneak);
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
        // Sneaking is reset after each use, so the next call starts standing unless it asks to
        // sneak.
        game.player().setShiftKeyDown(false);
    }

    private static boolean is(ServerLevel level, BlockPos pos, ResourceKey<Biome> biome) {
        return level.getBiome(pos).is(biome);
    }

    @Test
    void samplesPaintsAndWayfinds() {
        Launcher.Game game = start();
        ItemStack staff = new ItemStack(ModRegistry.BIOME_STAFF.get());
        game.player().getInventory().setItem(0, staff);
        game.player().getInventory().setSelectedSlot(0);

        use(game, 200.5, 0, 50, true); // sneak + use at the desert ground
        assertEquals("minecraft:desert", staff.get(ModRegistry.BIOME_SAMPLE.get()));

        use(game, 0.5, 0, -80, false); // at the sky, back on the plains: wayfinder
        assertEquals(1.0, Leveling.progress(staff).metric(BiomeStaffItem.WAYFINDER, "biomes_found"));
        GoldenEyeEntity eye = game.level().getEntitiesOfClass(GoldenEyeEntity.class, new AABB(-4, -4, -4, 4, 4, 4)).getFirst();
        game.tick(20);
        // After 20 ticks the eye has moved more than 3 blocks along +x and stays within a block of
        // the player's z, so it is heading east toward the desert.
        assertTrue(eye.getX() > 3 && Math.abs(eye.getZ() - 0.5) < 1, eye.position().toString());
        assertTrue(game.player().receivedMessages().getLast().getString().contains("192 blocks away, to the east"),
                game.player().receivedMessages().getLast().getString());

        // Yaw 0 faces +z, so looking down at pitch 50 hits the ground just south of the player,
        // around z 2. The block at z 30 lies well past the painted area.
        use(game, 0.5, 0, 50, false); // at the ground ahead: paint
        assertTrue(is(game.level(), new BlockPos(0, -1, 2), Biomes.DESERT));
        assertTrue(is(game.level(), new BlockPos(0, -1, 30), Biomes.PLAINS));
        assertTrue(is(game.level(), new BlockPos(10, -1, 2), Biomes.PLAINS)); // same chunk, past the radius of 4
    }

    /** No sample: nothing is painted; sneak at the sky samples where the player stands; pristine (25) gives the ground back its own biome. */
    @Test
    void noSampleSkySampleAndPristine() {
        Launcher.Game game = start();
        ItemStack staff = new ItemStack(ModRegistry.BIOME_STAFF.get());
        game.player().getInventory().setItem(0, staff);
        game.player().getInventory().setSelectedSlot(0);
        // With no sample stored, the use only sends a message, and the ground it aims at stays
        // plains.
        use(game, 0.5, 0, 50, false);
        assertTrue(is(game.level(), new BlockPos(0, -1, 2), Biomes.PLAINS));
        assertEquals("No biome sampled yet.", game.player().receivedMessages().getLast().getString());

        // Sneaking while aiming at the sky samples the biome under the player, here desert at x
        // 200.5, rather than a block looked at.
        use(game, 200.5, 0, -80, true);
        assertEquals("minecraft:desert", staff.get(ModRegistry.BIOME_SAMPLE.get()));
        use(game, 0.5, 0, 50, false);
        assertTrue(is(game.level(), new BlockPos(0, -1, 2), Biomes.DESERT));

        // Level 25 is written straight into the progress component with 0 experience, which gives
        // the pristine behaviour the sneak at the sky uses below.
        staff.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(25, 0));
        SneakUseItem.Cooldowns.clear(game.player().getUUID()); // the paint's cooldown
        use(game, 0.5, 0, -80, true);
        // The painted block goes back to plains while the stored sample stays desert, so restoring
        // neither clears nor overwrites the sample.
        assertTrue(is(game.level(), new BlockPos(0, -1, 2), Biomes.PLAINS));
        assertEquals("minecraft:desert", staff.get(ModRegistry.BIOME_SAMPLE.get()));
    }
}
