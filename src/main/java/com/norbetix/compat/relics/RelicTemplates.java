/*
 * Converts a relic's RelicSpec into the Relics API's RelicTemplate, which RelicBridge returns as
 * its default template. of walks the spec's abilities and loot places, hands each one to ability
 * or entry, and then adds the leveling cost and step. ability fills one AbilityTemplate builder
 * from the spec and uses visibility to translate the spec's visibility values. Nothing is cached:
 * each call builds fresh builders and templates.
 */
package com.norbetix.compat.relics;

import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import it.hurts.sskirillss.relics.api.relics.AbilityMetricTemplate;
import it.hurts.sskirillss.relics.api.relics.AbilityStatisticTemplate;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.VisibilityState;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.api.scaling_models.ScalingModel;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootEntry;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.items.relics.base.data.research.ResearchTemplate;

/**
 * Builds the Relics API template of a relic from its portable {@link RelicSpec}.
 */
public final class RelicTemplates {
    private RelicTemplates() {
    }

    public static RelicTemplate of(RelicSpec spec) {
        // Abilities are added in the order spec.abilities() yields them, and an empty list still
        // builds an empty AbilitiesTemplate.
        AbilitiesTemplate.AbilitiesTemplateBuilder abilities = AbilitiesTemplate.builder();
        for (RelicSpec.AbilitySpec data : spec.abilities()) {
            abilities.ability(ability(data));
        }

        // Each loot place becomes one entry; a spec with no places gives a loot template with no
        // entries.
        LootTemplate.LootTemplateBuilder loot = LootTemplate.builder();
        for (LootPlace place : spec.loot().places()) {
            loot.entry(entry(place));
        }

        // Leveling values pass through unchanged: initialCost 100 and step 50 reach the builder as
        // 100 and 50.
        return RelicTemplate.builder()
                .abilities(abilities.build())
                .leveling(LevelingTemplate.builder()
                        .initialCost(spec.leveling().initialCost())
                        .step(spec.leveling().step())
                        .build())
                .loot(loot.build())
                .build();
    }

    private static AbilityTemplate ability(RelicSpec.AbilitySpec spec) {
        // The builder is keyed by the ability id. Modes, required level and thresholds are set
        // only when present, while experience sources, statistic and research are always set, even
        // when empty.
        AbilityTemplate.AbilityTemplateBuilder builder = AbilityTemplate.builder(spec.id());

        if (!spec.modes().isEmpty()) {
            builder.modes(spec.modes().toArray(String[]::new));
        }
        for (RelicSpec.RankModifier modifier : spec.rankModifiers()) {
            builder.rankModifier(modifier.rank(), modifier.id());
        }
        // A required level of 0 or less leaves the builder's own default in place.
        if (spec.requiredLevel() > 0) {
            builder.requiredLevel(spec.requiredLevel());
        }

        // The scaling choice is two-way. ADDITIVE selects the additive model, and every other
        // Scaling value selects MULTIPLICATIVE_BASE, both with data.target(). For example, a stat
        // marked ADDITIVE with target 2.0 gets the additive model with 2.0.
        for (RelicSpec.StatSpec data : spec.stats().values()) {
            AbilityStatTemplate.StatTemplateBuilder stat = AbilityStatTemplate.builder(data.id())
                    .initialValue(data.initialMin(), data.initialMax())
                    .targetValue(data.scaling() == RelicSpec.Scaling.ADDITIVE
                            ? (ScalingModel) RelicsScalingModels.ADDITIVE.get()
                            : (ScalingModel) RelicsScalingModels.MULTIPLICATIVE_BASE.get(), data.target())
                    .formatValue(data.format());
            // Without a threshold the stat has only its initial range, target and format.
            if (data.hasThreshold()) {
                stat.thresholdValue(data.thresholdMin(), data.thresholdMax());
            }
            builder.stat(stat.build());
        }

        ExperienceSourcesTemplate.ExperienceSourcesTemplateBuilder experience = ExperienceSourcesTemplate.builder();
        for (RelicSpec.ExperienceSourceSpec data : spec.experience().sources()) {
            ExperienceSourceTemplate.ExperienceSourceTemplateBuilder source = ExperienceSourceTemplate.builder(data.id());
            // Each map entry gives, per rank modifier name, how this source is shown, converted
            // through visibility.
            data.rankModifierVisibility().forEach((name, visibility) ->
                    source.rankModifierVisibilityState(name, visibility(visibility)));
            experience.source(source.build());
        }
        builder.experienceSources(experience.build());

        AbilityStatisticTemplate.StatisticTemplateBuilder statistic = AbilityStatisticTemplate.builder();
        for (RelicSpec.MetricSpec data : spec.statistic().metrics()) {
            AbilityMetricTemplate.MetricTemplateBuilder metric = AbilityMetricTemplate.builder(data.id())
                    .formatValue(data.format());
            data.rankModifierVisibility().forEach((name, visibility) ->
                    metric.rankModifierVisibilityState(name, visibility(visibility)));
            statistic.metric(metric.build());
        }
        builder.statistic(statistic.build());

        ResearchTemplate.ResearchTemplateBuilder research = ResearchTemplate.builder();
        // Stars are added before links. Each link array is read only at indices 0 and 1, so extra
        // elements are ignored and an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        for (RelicSpec.Star star : spec.research().stars()) {
            research.star(star.index(), star.x(), star.y());
        }
        for (int[] link : spec.research().links()) {
            research.link(link[0], link[1]);
        }
        builder.research(research.build());

        return builder.build();
    }

    private static VisibilityState visibility(RelicSpec.Visibility visibility) {
        // This switch expression is exhaustive, so a new Visibility constant fails compilation
        // until it is mapped here. A null argument throws NullPointerException.
        return switch (visibility) {
            case VISIBLE -> VisibilityState.VISIBLE;
            case OBFUSCATED -> VisibilityState.OBFUSCATED;
            case HIDDEN -> VisibilityState.HIDDEN;
        };
    }

    // Maps each portable loot place onto the Relics loot entry of the same name.
    private static LootEntry entry(LootPlace place) {
        // Like visibility, a new LootPlace constant stops compilation until it is mapped, and null
        // throws NullPointerException.
        return switch (place) {
            case NETHER_LIKE -> LootEntries.NETHER_LIKE;
            case THE_NETHER -> LootEntries.THE_NETHER;
            case END_LIKE -> LootEntries.END_LIKE;
            case THE_END -> LootEntries.THE_END;
            case DESERT -> LootEntries.DESERT;
            case SAVANNA -> LootEntries.SAVANNA;
            case FOREST -> LootEntries.FOREST;
            case MOUNTAIN -> LootEntries.MOUNTAIN;
            case AQUATIC -> LootEntries.AQUATIC;
            case TROPIC -> LootEntries.TROPIC;
            case TAIGA -> LootEntries.TAIGA;
            case PLAINS -> LootEntries.PLAINS;
            case SWAMP -> LootEntries.SWAMP;
            case FROST -> LootEntries.FROST;
            case CAVE -> LootEntries.CAVE;
            case SCULK -> LootEntries.SCULK;
            case VILLAGE -> LootEntries.VILLAGE;
            case BASTION -> LootEntries.BASTION;
            case MINESHAFT -> LootEntries.MINESHAFT;
        };
    }
}
