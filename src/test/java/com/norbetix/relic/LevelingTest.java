/*
 * Exercises the relic levelling rules on a Harvest Band: experience buys levels whose cost rises
 * with each level, levels earn points that are spent one step at a time on ability stats, every
 * five levels opens a rank, and earned rank modifiers can be switched off. Stacks are built with
 * atLevel or as plain ItemStacks and read back through Leveling.progress, so all of a relic's
 * state lives in its stack components. The file also checks mode cycling, loot-place matching on
 * dimension, biome and table ids, and glaive targeting, the last reached by reflection because its
 * class is package-private.
 */
package com.norbetix.relic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.ModRegistry;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** The levelling rules (Leveling, RelicProgress, RankToggles, AbilityModes), LootPlace and GlaiveTargets. */
class LevelingTest {
    /**
     * Ability ids of the Harvest Band: Harvest is open from level 0, Verdant Growth from level 5.
     */
    private static final String HARVEST = "harvest", GROWTH = "verdant_growth";

    /** A Harvest Band: levels cost 25 + 15 * level; 5 stats (50 points); Verdant Growth opens at level 5. */
    private static ForsakenRelic band() {
        // The registered item is cast to ForsakenRelic to reach its spec and abilities.
        return (ForsakenRelic) ModRegistry.HARVEST_BAND.get();
    }

    private static ItemStack atLevel(int level) {
        // A band at the given level with zero experience toward the next.
        ItemStack stack = new ItemStack(ModRegistry.HARVEST_BAND.get());
        stack.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(level, 0));
        return stack;
    }

    @Test
    void experienceClimbsLevelsUpToTheCap() {
        Launcher.Game game = Launcher.start();
        ForsakenRelic relic = band();
        RelicSpec spec = relic.spec();
        ItemStack stack = new ItemStack(ModRegistry.HARVEST_BAND.get());
        // ability use counts ten-fold on the server; a client view never writes
        relic.ability(game.client().player, stack, HARVEST).experience("reap", 100);
        // The client player's view never writes, so the stack keeps the NEW progress.
        assertEquals(RelicProgress.NEW, Leveling.progress(stack));
        relic.ability(game.player(), stack, HARVEST).experience("reap", 2.5);
        relic.ability(game.player(), stack, HARVEST).experience("reap", 0.1);
        // Counted ten-fold, 2.5 and 0.1 give 25 + 1 = 26; level 0 costs 25 + 15 * 0 = 25, so the
        // band reaches level 1 with 1 left over.
        assertEquals(RelicProgress.NEW.withLevel(1, 1), Leveling.progress(stack));
        // one gain pays for as many levels as it covers; the rest stays as progress; nothing for nothing
        Leveling.addExperience(stack, relic, Leveling.cost(spec, 1) + Leveling.cost(spec, 2) + 4, null);
        // A negative gain changes nothing.
        Leveling.addExperience(stack, relic, -10, null);
        assertEquals(3, Leveling.progress(stack).level());
        assertEquals(5, Leveling.progress(stack).experience(), 1e-9);
        // Only the first gain had a player holder; the later calls pass null and play no sound, so
        // one level-up sound is heard although three levels were gained.
        assertEquals(1, game.level().recordedSounds().stream().filter(s -> s.sound().value() == SoundEvents.PLAYER_LEVELUP)
                .count(), "a player holder hears each level-up");
        double toMax = Leveling.toMax(spec, Leveling.progress(stack));
        // The distance to the cap is the cost of every level from 3 to 29 minus the 5 already
        // held.
        assertEquals(IntStream.range(3, 30).mapToDouble(l -> 25 + 15 * l).sum() - 5, toMax, 1e-9);
        // One short of the full amount stops at level 29.
        Leveling.addExperience(stack, relic, toMax - 1, null);
        assertEquals(29, Leveling.progress(stack).level());
        // Gains past the cap are dropped, leaving the band at MAX_LEVEL with zero experience, and
        // a further gain changes nothing.
        Leveling.addExperience(stack, relic, 1000, null);
        assertEquals(RelicProgress.NEW.withLevel(Leveling.MAX_LEVEL, 0), Leveling.progress(stack));
        Leveling.addExperience(stack, relic, 1000, null);
        assertEquals(RelicProgress.NEW.withLevel(Leveling.MAX_LEVEL, 0), Leveling.progress(stack));
        assertEquals(0, Leveling.toMax(spec, Leveling.progress(stack)));
    }

    @Test
    void pointsComeWithLevelsAndAreSpentWithinBounds() {
        Launcher.Game game = Launcher.start();
        ForsakenRelic relic = band();
        RelicSpec spec = relic.spec();
        // Earned points grow with level and stop at 50: levels below 1 earn none, and level 40
        // earns the same as level 30.
        assertEquals(List.of(0, 0, 1, 8, 25, 50, 50), IntStream.of(-1, 0, 1, 5, 15, 30, 40)
                .mapToObj(l -> Leveling.earned(spec, l)).toList());
        ItemStack stack = atLevel(1);
        // An unknown stat or an unknown ability is refused without spending anything.
        assertFalse(Leveling.upgrade(stack, relic, HARVEST, "nothing"));
        assertFalse(Leveling.upgrade(stack, relic, "nothing", "radius"));
        assertTrue(Leveling.upgrade(stack, relic, HARVEST, "radius"));
        // Level 1 earns a single point, so the second upgrade has nothing to pay with.
        assertFalse(Leveling.upgrade(stack, relic, HARVEST, "radius"), "no point left");
        assertEquals(0, Leveling.points(spec, Leveling.progress(stack)));
        assertFalse(Leveling.upgrade(atLevel(4), relic, GROWTH, "chance"), "locked below level 5");
        assertTrue(Leveling.upgrade(atLevel(5), relic, GROWTH, "chance"));

        // a stat moves a tenth of the way from its initial midpoint to its target per step, ten steps at most
        stack = atLevel(30);
        Ability harvest = relic.ability(game.player(), stack, HARVEST);
        // With no steps the radius reads 4.0; five steps give 6.5, so each step adds 0.5, and ten
        // steps give 9.0.
        assertEquals(4.0, harvest.stat("radius"), 1e-9);
        for (int i = 0; i < 5; i++) Leveling.upgrade(stack, relic, HARVEST, "radius");
        assertEquals(6.5, harvest.stat("radius"), 1e-9);
        for (int i = 0; i < 5; i++) assertTrue(Leveling.upgrade(stack, relic, HARVEST, "radius"));
        // The eleventh step is refused even with points left.
        assertFalse(Leveling.upgrade(stack, relic, HARVEST, "radius"), "ten steps at most");
        assertEquals(9.0, harvest.stat("radius"), 1e-9);
        // 50 points earned at level 30, minus the 10 spent on radius.
        assertEquals(40, Leveling.points(spec, Leveling.progress(stack)));
        // This stat's values are held within its threshold of 2 to 8: with no steps it reads 8,
        // after ten steps 2.
        RelicSpec.StatSpec clamped = RelicSpec.StatSpec.builder("x").initialValue(10, 10).thresholdValue(2, 8)
                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 0).build();
        assertEquals(8, Leveling.value(clamped, 0), 1e-9);
        assertEquals(2, Leveling.value(clamped, 10), 1e-9);
        // Twelve steps read the same as ten, 9.0.
        assertEquals(9.0, Leveling.value(spec.ability(HARVEST).stat("radius"), 12), 1e-9);

        // a reset refunds every point and keeps level, experience and statistics
        harvest.metric("reaped", 3);
        Leveling.reset(stack);
        assertEquals(50, Leveling.points(spec, Leveling.progress(stack)));
        assertEquals(4.0, harvest.stat("radius"), 1e-9);
        assertEquals(30, Leveling.progress(stack).level());
        assertEquals(3, harvest.metricValue("reaped"), 1e-9);
    }

    @Test
    void rankTiersOpenEveryFiveLevels() {
        Launcher.Game game = Launcher.start();
        // These pairs fit a rank of level / 5 capped at 5: 4 gives 0, 9 gives 1, 40 gives 5, and
        // rank 3 opens at level 15. Replant is earned by level 14 but not at level 4, Magnet only
        // from level 15, and an unknown modifier never.
        assertEquals(List.of(0, 1, 1, 5, 5), IntStream.of(4, 5, 9, 25, 40).mapToObj(Leveling::rank).toList());
        assertEquals(15, Leveling.rankLevel(3));
        assertFalse(band().ability(game.player(), atLevel(4), HARVEST).rank("replant"));
        Ability harvest = band().ability(game.player(), atLevel(14), HARVEST);
        assertTrue(harvest.rank("replant"));
        assertFalse(harvest.rank("magnet"));
        assertFalse(harvest.rank("nothing"));
        assertTrue(band().ability(game.player(), atLevel(15), HARVEST).rank("magnet"));
    }

    @Test
    void feedingDrainsThePlayersExperience() {
        Launcher.Game game = Launcher.start();
        ServerPlayer player = game.player();
        ForsakenRelic relic = band();
        player.giveExperiencePoints(100);
        assertEquals(100, Leveling.playerPoints(player));
        ItemStack stack = atLevel(0);
        // Level 0 costs 25, so a partial feed takes exactly that from the player's 100 points.
        assertEquals(25, Leveling.feed(player, stack, relic, false), "just enough for the next level");
        Leveling.addExperience(stack, relic, 10, null);
        // At level 1 with 10 experience, level 1's cost of 40 needs 30 more.
        assertEquals(30, Leveling.feed(player, stack, relic, false), "the rest of level 1's cost");
        assertEquals(RelicProgress.NEW.withLevel(2, 0), Leveling.progress(stack));
        // A full feed takes the player's remaining 45; level 2 costs 55, so the band keeps 45 as
        // progress.
        assertEquals(45, Leveling.feed(player, stack, relic, true), "all the player has");
        assertEquals(0, Leveling.playerPoints(player));
        assertEquals(0, Leveling.feed(player, stack, relic, true));
        assertEquals(RelicProgress.NEW.withLevel(2, 45), Leveling.progress(stack));
        player.giveExperiencePoints(50);
        // A capped band takes nothing and the player keeps all 50 points.
        assertEquals(0, Leveling.feed(player, atLevel(30), relic, true), "a capped relic takes nothing");
        assertEquals(50, Leveling.playerPoints(player));
    }

    @Test
    void rankTogglesSwitchEarnedModifiersOffAndOn() {
        Launcher.Game game = Launcher.start();
        ForsakenRelic relic = band();
        ItemStack stack = atLevel(5);
        // Unknown modifiers and modifiers of another ability are refused and leave no
        // disabled-ranks component.
        assertFalse(RankToggles.toggle(stack, relic, HARVEST, "nothing"));
        assertFalse(RankToggles.toggle(stack, relic, GROWTH, "replant"), "not a modifier of that ability");
        assertFalse(stack.has(ModRegistry.DISABLED_RANKS.get()));
        assertTrue(RankToggles.toggle(stack, relic, HARVEST, "replant"));
        assertTrue(RankToggles.isOff(stack, HARVEST, "replant"));
        // A switched-off modifier reads as not earned although level 5 earns Replant.
        assertFalse(relic.ability(game.player(), stack, HARVEST).rank("replant"));
        // switched off and on again, a modifier still needs its rank
        assertTrue(RankToggles.toggle(stack, relic, HARVEST, "magnet"));
        assertTrue(RankToggles.isOff(stack, HARVEST, "magnet"));
        assertTrue(RankToggles.toggle(stack, relic, HARVEST, "magnet"));
        assertFalse(RankToggles.isOff(stack, HARVEST, "magnet"));
        assertFalse(relic.ability(game.player(), stack, HARVEST).rank("magnet"));
        // back on; with nothing off, nothing is stored
        assertTrue(RankToggles.toggle(stack, relic, HARVEST, "replant"));
        assertTrue(relic.ability(game.player(), stack, HARVEST).rank("replant"));
        // Once no modifier is off the component is removed rather than kept empty.
        assertFalse(stack.has(ModRegistry.DISABLED_RANKS.get()));
    }

    @Test
    void modesStartAtTheFirstCycleAndFallBack() {
        ForsakenRelic relic = band();
        RelicSpec.AbilitySpec harvest = relic.spec().ability(HARVEST);
        ItemStack stack = new ItemStack(ModRegistry.HARVEST_BAND.get());
        // A fresh stack reads the first mode, Verdant Growth, which has no modes, reads null, and
        // cycling wraps after the third mode.
        assertEquals("crops", AbilityModes.mode(stack, harvest));
        assertNull(AbilityModes.mode(stack, relic.spec().ability(GROWTH)));
        assertEquals("everything", AbilityModes.cycleMode(stack, harvest));
        assertEquals("gather", AbilityModes.cycleMode(stack, harvest));
        assertEquals("crops", AbilityModes.cycleMode(stack, harvest));
        // An unknown stored mode reads as the first, cycling from it goes to the second, and
        // entries for other abilities stay untouched.
        stack.set(ModRegistry.RELIC_MODES.get(), Map.of(HARVEST, "removed", "other", "kept"));
        assertEquals("crops", AbilityModes.mode(stack, harvest));
        assertEquals("everything", AbilityModes.cycleMode(stack, harvest));
        assertEquals(Map.of(HARVEST, "everything", "other", "kept"), stack.get(ModRegistry.RELIC_MODES.get()));
    }

    @Test
    void lootPlacesMatchDimensionBiomeAndTable() {
        String overworld = "minecraft:overworld", plains = "minecraft:plains";
        // Tables must carry their namespace; village houses match by table path, and ruined
        // portals count as nether-like even in the overworld.
        assertTrue(LootPlace.VILLAGE.matches(overworld, plains, "minecraft:chests/village/village_plains_house"));
        assertFalse(LootPlace.VILLAGE.matches(overworld, plains, "minecraft:chests/simple_dungeon"));
        assertFalse(LootPlace.VILLAGE.matches(overworld, plains, "chests/village/village_plains_house"));
        assertFalse(LootPlace.MINESHAFT.matches(overworld, plains, "minecraft:chests/simple_dungeon"), "not the namespace");
        assertTrue(LootPlace.NETHER_LIKE.matches(overworld, plains, "minecraft:chests/ruined_portal"));
        // The Nether place matches by dimension whatever the table, and the forest place by biome
        // for any namespace's chest table but not for an entity table.
        assertTrue(LootPlace.THE_NETHER.matches("minecraft:the_nether", "minecraft:nether_wastes", "minecraft:chests/simple_dungeon"));
        assertFalse(LootPlace.THE_NETHER.matches(overworld, plains, "minecraft:chests/simple_dungeon"));
        assertTrue(LootPlace.FOREST.matches(overworld, "minecraft:dark_forest", "mymod:chests/tower"));
        assertFalse(LootPlace.FOREST.matches(overworld, plains, "mymod:chests/tower"));
        assertFalse(LootPlace.FOREST.matches(overworld, "minecraft:dark_forest", "minecraft:entities/zombie"));
        // Ancient city chests count only in the deep dark biome.
        assertTrue(LootPlace.SCULK.matches(overworld, "minecraft:deep_dark", "minecraft:chests/ancient_city"));
        assertFalse(LootPlace.SCULK.matches(overworld, "minecraft:deep_ocean", "minecraft:chests/ancient_city"));
    }

    /** A tame mob of the given type, owned by the uuid. */
    private static final class Pet extends PathfinderMob implements OwnableEntity {
        /**
         * The owner is fixed at construction, and the reference built from it carries only the
         * uuid.
         */
        private final UUID owner;

        Pet(EntityType<? extends PathfinderMob> type, Level level, UUID owner) {
            super(type, level);
            this.owner = owner;
        }

        @Override
        public EntityReference<LivingEntity> getOwnerReference() {
            return new EntityReference<>(owner);
        }
    }

    /** GlaiveTargets.matches(Mode.of(mode), owner, target); the class is package-private in com.norbetix. */
    private static boolean targets(String mode, Entity owner, LivingEntity target) throws ReflectiveOperationException {
        // The nested Mode type is found by its binary name with $, and matches lives on the
        // enclosing GlaiveTargets; both are made accessible because they are package-private.
        Class<?> modes = Class.forName("com.norbetix.GlaiveTargets$Mode");
        Method of = modes.getDeclaredMethod("of", String.class);
        Method matches = modes.getEnclosingClass().getDeclaredMethod("matches", modes, Entity.class, LivingEntity.class);
        of.setAccessible(true);
        matches.setAccessible(true);
        // Both methods are static, so each is invoked with a null receiver; the result of of(mode)
        // is passed into matches.
        return (boolean) matches.invoke(null, of.invoke(null, mode), owner, target);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void glaiveTargetsSpareAlliesInEveryMode() throws ReflectiveOperationException {
        Launcher.Game game = Launcher.start();
        Level level = game.level();
        ServerPlayer owner = game.player();
        Husk husk = new Husk(EntityType.HUSK, level);
        Pet stray = new Pet(ModRegistry.LUGGAGE_ENTITY.get(), level, UUID.randomUUID());
        Pet own = new Pet(ModRegistry.LUGGAGE_ENTITY.get(), level, owner.getUUID());
        // The owner, a pet it owns, another player, an armor stand and a pet whose type is the
        // armor stand's; none of them may be targeted in any mode.
        List<LivingEntity> allies = List.of(owner, own, new ServerPlayer(game.server(), game.level(), "Other"),
                new ArmorStand(EntityType.ARMOR_STAND, level),
                new Pet((EntityType) EntityType.ARMOR_STAND, level, UUID.randomUUID())); // a glaive_ignored type
        for (String mode : List.of("hostile", "passive", "all")) {
            for (LivingEntity ally : allies) assertFalse(targets(mode, owner, ally), mode + " " + ally);
        }
        // Hostile takes the husk but not the stray pet, passive the reverse, all takes both, and
        // an unknown mode behaves as hostile.
        assertTrue(targets("hostile", owner, husk));
        assertFalse(targets("hostile", owner, stray));
        assertFalse(targets("passive", owner, husk));
        assertTrue(targets("passive", owner, stray));
        assertTrue(targets("all", owner, husk) && targets("all", owner, stray));
        assertFalse(targets("removed", owner, stray), "an unknown mode is hostile");
        assertTrue(targets("removed", owner, husk));
        // A mob targeting the owner counts as hostile, unless the owner owns it.
        stray.setTarget(owner);
        own.setTarget(owner);
        assertTrue(targets("hostile", owner, stray), "a mob after the owner is hostile");
        assertFalse(targets("hostile", owner, own));
        // With a null owner no pet counts as owned, yet the other player is still spared.
        assertTrue(targets("all", null, own), "with no owner nothing is owned");
        assertFalse(targets("all", null, allies.get(2)));
        // A husk at zero health is refused even in all mode.
        husk.setHealth(0);
        assertFalse(targets("all", owner, husk));
    }
}
