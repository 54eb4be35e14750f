/*
 * Adds at most one relic item to generated chest loot, and only on a random 12% of rolls. The
 * serializer is registered through a deferred register, which must be attached to the mod event
 * bus via register. On each chest roll it scans every registered item. Each relic gets its highest
 * weight among the loot places that match the chest's dimension, biome and table id. One relic is
 * then drawn, with probability proportional to that weight.
 */
package com.norbetix;

import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.LootPlace;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Occasionally adds a relic to a chest, weighted by each relic's loot-table placements. */
public class RelicLoot extends LootModifier {
    /** Chance that a chest yields a relic. */
    private static final double CHANCE = 0.12;

    /**
     * The codec carries only the base modifier fields (conditions and priority), so the JSON needs
     * no extra keys.
     */
    public static final MapCodec<RelicLoot> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst).apply(inst, RelicLoot::new));

    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "forsaken_relics");

    static {
        // The supplier is resolved lazily once the deferred register fires, which is why the
        // serializer must be attached via register before registry events run.
        SERIALIZERS.register("relic_chests", () -> CODEC);
    }

    public RelicLoot(LootItemCondition[] conditions, int priority) {
        super(conditions, priority);
    }

    /**
     * Must be called with the mod event bus during mod construction, or the relic_chests
     * serializer never becomes available.
     */
    public static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

    /**
     * One relic eligible for this chest, paired with its best matching placement weight.
     */
    private record Candidate(Item item, int weight) {
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        Identifier table = context.getQueriedLootTableId();
        // Only tables whose path begins with chests/ are considered, so entity and block drops
        // pass through unchanged.
        if (!table.getPath().startsWith("chests/")) {
            return generatedLoot;
        }
        Vec3 origin = context.getOptionalParameter(LootContextParams.ORIGIN);
        // Without an origin there is no position to look up the biome. Otherwise, 88% of chest
        // rolls leave the loot as it was.
        if (origin == null || context.getRandom().nextDouble() >= CHANCE) {
            return generatedLoot;
        }

        ServerLevel level = context.getLevel();
        // Dimension, biome and table are compared as full namespaced strings, so LootPlace entries
        // must use the same form.
        String dimension = level.dimension().identifier().toString();
        String biome = level.getBiome(BlockPos.containing(origin)).getRegisteredName();
        String tableId = table.toString();

        List<Candidate> candidates = new ArrayList<>();
        int totalWeight = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof ForsakenRelic relic)) {
                continue;
            }
            // A relic matching several places takes the largest weight, not the sum; a relic with
            // no matching place stays at zero and is skipped.
            int weight = 0;
            for (LootPlace place : relic.spec().loot().places()) {
                if (place.matches(dimension, biome, tableId) && place.weight > weight) {
                    weight = place.weight;
                }
            }
            if (weight > 0) {
                candidates.add(new Candidate(item, weight));
                totalWeight += weight;
            }
        }
        // No relic fits this chest, so nothing is added, even though the chance roll succeeded.
        if (totalWeight == 0) {
            return generatedLoot;
        }

        // Weighted pick, for example with weights 3 and 1: total 4, rolls 0 to 2 fall below 0
        // after subtracting 3 and pick the first, while roll 3 reaches 0, then -1 and picks the
        // second.
        int roll = context.getRandom().nextInt(totalWeight);
        for (Candidate candidate : candidates) {
            roll -= candidate.weight();
            if (roll < 0) {
                generatedLoot.add(new ItemStack(candidate.item()));
                break;
            }
        }
        return generatedLoot;
    }
}
