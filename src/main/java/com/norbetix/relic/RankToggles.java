package com.norbetix.relic;

import com.norbetix.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Rank modifiers the holder has turned off, stored on the stack as a list of {@code "ability/modifier"} keys.
 */
public final class RankToggles {
    /**
     * Only static helpers; no instances.
     */
    private RankToggles() {
    }

    /** Whether the holder has turned {@code modifier} of {@code ability} off on this stack. */
    public static boolean isOff(final ItemStack stack, final String ability, final String modifier) {
        // A stack without the component has nothing turned off.
        final List<String> off = stack.get(ModRegistry.DISABLED_RANKS.get());
        return off != null && off.contains(ability + "/" + modifier);
    }

    /**
     * Flips whether {@code modifier} of {@code ability} is turned off. Returns {@code false} without a change when
     * {@code relic} has no such ability or the ability has no such modifier.
     */
    public static boolean toggle(final ItemStack stack, final ForsakenRelic relic, final String ability, final String modifier) {
        final RelicSpec.AbilitySpec spec = Leveling.find(relic, ability);
        if (spec == null || spec.rankModifiers().stream().noneMatch(rm -> rm.id().equals(modifier)))
            return false;
        // Works on a copy because both the stored list and the List.of() default are immutable, so
        // remove/add need a mutable list.
        final List<String> off = new ArrayList<>(stack.getOrDefault(ModRegistry.DISABLED_RANKS.get(), List.of()));
        // Same key shape isOff reads, e.g. ability "blade" and modifier "bleed" give
        // "blade/bleed".
        final String key = ability + "/" + modifier;
        if (!off.remove(key)) // an absent key turns a rank off; already off, the click turns it back on
            off.add(key);
        if (off.isEmpty()) // the default state (nothing off) leaves nothing to persist
            stack.remove(ModRegistry.DISABLED_RANKS.get());
        else
            stack.set(ModRegistry.DISABLED_RANKS.get(), List.copyOf(off));
        return true;
    }

    /**
     * Wraps an ability view so that modifiers of {@code id} the holder turned off on {@code stack} read inactive.
     * With nothing turned off, the view is returned as is.
     */
    public static Ability filter(final Ability ability, final ItemStack stack, final String id) {
        final List<String> off = stack.get(ModRegistry.DISABLED_RANKS.get());
        // The check runs once, when the view is made: a view returned unwrapped does not see
        // modifiers turned off later, while a Filtered view reads the stack on every rank call.
        return off == null || off.isEmpty() ? ability : new Filtered(ability, stack, id);
    }

    /** The view {@link #filter} returns. */
    private record Filtered(Ability inner, ItemStack stack, String id) implements Ability {
        /**
         * Only rank is filtered; every other member passes straight to the inner view.
         */
        @Override
        public boolean usable() {
            return inner.usable();
        }

        @Override
        public double stat(final String stat) {
            return inner.stat(stat);
        }

        @Override
        public boolean rank(final String modifier) {
            // A turned-off modifier reads inactive without asking the inner view; otherwise the
            // inner view decides.
            return !RankToggles.isOff(stack, id, modifier) && inner.rank(modifier);
        }

        @Override
        public @Nullable String mode() {
            return inner.mode();
        }

        @Override
        public void experience(final String source, final double amount) {
            inner.experience(source, amount);
        }

        @Override
        public void metric(final String metric, final double amount) {
            inner.metric(metric, amount);
        }

        @Override
        public double metricValue(final String metric) {
            return inner.metricValue(metric);
        }

        @Override
        public void setMetric(final String metric, final double value) {
            inner.setMetric(metric, value);
        }
    }
}
