/*
 * Tests the relic loot modifier and the relic drops, by rolling real loot tables in a started game
 * and by reaping a crop with the Harvest Band. roll() draws a chest table at a fixed origin and
 * tallies relics per item. weight() works out from each relic's LootPlace list how heavily a table
 * should favour it, so the first test compares counts against weights. A single BlockDropsEvent
 * listener serves the whole class and forwards to the swappable onDrops field, which a test sets
 * for its run and resets afterwards.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static java.util.stream.Collectors.toSet;

import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.LootPlace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.junit.jupiter.api.Test;

/** Relic loot: the relic_chests loot modifier (LootPlace weights, chest tables only) and RelicDrops through the Harvest Band. */
class LootTest {
    private static final Vec3 AT = new Vec3(0.5, 64, 0.5);
    /**
     * Static and shared by every test in the class. It must be put back to the empty handler after
     * use, as the reaping test does in its finally.
     */
    private static Consumer<BlockDropsEvent> onDrops = e -> {};

    static {
        // The lambda reads onDrops on each event, so reassigning the field changes what the
        // listener does. A method reference onDrops::accept would capture the handler present at
        // class load.
        NeoForge.EVENT_BUS.addListener(BlockDropsEvent.class, e -> onDrops.accept(e));
    }

    /** The relic's highest weight among its places that match, 0 when none does. */
    private static int weight(Item item, ServerLevel level, ResourceKey<LootTable> table) {
        // Each place is matched against the biome at AT, by registered name, together with the
        // level's dimension id and the table's id.
        String biome = level.getBiome(BlockPos.containing(AT)).getRegisteredName();
        return ((ForsakenRelic) item).spec().loot().places().stream()
                .filter(p -> p.matches(level.dimension().identifier().toString(), biome, table.identifier().toString()))
                .mapToInt(p -> p.weight).max().orElse(0);
    }

    /** Rolls the table at AT and counts the relics found; each roll with a relic keeps the table's own loot too. */
    private static Map<Item, Integer> roll(ServerLevel level, ResourceKey<LootTable> table, int rolls) {
        LootTable loot = level.getServer().reloadableRegistries().getLootTable(table);
        // The chest parameter set with an origin. The second test rolls without an origin and gets
        // no relic.
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, AT)
                .create(LootContextParamSets.CHEST);
        Map<Item, Integer> found = new HashMap<>();
        for (int i = 0; i < rolls; i++) {
            List<ItemStack> items = loot.getRandomItems(params);
            items.stream().filter(s -> s.getItem() instanceof ForsakenRelic).forEach(s -> {
                // Each relic stack requires at least one other stack in the same roll, so the
                // relic is added to the table's loot instead of replacing it.
                assertTrue(items.size() > 1, "the chest's own loot stays");
                found.merge(s.getItem(), 1, Integer::sum);
            });
        }
        return found;
    }

    @Test
    void chestRollsBringRelicsWeightedByTheirLootPlaces() {
        Launcher.Game game = Launcher.start();
        ServerLevel level = game.level();
        ResourceKey<LootTable> house = BuiltInLootTables.VILLAGE_PLAINS_HOUSE;
        Map<Item, Integer> found = roll(level, house, 6000);
        int total = found.values().stream().mapToInt(Integer::intValue).sum();
        // With 6000 rolls the bounds are 540 and 900 relics, 9% and 15%, around an expected 12%.
        assertTrue(total > 6000 * 0.09 && total < 6000 * 0.15, "about 12% of chests: " + total);
        // Every relic that came must have a place that matches this dimension, biome and table.
        found.keySet().forEach(item -> assertTrue(weight(item, level, house) > 0, item + " has no matching place"));
        // the village relics (500) come in proportion to their weight against the plains-only ones (300)
        int heavy = 0, all = 0, heavyFound = 0;
        // heavy sums the weights of relics whose best matching weight equals the village place's
        // weight. all sums every relic's weight here, which is 0 for a relic with no matching
        // place.
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof ForsakenRelic)) continue;
            int w = weight(item, level, house);
            all += w;
            if (w == LootPlace.VILLAGE.weight) {
                heavy += w;
                heavyFound += found.getOrDefault(item, 0);
            }
        }
        assertTrue(heavy > 0 && heavy < all);
        // Worked example: if two relics weigh 500 and one weighs 300, heavy is 1000 of all 1300.
        // About 77% of the relics found must then be village ones, within 3.5 points.
        assertEquals((double) heavy / all, (double) heavyFound / total, 0.035);

        // a biome no relic names and a dungeon table no relic names: nothing comes
        level.setNoiseBiome(0, 16, 0, level.registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("the_void"))));
        // 1000 dungeon rolls where neither the biome nor the table is named by any relic must give
        // none at all.
        assertEquals(Map.of(), roll(level, BuiltInLootTables.SIMPLE_DUNGEON, 1000));

        // the same dungeon in the Nether brings only the relics placed in the Nether dimension
        ServerLevel nether = game.server().getLevel(Level.NETHER);
        // The Nether level keeps its own biome at AT, so only a relic whose places include the
        // Nether can appear.
        Map<Item, Integer> hot = roll(nether, BuiltInLootTables.SIMPLE_DUNGEON, 1000);
        assertFalse(hot.isEmpty());
        hot.keySet().forEach(item -> assertTrue(
                ((ForsakenRelic) item).spec().loot().places().contains(LootPlace.THE_NETHER), item.toString()));
    }

    @Test
    void otherTablesAndRollsWithoutOriginAreUntouched() {
        ServerLevel level = Launcher.start().level();
        // A table built here with the fishing id and no pools. Rolled with a chest origin it must
        // stay empty, so the modifier adds nothing to this non-chest table.
        LootTable fishing = new LootTable(Identifier.withDefaultNamespace("gameplay/fishing"), List.of());
        LootTable house = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.VILLAGE_PLAINS_HOUSE);
        LootParams withOrigin = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, AT)
                .create(LootContextParamSets.CHEST);
        // An empty parameter set, so the roll has no origin.
        LootParams noOrigin = new LootParams.Builder(level).create(Set.of());
        // At about 12%, 500 house rolls with an origin would bring around 60 relics, so finding
        // none here shows that the missing origin stops them.
        for (int i = 0; i < 500; i++) {
            assertTrue(fishing.getRandomItems(withOrigin).isEmpty());
            assertTrue(house.getRandomItems(noOrigin).stream().noneMatch(s -> s.getItem() instanceof ForsakenRelic));
        }
    }

    /** RelicDrops: what the Harvest Band reaps is what BlockDropsEvent leaves, with the experience it reports. */
    @Test
    void reapedDropsPassThroughBlockDropsEvent() {
        Launcher.Game game = Launcher.start();
        ServerLevel level = game.level();
        game.player().setPos(0.5, 0, 0.5);
        // The band goes into the selected slot, which is the main hand that useItemOn uses.
        game.player().getInventory().setItem(game.player().getInventory().getSelectedSlot(),
                new ItemStack(ModRegistry.HARVEST_BAND.get()));
        BlockPos crop = new BlockPos(2, 0, 0);
        // around spans x 1..4, y -1..2, z -1..2, the crop's block grown by one on each side. It
        // holds the diamond entity placed at (2.5, 0.5, 0.5).
        AABB around = new AABB(crop).inflate(1);
        try {
            // The handler adds a diamond to the drops and sets the event's experience to 7, and
            // both must reach the world.
            onDrops = e -> {
                e.getDrops().add(new ItemEntity(level, 2.5, 0.5, 0.5, new ItemStack(Items.DIAMOND)));
                e.setDroppedExperience(7);
            };
            Set<Item> items = reap(game, crop, around).stream().map(i -> i.getItem().getItem()).collect(toSet());
            assertTrue(items.contains(Items.DIAMOND) && items.contains(Items.POTATO), items.toString());
            // The orbs' values must sum to exactly the 7 the event reported.
            assertEquals(7, level.getEntitiesOfClass(ExperienceOrb.class, around).stream()
                    .mapToInt(ExperienceOrb::getValue).sum());
            // Drops and orbs are cleared, so the cancelled run starts with nothing around the
            // crop.
            level.getEntitiesOfClass(Entity.class, around).forEach(Entity::discard);

            // Cancelling the event must leave neither items nor experience.
            onDrops = e -> e.setCanceled(true);
            assertEquals(List.of(), reap(game, crop, around));
            assertTrue(level.getEntitiesOfClass(ExperienceOrb.class, around).isEmpty());
        } finally {
            // Restored even when an assertion fails, so block drops in other tests go through the
            // empty handler.
            onDrops = e -> {};
        }
    }

    /** Plants a ripe crop, uses the band on the ground and returns the items lying around the crop. */
    private static List<ItemEntity> reap(Launcher.Game game, BlockPos crop, AABB around) {
        game.tick();
        game.level().setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        // Age 7 is the potato's last growth stage, a ripe crop.
        game.level().setBlock(crop, ((CropBlock) Blocks.POTATOES).getStateForAge(7), 3);
        // The use aims at the top face of the farmland under the crop.
        game.client().gameMode.useItemOn(game.client().player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(crop.below()), Direction.UP, crop.below(), false));
        // The crop block being gone shows the band reaped it before the drops are read.
        assertTrue(game.level().getBlockState(crop).isAir());
        return game.level().getEntitiesOfClass(ItemEntity.class, around);
    }
}
