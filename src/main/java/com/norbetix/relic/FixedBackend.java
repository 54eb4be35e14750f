package com.norbetix.relic;

import com.norbetix.ModRegistry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The fixed-stat {@link RelicBackend}: every relic behaves at its authored full power from
 * first use, with no level to grant.
 */
public final class FixedBackend extends RelicBackend {

    public boolean leveling() {
        return false;
    }

    @Override
    public Ability ability(@Nullable LivingEntity wearer, ItemStack stack, ForsakenRelic relic,
                           String id) {
        return new Fixed(relic.spec().ability(id), stack);
    }

    /** The stack's selected mode of {@code spec}, the mode list's first entry if unset. */
    @Nullable
    public static String mode(ItemStack stack, RelicSpec.AbilitySpec spec) {
        if (spec.modes().isEmpty()) return null;
        var saved = stack.get(ModRegistry.RELIC_MODES.get());
        String mode = saved == null ? null : saved.get(spec.id());
        // A saved mode no longer in the list falls back to the first entry, as does an unset one.
        return mode != null && spec.modes().contains(mode) ? mode : spec.modes().getFirst();
    }

    /** Advances {@code spec}'s mode to the next one in its list, returning the new mode. */
    public static String cycleMode(ItemStack stack, RelicSpec.AbilitySpec spec) {
        var modes = spec.modes();
        // Wraps past the last mode to the first: with modes [a, b, c] and c selected, (2 + 1) % 3
        // = 0 gives a. The mode list must not be empty.
        String next = modes.get((modes.indexOf(mode(stack, spec)) + 1) % modes.size());
        // The stored map is never edited in place. A fresh immutable copy replaces it, keeping
        // other abilities' saved modes.
        Map<String, String> updated = stack.get(ModRegistry.RELIC_MODES.get()) == null
                ? new HashMap<>() : new HashMap<>(stack.get(ModRegistry.RELIC_MODES.get()));
        updated.put(spec.id(), next);
        stack.set(ModRegistry.RELIC_MODES.get(), Map.copyOf(updated));
        return next;
    }

    /** An ability at its authored full power: no level scaling, no active gating. */
    private record Fixed(RelicSpec.AbilitySpec spec, ItemStack stack) implements Ability {

        @Override
        public boolean usable() {
            return true;
        }

        @Override
        public double stat(String id) {
            return spec.stat(id).fixed();
        }

        @Override
        public boolean rank(String modifier) {
            return spec.fixedRank(modifier);
        }

        @Override
        @Nullable
        public String mode() {
            return FixedBackend.mode(stack, spec);
        }

        /**
         * Fixed relics never level, so experience and metrics are discarded and metricValue always
         * reads 0.
         */
        @Override
        public void experience(String source, double amount) {
        }

        @Override
        public void metric(String id, double amount) {
        }

        @Override
        public double metricValue(String id) {
            return 0;
        }

        @Override
        public void setMetric(String id, double value) {
        }
    }
}
