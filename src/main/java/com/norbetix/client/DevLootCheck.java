/*
 * Rolls vanilla chest loot tables many times and logs which forsaken_relics items come out, plus a
 * total for the relics namespace. run walks a fixed list of Case records in order. For each case,
 * roll resolves the dimension and, when the case has a biome predicate, moves the roll position to
 * the nearest matching biome first. Each case ends in one log line. A case is dropped if its
 * dimension is not loaded, and skipped if no matching biome is found.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Dev check that counts which of our relics come out of vanilla chest loot tables.
 * Rolls each table with CHEST params, inside a matching biome found in the world
 * where a case asks for one.
 */
final class DevLootCheck {
    /**
     * Every count in the log is out of this many rolls per case.
     */
    private static final int ROLLS = 400;

    private DevLootCheck() {}

    /**
     * A null biome means the table is rolled at the starting origin with no biome search.
     */
    private record Case(String label, ResourceKey<Level> dimension, @Nullable Predicate<Holder<Biome>> biome,
                        String table) {}

    static void run(ServerPlayer player) {
        Case[] cases = {
                new Case("village house (VILLAGE)", Level.OVERWORLD, null,
                        "minecraft:chests/village/village_plains_house"),
                new Case("mineshaft (MINESHAFT)", Level.OVERWORLD, null,
                        "minecraft:chests/abandoned_mineshaft"),
                new Case("end city (END_LIKE)", Level.OVERWORLD, null,
                        "minecraft:chests/end_city_treasure"),
                new Case("ruined portal (NETHER_LIKE)", Level.OVERWORLD, null,
                        "minecraft:chests/ruined_portal"),
                new Case("dungeon in mountains (MOUNTAIN)", Level.OVERWORLD,
                        b -> b.is(BiomeTags.IS_MOUNTAIN), "minecraft:chests/simple_dungeon"),
                new Case("dungeon in plains (PLAINS)", Level.OVERWORLD,
                        b -> b.is(Biomes.PLAINS), "minecraft:chests/simple_dungeon"),
                new Case("shipwreck in ocean (AQUATIC)", Level.OVERWORLD,
                        b -> b.is(BiomeTags.IS_OCEAN), "minecraft:chests/shipwreck_treasure"),
                new Case("jungle temple (TROPIC)", Level.OVERWORLD,
                        b -> b.is(BiomeTags.IS_JUNGLE), "minecraft:chests/jungle_temple"),
                new Case("bastion (BASTION, THE_NETHER)", Level.NETHER, null,
                        "minecraft:chests/bastion_treasure"),
                new Case("nether fortress (THE_NETHER)", Level.NETHER, null,
                        "minecraft:chests/nether_bridge"),
        };
        for (Case c : cases) {
            roll(player, c);
        }
        NorbeTix.LOGGER.info("[lootcheck] done");
    }

    private static void roll(ServerPlayer player, Case c) {
        // A null level means this dimension isn't loaded on the server; the case is then dropped
        // without any log line.
        ServerLevel level = player.getServer().getLevel(c.dimension());
        if (level == null) return;
        // Overworld cases start at the player's block; other dimensions use the fixed point 0, 64,
        // 0.
        BlockPos origin = c.dimension() == Level.OVERWORLD
                ? player.blockPosition() : new BlockPos(0, 64, 0);
        if (c.biome() != null) {
            Pair<BlockPos, Holder<Biome>> found =
                    level.findClosestBiome3d(c.biome(), origin, 6400, 32, 64);
            if (found == null) {
                NorbeTix.LOGGER.info("[lootcheck] {}: no matching biome nearby, skipped", c.label());
                return;
            }
            origin = found.getFirst();
        }
        // Shows ? when the biome at origin has no registry key.
        String biome = level.getBiome(origin).unwrapKey()
                .map(k -> k.location().toString()).orElse("?");
        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(c.table())));
        // The stand is never added to the level; it only fills the optional THIS_ENTITY slot of
        // the CHEST context.
        ArmorStand opener = new ArmorStand(level,
                origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);

        Map<String, Integer> ours = new TreeMap<>();
        int theirs = 0;
        for (int i = 0; i < ROLLS; i++) {
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(origin))
                    .withOptionalParameter(LootContextParams.THIS_ENTITY, opener)
                    .create(LootContextParamSets.CHEST);
            for (ItemStack s : table.getRandomItems(params)) {
                ResourceLocation key = BuiltInRegistries.ITEM.getKey(s.getItem());
                // Each matching stack adds 1 whatever its count, so the tallies count stacks. For
                // example, one stack of 2 skillets in each of 3 rolls logs skillet=3. The TreeMap
                // keeps the logged paths sorted.
                if (key.getNamespace().equals("forsaken_relics")) {
                    ours.merge(key.getPath(), 1, Integer::sum);
                } else if (key.getNamespace().equals("relics")) {
                    // Stacks from the relics namespace are only totalled, not split by item.
                    theirs++;
                }
            }
        }
        // ours prints as - when nothing matched.
        NorbeTix.LOGGER.info("[lootcheck] {} in {} x{}: ours {} | other relics {}",
                c.label(), biome, ROLLS, ours.isEmpty() ? "-" : ours, theirs);
    }
}
