package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.inventory.CurioSlot;

/**
 * Worn relics, with and without Curios, and the optional mods' bridges (the Apotheosis affixes and the Relics
 * migration), with and without their mod. The mod is constructed once per JVM and reads at start which mods are loaded, so "with the
 * mod loaded" runs in a fresh start of the program (its own class loader) with that mod loaded.
 */
class CompatTest {
    private static final LootRarity EPIC = new LootRarity(Identifier.fromNamespaceAndPath("apotheosis", "epic"));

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
    void aWearableRelicWorksCarriedWithoutCuriosAndWithItFromTheCuriosSlotItsTagNames() throws Throwable {
        assertTrue(dragonScalesWarm(false));
        assertTrue((Boolean) started("curios", "dragonInACuriosSlot"));
    }

    static boolean dragonInACuriosSlot() {
        return dragonScalesWarm(true);
    }

    /** A shoulder dragon at level 5 (Dragon Scales: fire resistance), carried or only in its Curios slot, which Curios lets it into. */
    private static boolean dragonScalesWarm(boolean curios) {
        Launcher.Game game = Launcher.start();
        ServerPlayer player = game.player();
        ItemStack dragon = new ItemStack(ModRegistry.SHOULDER_DRAGON.get());
        dragon.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0));
        if (curios) {
            assertSame(dragon, curioSlot(player, "back").safeInsert(dragon), "not into a slot its tag doesn't name");
            assertTrue(curioSlot(player, "shoulders").safeInsert(dragon).isEmpty());
            assertEquals(1, CuriosCompat.equipped(player).stream().filter(s -> !s.isEmpty()).count());
        } else {
            player.getInventory().setItem(20, dragon);
        }
        game.tick(10);
        return player.hasEffect(MobEffects.FIRE_RESISTANCE);
    }

    private static CurioSlot curioSlot(ServerPlayer player, String type) {
        IDynamicStackHandler stacks = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler(type).orElseThrow().getStacks();
        return new CurioSlot(player, stacks, 0, type, 0, 0);
    }

    @Test
    void apotheosisAffixAndRelicsMigrationComeOnlyWithTheirMods() throws Throwable {
        Launcher.Game game = Launcher.start();
        assertNull(AffixRegistry.SERIALIZER.getValue(NorbeTix.id("glaive")));
        int plain = affixedGlaiveMaxCharges(game);
        assertEquals(plain + 2, started("apotheosis,relics", "withApotheosisAndRelics"));
    }

    /**
     * With Relics: an old Relics level moves into our progress. With Apotheosis: the mod's affixes load from its data, one
     * per glaive stat. Returns the max charges of a glaive with the epic charges affix (+2), whose line its tooltip shows.
     */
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

        assertEquals(GlaiveBonus.Stat.values().length, AffixRegistry.INSTANCE.getAvailableAffixes(
                new ItemStack(ModRegistry.SHADOW_GLAIVE.get()), null, EPIC).size());
        int charges = affixedGlaiveMaxCharges(game);
        List<String> tooltip = game.player().getMainHandItem().getTooltipLines(Item.TooltipContext.of(game.level()),
                game.player(), TooltipFlag.NORMAL).stream().map(Component::getString).toList();
        assertTrue(tooltip.contains("+2 glaive charges"), tooltip.toString());
        return charges;
    }

    private static int affixedGlaiveMaxCharges(Launcher.Game game) {
        ItemStack glaive = new ItemStack(ModRegistry.SHADOW_GLAIVE.get());
        AffixHelper.setAffixes(glaive, Map.of(NorbeTix.id("glaive/charges"), 0.5F));
        AffixHelper.setRarity(glaive, EPIC);
        game.player().getInventory().setItem(0, glaive);
        game.tick(10);
        return glaive.get(ModRegistry.MAX_CHARGES.get());
    }
}
