package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.norbetix.compat.curios.CuriosCompat;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.RelicProgress;

import dev.shadowsoffire.apotheosis.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.loot.LootRarity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/**
 * Jobs 36 (worn relics, with and without Curios) and 37 (the Apotheosis affix and the Relics migration, with and
 * without their mod). The mod is constructed once per JVM and reads at start which mods are loaded, so "with the
 * mod loaded" runs in a fresh start of the program (its own class loader) with that mod loaded.
 */
class CompatTest {
    /** Runs a static method of this class in a fresh start of the program with the given optional mods loaded. */
    private static Object started(String mods, String method) throws Throwable {
        String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] classpath = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) classpath[i] = Path.of(paths[i]).toUri().toURL();
        Thread thread = Thread.currentThread();
        ClassLoader own = thread.getContextClassLoader();
        System.setProperty("stand-in.mods", mods);
        try (URLClassLoader loader = new URLClassLoader(classpath, ClassLoader.getPlatformClassLoader())) {
            thread.setContextClassLoader(loader); // the launcher finds the mod through it
            Method run = Class.forName(CompatTest.class.getName(), true, loader).getDeclaredMethod(method);
            run.setAccessible(true);
            return run.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            thread.setContextClassLoader(own);
            System.clearProperty("stand-in.mods");
        }
    }

    @Test
    void aWearableRelicWorksCarriedWithoutCuriosAndFromACuriosSlotWithIt() throws Throwable {
        assertTrue(dragonScalesWarm(false));
        assertTrue((Boolean) started("curios", "dragonInACuriosSlot"));
    }

    static boolean dragonInACuriosSlot() {
        return dragonScalesWarm(true);
    }

    /** A shoulder dragon at level 5 (Dragon Scales: fire resistance), carried or in a Curios slot only. */
    private static boolean dragonScalesWarm(boolean curios) {
        Launcher.Game game = Launcher.start();
        ServerPlayer player = game.player();
        ItemStack dragon = new ItemStack(ModRegistry.SHOULDER_DRAGON.get());
        dragon.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0));
        if (curios) {
            assertTrue(CuriosCompat.equip(player, "back", dragon));
        } else {
            player.getInventory().setItem(20, dragon);
        }
        game.tick(10);
        return player.hasEffect(MobEffects.FIRE_RESISTANCE);
    }

    @Test
    void apotheosisAffixAndRelicsMigrationComeOnlyWithTheirMods() throws Throwable {
        Launcher.Game game = Launcher.start();
        assertNull(AffixRegistry.SERIALIZER.getValue(NorbeTix.id("glaive")));
        int plain = affixedGlaiveMaxCharges(game);
        assertEquals(plain + 2, started("apotheosis,relics", "withApotheosisAndRelics"));
    }

    /** With Relics: an old Relics level moves into our progress. Returns the max charges of a glaive with a +2 affix. */
    static int withApotheosisAndRelics() {
        Launcher.Game game = Launcher.start();
        DataComponentType<Integer> relicsData = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                Identifier.fromNamespaceAndPath("relics", "data"), DataComponentType.<Integer>builder()
                        .persistent(Codec.INT.fieldOf("level").codec().fieldOf("leveling").codec()).build());
        ItemStack pickarang = new ItemStack(ModRegistry.PICKARANG.get());
        pickarang.set(relicsData, 12);
        game.player().getInventory().setItem(5, pickarang);
        game.tick(20);
        assertEquals(12, Leveling.progress(pickarang).level());
        assertFalse(pickarang.has(relicsData));

        AffixRegistry.INSTANCE.load(NorbeTix.id("extra_charges"), JsonParser.parseString("""
                {"type": "forsaken_relics:glaive", "definition": {}, "stat": "charges", "values": {"rare": {"min": 2}}}"""));
        return affixedGlaiveMaxCharges(game);
    }

    private static int affixedGlaiveMaxCharges(Launcher.Game game) {
        ItemStack glaive = new ItemStack(ModRegistry.SHADOW_GLAIVE.get());
        AffixHelper.setAffixes(glaive, Map.of(NorbeTix.id("extra_charges"), 0.5F));
        AffixHelper.setRarity(glaive, new LootRarity(Identifier.fromNamespaceAndPath("apotheosis", "rare")));
        game.player().getInventory().setItem(0, glaive);
        game.tick(10);
        return glaive.get(ModRegistry.MAX_CHARGES.get());
    }
}
