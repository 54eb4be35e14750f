/*
 * Supplies per-stack ability state from the Relics API and reports leveling as supported. ability
 * checks whether the stack's item is an IRelicItem that has relic data for the given wearer. If it
 * does, it wraps that data in a Levelled view; otherwise it passes the call to a FixedBackend.
 * Levelled asks the AbilityData on every call and routes experience and metric updates back
 * through it.
 */
package com.norbetix.compat.relics;

import com.norbetix.relic.Ability;
import com.norbetix.relic.FixedBackend;
import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.RelicBackend;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Backend that reads abilities, stats, modes and leveling from the Relics API's per-stack data.
 * Stacks that are not Relics items, or carry no relic data, fall back to {@link FixedBackend}.
 */
public final class RelicsBackend extends RelicBackend {
    /**
     * One fallback instance serves every call that cannot use relic data.
     */
    private final FixedBackend fallback = new FixedBackend();

    @Override
    public boolean leveling() {
        return true;
    }

    @Override
    public Ability ability(@Nullable LivingEntity wearer, ItemStack stack, ForsakenRelic relic, String id) {
        if (stack.getItem() instanceof IRelicItem item) {
            RelicData data = item.getRelicData(wearer, stack);
            // A Relics item can still yield null relic data, and that case takes the same fallback
            // as a non-Relics item.
            if (data == null) {
                return fallback.ability(wearer, stack, relic, id);
            }
            return new Levelled(wearer, data, data.getAbilitiesData().getAbilityData(id), id);
        }
        return fallback.ability(wearer, stack, relic, id);
    }

    private record Levelled(@Nullable LivingEntity wearer, RelicData data, AbilityData ability, String id)
            implements Ability {
        @Override
        public boolean usable() {
            // A missing wearer makes the ability unusable, and the short-circuit keeps null away
            // from canPlayerUse.
            return wearer != null && ability.canPlayerUse(wearer);
        }

        @Override
        public double stat(String name) {
            return ability.getStatData(name).getValue();
        }

        @Override
        public boolean rank(String name) {
            return ability.getRankModifierData(name).isEnabled();
        }

        @Override
        public @Nullable String mode() {
            return ability.getMode();
        }

        @Override
        public void experience(String name, double amount) {
            // Experience goes through the relic-wide leveling data, keyed by this ability's id and
            // the source name, rather than through the AbilityData.
            data.getLevelingData().addExperience(id, name, amount);
        }

        @Override
        public void metric(String name, double amount) {
            // metric adds to the current value while setMetric replaces it. Starting from 3.0,
            // metric(name, 2.0) leaves 5.0, but setMetric(name, 2.0) leaves 2.0.
            ability.getStatisticData().getMetricData(name).addValue(amount);
        }

        @Override
        public double metricValue(String name) {
            return ability.getStatisticData().getMetricData(name).getValue();
        }

        @Override
        public void setMetric(String name, double value) {
            ability.getStatisticData().getMetricData(name).setValue(value);
        }
    }
}
