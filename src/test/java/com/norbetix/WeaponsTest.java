package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.norbetix.relic.RelicProgress;

import dev.shadowsoffire.apotheosis.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.loot.LootRarity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** Jobs 13 (Crimson Blade) and 19 (Skillet): melee hits deal the Weapons numbers and the relics' on-hit effects; the glaive's GlaiveBonus. */
class WeaponsTest {
    /** A fresh world with a floor, the player holding {@code relic}, a husk in reach and the attack cooldown full. */
    private static Husk arena(Launcher.Game game, ItemStack relic) {
        game.player().snapTo(0.5, 0, 0.5, 0, 0);
        game.player().getInventory().setItem(0, relic);
        game.player().getInventory().setSelectedSlot(0);
        Husk husk = husk(game, 0.5, 2.0);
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
        assertEquals(13f, husk.getHealth(), 1e-4f);
        assertEquals(10f + 7f * 0.12f, game.player().getHealth(), 1e-4f);
    }

    @Test
    void skilletHitsForFiveAndStuns() {
        Launcher.Game game = Launcher.start();
        Husk husk = arena(game, relic(ModRegistry.SKILLET.get(),
                RelicProgress.NEW.withUpgrade(SkilletItem.BONK, "chance", 10), Map.of()));
        hit(game, husk);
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
        assertEquals(10f, game.player().getHealth(), 1e-4f);

        game.player().getInventory().setItem(0, relic(ModRegistry.CRIMSON_BLADE.get(),
                RelicProgress.NEW.withLevel(25, 0).withUpgrade(CrimsonBladeItem.RITE, "chance", 10),
                Map.of(CrimsonBladeItem.RITE, "wither")));
        husk.setHealth(20f);
        game.player().setHealth(5f);
        game.tick(20);
        hit(game, husk);
        assertEquals(20f - 7f * 1.35f, husk.getHealth(), 1e-4f);
        assertTrue(husk.hasEffect(MobEffects.WITHER));
    }

    /** Sear sets the struck foe alight; the ring rank (1) dazes a bystander within 3 blocks, not one farther. */
    @Test
    void skilletSearAndRing() {
        Launcher.Game game = Launcher.start();
        Husk husk = arena(game, relic(ModRegistry.SKILLET.get(),
                RelicProgress.NEW.withLevel(5, 0).withUpgrade(SkilletItem.BONK, "chance", 10),
                Map.of(SkilletItem.BONK, "sear")));
        Husk near = husk(game, 2.5, 2.0);
        Husk far = husk(game, 3.0, 4.5); // 3.5 blocks off, diagonally
        hit(game, husk);
        assertTrue(husk.isOnFire());
        assertTrue(near.hasEffect(MobEffects.SLOWNESS));
        assertFalse(far.hasEffect(MobEffects.SLOWNESS));
        assertFalse(near.isOnFire());
    }

    /** The glaive's melee hit deals 6; a thrown blade deals its damage stat with the Shadow Edge affix bonus on top. */
    @Test
    void glaiveHitsForSixAndItsShadowEdgeAddsToTheThrow() throws Exception {
        // GlaiveBonus asks once, when it first loads, whether Apotheosis is loaded: so this runs in a JVM of its own
        Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstand-in.mods=apotheosis", "-cp", System.getProperty("java.class.path"), Glaive.class.getName())
                .redirectErrorStream(true).start();
        String log = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, run.waitFor(), log.substring(Math.max(0, log.length() - 3000)));
    }

    static final class Glaive {
        public static void main(String[] args) {
            Launcher.Game game = Launcher.start();
            ItemStack glaive = new ItemStack(ModRegistry.SHADOW_GLAIVE.get());
            Husk husk = arena(game, glaive);
            hit(game, husk);
            assertEquals(14f, husk.getHealth(), 1e-4f);

            Identifier edge = NorbeTix.id("shadow_edge");
            AffixRegistry.INSTANCE.load(edge, JsonParser.parseString("{\"type\": \"forsaken_relics:glaive\", \"definition\": {},"
                    + " \"stat\": \"shadow_edge\", \"values\": {\"rare\": {\"min\": 0.5}}}"));
            AffixHelper.setAffixes(glaive, Map.of(edge, 0f));
            AffixHelper.setRarity(glaive, new LootRarity(Identifier.fromNamespaceAndPath("apotheosis", "rare")));
            husk.setHealth(20f);
            game.client().gameMode.useItem(game.client().player, InteractionHand.MAIN_HAND);
            for (int i = 0; i < 40 && husk.getHealth() == 20f; i++) game.tick();
            assertEquals(20f - 3.5f * 1.5f, husk.getHealth(), 1e-4f); // damage stat 3.5 at level 0, edge +50%
            System.exit(0);
        }
    }
}
