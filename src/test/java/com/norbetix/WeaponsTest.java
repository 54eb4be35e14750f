package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.relic.RelicProgress;

import java.util.Map;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** The Crimson Blade and the Skillet: melee hits deal the Weapons numbers and the relics' on-hit effects. */
class WeaponsTest {
    /** A fresh world with a floor, the player holding {@code relic}, a husk in reach and the attack cooldown full. */
    private static Husk arena(Launcher.Game game, ItemStack relic) {
        // The player faces +z, so the husk 1.5 blocks ahead is within melee reach.
        game.player().snapTo(0.5, 0, 0.5, 0, 0);
        game.player().getInventory().setItem(0, relic);
        game.player().getInventory().setSelectedSlot(0);
        Husk husk = husk(game, 0.5, 2.0);
        // The 20 ticks fill the attack cooldown, so the hit lands at full strength.
        game.tick(20);
        return husk;
    }

    private static Husk husk(Launcher.Game game, double x, double z) {
        Husk husk = new Husk(EntityType.HUSK, game.level());
        husk.snapTo(x, 0, z);
        game.level().addFreshEntity(husk);
        return husk;
    }

    private static ItemStack relic(Item item, RelicProgress progress, Map<String, String> modes) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModRegistry.RELIC_PROGRESS.get(), progress);
        stack.set(ModRegistry.RELIC_MODES.get(), modes);
        return stack;
    }

    private static void hit(Launcher.Game game, Husk husk) {
        game.client().gameMode.attack(game.client().player, husk);
    }

    @Test
    void crimsonBladeHitsForSevenAndItsLifestealHeals() {
        Launcher.Game game = Launcher.start();
        Husk husk = arena(game, relic(ModRegistry.CRIMSON_BLADE.get(), RelicProgress.NEW.withLevel(5, 0), Map.of()));
        game.player().setHealth(10f);
        hit(game, husk);
        // A husk starts at 20 health: 20 - 7 = 13.
        assertEquals(13f, husk.getHealth(), 1e-4f);
        // Lifesteal heals 12% of the damage dealt: 7 * 0.12 = 0.84, giving 10.84.
        assertEquals(10f + 7f * 0.12f, game.player().getHealth(), 1e-4f);
    }

    @Test
    void skilletHitsForFiveAndStuns() {
        Launcher.Game game = Launcher.start();
        Husk husk = arena(game, relic(ModRegistry.SKILLET.get(),
                RelicProgress.NEW.withUpgrade(SkilletItem.BONK, "chance", 10), Map.of()));
        hit(game, husk);
        // 20 - 5 = 15.
        assertEquals(15f, husk.getHealth(), 1e-4f);
        assertEquals(9, husk.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(husk.hasEffect(MobEffects.WEAKNESS));
    }

    /** Lifesteal waits for rank 1; Cultists' Fury (rank 5) hits harder below 35% health; a sure rite curses in its mode. */
    @Test
    void crimsonBladeRanksAndRite() {
        Launcher.Game game = Launcher.start();
        Husk husk = arena(game, relic(ModRegistry.CRIMSON_BLADE.get(), RelicProgress.NEW, Map.of()));
        game.player().setHealth(10f);
        hit(game, husk);
        // At level 0 the lifesteal rank is still locked, so health stays at 10.
        assertEquals(10f, game.player().getHealth(), 1e-4f);

        game.player().getInventory().setItem(0, relic(ModRegistry.CRIMSON_BLADE.get(),
                RelicProgress.NEW.withLevel(25, 0).withUpgrade(CrimsonBladeItem.RITE, "chance", 10),
                Map.of(CrimsonBladeItem.RITE, "wither")));
        husk.setHealth(20f);
        game.player().setHealth(5f);
        // Swapping the held stack resets the attack cooldown, so it is refilled before the next
        // hit.
        game.tick(20);
        hit(game, husk);
        // At 5 of 20 health the player is at 25%, below 35%, so Fury applies: 7 * 1.35 = 9.45,
        // leaving 10.55.
        assertEquals(20f - 7f * 1.35f, husk.getHealth(), 1e-4f);
        assertTrue(husk.hasEffect(MobEffects.WITHER));
    }

    /** A bleed tick that kills one cursed foe (its death handler takes from the curses) goes on to the others. */
    @Test
    void crimsonBladeBleedTickKillsEveryDyingCursedFoe() {
        Launcher.Game game = Launcher.start();
        Husk first = arena(game, relic(ModRegistry.CRIMSON_BLADE.get(),
                RelicProgress.NEW.withUpgrade(CrimsonBladeItem.RITE, "chance", 10), Map.of()));
        Husk second = husk(game, -1.5, 2.0);
        hit(game, first);
        // This waits out the cooldown so the second hit also lands fully.
        game.tick(20);
        hit(game, second);
        // At 0.5 health both husks die from a single bleed tick.
        first.setHealth(0.5f);
        second.setHealth(0.5f);
        game.tick(20); // one bleed tick
        assertTrue(first.isDeadOrDying());
        assertTrue(second.isDeadOrDying());
    }

    /** Sear sets the struck foe alight; the ring rank (1) dazes a bystander within 3 blocks, not one farther. */
    @Test
    void skilletSearAndRing() {
        Launcher.Game game = Launcher.start();
        Husk husk = arena(game, relic(ModRegistry.SKILLET.get(),
                RelicProgress.NEW.withLevel(5, 0).withUpgrade(SkilletItem.BONK, "chance", 10),
                Map.of(SkilletItem.BONK, "sear")));
        Husk near = husk(game, 2.5, 2.0);
        // From the struck husk at (0.5, 2.0), this one is 2.5 off on each axis: about 3.54 blocks,
        // past the 3-block ring. The near husk is 2 blocks off.
        Husk far = husk(game, 3.0, 4.5); // 3.5 blocks off, diagonally
        hit(game, husk);
        assertTrue(husk.isOnFire());
        assertTrue(near.hasEffect(MobEffects.SLOWNESS));
        assertFalse(far.hasEffect(MobEffects.SLOWNESS));
        // Only the struck foe catches fire; the ring only dazes.
        assertFalse(near.isOnFire());
    }
}
