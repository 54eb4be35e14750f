package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.compat.ultimine.UltimineCompat;
import com.norbetix.relic.RelicProgress;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** The Pickarang (PickarangEntity) and its FTB Ultimine bridge (UltimineHook). */
class PickarangTest {
    /** A fresh world: a floor, a 3x3 andesite wall three blocks ahead, the player holding the pickarang in slot 3. */
    private static Launcher.Game throwAtWall(int level, boolean ultimineKey) {
        // Each call builds a new world, so no block or entity carries over from an earlier throw.
        Launcher.Game game = Launcher.start();
        // The wall spans x -1..1, y 0..2 at z 3: nine blocks, the total that andesiteLeft counts
        // down from.
        for (BlockPos pos : BlockPos.betweenClosed(-1, 0, 3, 1, 2, 3)) {
            game.level().setBlock(pos, Blocks.ANDESITE.defaultBlockState(), 3);
        }
        // Yaw 0 faces +z, so the throw flies straight at the wall's middle block (0, 1, 3).
        game.player().snapTo(0.5, 0, 0.5, 0, 0);
        ItemStack pickarang = new ItemStack(ModRegistry.PICKARANG.get());
        // Level 5 is rank 1 (retrieval), level 10 opens the vein, and level 25 is rank 5 (twin).
        pickarang.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(level, 0));
        game.player().getInventory().setItem(3, pickarang);
        game.player().getInventory().setSelectedSlot(3);
        // The key state is set before the throw so the throw reads it. Tests that hold it reset it
        // in a finally block.
        UltimineCompat.press(game.player(), ultimineKey);
        game.tick();
        // The use goes through the client game mode, the same path a right click takes.
        game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
        return game;
    }

    /** Ticks until every pickarang is home; returns the andesite in the inventory. */
    private static int comeBack(Launcher.Game game) {
        // Ticks at most 100 times, stopping early once no pickarang is within 40 blocks of the
        // player.
        for (int i = 0; i < 100 && !thrown(game).isEmpty(); i++) game.tick();
        assertTrue(thrown(game).isEmpty(), "the pickarang never came back");
        Inventory inv = game.player().getInventory();
        assertTrue(inv.getItem(3).is(ModRegistry.PICKARANG.get()), "back in the slot it left");
        int andesite = 0;
        int pickarangs = 0;
        // The whole container is scanned so that a duplicated relic, from a reloaded or twin
        // throw, fails the count of one.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(Items.ANDESITE)) andesite += inv.getItem(i).getCount();
            if (inv.getItem(i).is(ModRegistry.PICKARANG.get())) pickarangs++;
        }
        assertEquals(1, pickarangs);
        return andesite;
    }

    private static List<PickarangEntity> thrown(Launcher.Game game) {
        return game.level().getEntitiesOfClass(PickarangEntity.class, game.player().getBoundingBox().inflate(40));
    }

    /** A throw breaks the block it strikes and brings the relic and (retrieval, rank 1) the drop home; no Ultimine, no vein. */
    @Test
    void throwBreaksTheStruckBlockAndComesBackToItsSlotWithTheDrop() {
        Launcher.Game game = throwAtWall(5, true); // the key held, but FTB Ultimine is not loaded
        try {
            // This is checked before any tick: the relic leaves its slot at the throw itself.
            assertTrue(game.player().getInventory().getItem(3).isEmpty(), "the pickarang left the hand");
            // One andesite: only the struck block breaks, because without FTB Ultimine there is no
            // vein.
            assertEquals(1, comeBack(game));
            assertTrue(game.level().getBlockState(new BlockPos(0, 1, 3)).isAir());
            // Nine wall blocks less the one struck leaves 8.
            assertEquals(8, andesiteLeft(game));
        } finally {
            // The held key would otherwise carry into the tests that follow.
            UltimineCompat.press(game.player(), false);
        }
    }

    /** Saved in flight and loaded again (the world left and reopened), it heads home with the relic and its cargo. */
    @Test
    void aPickarangLoadedFromSaveBringsTheRelicHome() {
        Launcher.Game game = throwAtWall(5, false);
        game.tick(3); // the wall struck: the drop is in its cargo (retrieval)
        PickarangEntity flying = thrown(game).getFirst();
        TagValueOutput saved = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
        // The original is discarded after saving, so only the loaded copy can bring the relic
        // home.
        flying.saveWithoutId(saved);
        flying.discard();
        PickarangEntity loaded = new PickarangEntity(ModRegistry.PICKARANG_ENTITY.get(), game.level());
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, game.level().registryAccess(), saved.buildResult()));
        // The loaded copy is placed where the original was when it was saved.
        loaded.setPos(flying.position());
        game.level().addFreshEntity(loaded);
        // The one andesite in the saved cargo arrives with the loaded copy.
        assertEquals(1, comeBack(game));
    }

    /** Twin (rank 5, level 25): three pickarangs, one straight ahead; only one relic comes back. */
    @Test
    void twinThrowsThreeAndOneRelicComesBack() {
        Launcher.Game game = throwAtWall(25, false);
        // One tick lets all three twin blades spawn.
        game.tick();
        List<PickarangEntity> thrown = thrown(game);
        assertEquals(3, thrown.size());
        // One of the three flies within 2 degrees of yaw 0. wrapDegrees first folds an angle such
        // as 359 to -1.
        assertTrue(thrown.stream().anyMatch(e -> Math.abs(Mth.wrapDegrees(e.yawTowardsFlight())) < 2f));
        // comeBack asserts exactly one pickarang in the inventory, so the two extra blades must
        // not come back as items.
        comeBack(game);
    }

    private static int andesiteLeft(Launcher.Game game) {
        int left = 0;
        for (BlockPos pos : BlockPos.betweenClosed(-1, 0, 3, 1, 2, 3)) {
            if (game.level().getBlockState(pos).is(Blocks.ANDESITE)) left++;
        }
        return left;
    }

    /** With FTB Ultimine loaded: one block with its key up, the whole 3x3 wall (its vein) with it held. */
    @Test
    void withUltimineTheKeyTakesTheVein() throws Exception {
        // UltimineHook asks once, when it first loads, whether FTB Ultimine is loaded: so this runs in a JVM of its own
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstand-in.mods=ftbultimine", "-cp", System.getProperty("java.class.path"), Ultimine.class.getName())
                .redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a full pipe cannot stall the child. The
        // output also becomes the failure message.
        String log = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // An assertion error thrown out of main gives a nonzero exit code, which fails this test.
        assertEquals(0, run.waitFor(), log);
    }

    static final class Ultimine {
        public static void main(String[] args) {
            // Key up at level 10: only the struck block breaks.
            Launcher.Game game = throwAtWall(10, false);
            assertEquals(1, comeBack(game));
            assertEquals(8, andesiteLeft(game));
            // A new world with the key held: the vein takes all 9 blocks, so 9 andesite come back
            // and none are left standing.
            game = throwAtWall(10, true);
            assertEquals(9, comeBack(game));
            assertEquals(0, andesiteLeft(game));
            System.exit(0);
        }
    }
}
