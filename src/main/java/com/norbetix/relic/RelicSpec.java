package com.norbetix.relic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The declarative specification of one relic: its {@link AbilitySpec abilities} (each with its modes, rank
 * modifiers and {@link StatSpec stats}), its leveling costs and its loot places.
 */
public final class RelicSpec {
    /** The fraction of the way from a stat's initial maximum to its target that {@link StatSpec#fixed} uses. */
    public static final double FIXED_PROGRESS = 0.35;

    /** The highest declared rank {@link AbilitySpec#fixedRank} counts as fixed. */
    public static final int FIXED_RANK = 1;

    /**
     * Insertion-ordered map from RelicSpec.Builder; it is empty unless abilities() was called.
     */
    private final Map<String, AbilitySpec> abilities;
    private final LevelingSpec leveling;
    private final LootSpec loot;

    private RelicSpec(final Map<String, AbilitySpec> abilities, final LevelingSpec leveling, final LootSpec loot) {
        this.abilities = abilities;
        this.leveling = leveling;
        this.loot = loot;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Every ability, in registration order. */
    public Collection<AbilitySpec> abilities() {
        // Order is first insertion: an id replaced later keeps the position it was first added at.
        return abilities.values();
    }

    public AbilitySpec ability(final String id) {
        final AbilitySpec ability = abilities.get(id);

        // Unknown ids throw rather than returning null.
        if (ability == null)
            throw new IllegalArgumentException("unknown ability " + id);

        return ability;
    }

    public LevelingSpec leveling() {
        return leveling;
    }

    public LootSpec loot() {
        return loot;
    }

    /** The abilities of a relic, keyed by id. */
    public static final class AbilitiesSpec {
        private final Map<String, AbilitySpec> abilities;

        private AbilitiesSpec(final Map<String, AbilitySpec> abilities) {
            this.abilities = abilities;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final Map<String, AbilitySpec> abilities = new LinkedHashMap<>();

            /** Adds an ability; a later one with the same id replaces it. */
            public Builder ability(final AbilitySpec ability) {
                // LinkedHashMap: replacing an id changes its spec but not its position in the
                // order.
                this.abilities.put(ability.id(), ability);
                return this;
            }

            public AbilitiesSpec build() {
                return new AbilitiesSpec(this.abilities);
            }
        }
    }

    /** How a value is displayed: shown, made illegible ({@code OBFUSCATED}), or left out ({@code HIDDEN}). */
    public enum Visibility {
        VISIBLE, OBFUSCATED, HIDDEN
    }

    /** How a stat's value moves toward its target: multiplicatively on the base, or additively. */
    public enum Scaling {
        MULTIPLICATIVE_BASE, ADDITIVE
    }

    /**
     * One upgradeable stat of an ability: its initial range, an optional threshold range that clamps it, the
     * scaling toward its target, and the format of its displayed number.
     */
    public record StatSpec(String id, double initialMin, double initialMax, double thresholdMin, double thresholdMax, Scaling scaling, double target, boolean hasThreshold, Function<Double, ? extends Number> format) {
        public static Builder builder(final String id) {
            return new Builder(id);
        }

        /** The fixed value: {@link RelicSpec#FIXED_PROGRESS} of the way from initialMax to target, clamped to the threshold range if one is set. */
        public double fixed() {
            // Example: initialMax 10, target 20 gives 10 + 10 × 0.35 = 13.5; a target below
            // initialMax moves the value down, target 0 giving 6.5.
            final double value = this.initialMax + (this.target - this.initialMax) * FIXED_PROGRESS;

            // The flag, not the bounds, decides whether to clamp. Example: 13.5 with threshold
            // 0–12 gives 12. If thresholdMin exceeds thresholdMax, thresholdMin wins.
            return this.hasThreshold ? Math.max(this.thresholdMin, Math.min(this.thresholdMax, value)) : value;
        }

        public static final class Builder {
            private final String id;
            private double initialMin;
            private double initialMax;
            /**
             * Defaults span all finite doubles, so an unset threshold would clamp nothing;
             * hasThreshold records whether thresholdValue was called.
             */
            private double thresholdMin = -Double.MAX_VALUE;
            private double thresholdMax = Double.MAX_VALUE;
            private boolean hasThreshold;
            /**
             * Without targetValue, the scaling is multiplicative and the target 0.0, so fixed() is
             * 0.65 × initialMax.
             */
            private Scaling scaling = Scaling.MULTIPLICATIVE_BASE;
            private double target;

            /**
             * Identity: the displayed number is the raw double.
             */
            private Function<Double, ? extends Number> format = value -> value;

            private Builder(final String id) {
                this.id = id;
            }

            public Builder initialValue(final double min, final double max) {
                this.initialMin = min;
                this.initialMax = max;
                return this;
            }

            public Builder thresholdValue(final double min, final double max) {
                this.thresholdMin = min;
                this.thresholdMax = max;
                // Setting a range always turns clamping on, even if it is as wide as the defaults.
                this.hasThreshold = true;
                return this;
            }

            public Builder targetValue(final Scaling scaling, final double target) {
                this.scaling = scaling;
                this.target = target;
                return this;
            }

            /** Converts the value to the number that is displayed; identity by default. */
            public Builder formatValue(final Function<Double, ? extends Number> format) {
                this.format = format;
                return this;
            }

            public StatSpec build() {
                return new StatSpec(this.id, this.initialMin, this.initialMax, this.thresholdMin, this.thresholdMax, this.scaling, this.target, this.hasThreshold, this.format);
            }
        }
    }

    /** One rank modifier of an ability: its declared rank and its id. */
    public record RankModifier(int rank, String id) {
    }

    /** One source of relic experience of an ability, with its visibility per rank modifier. */
    public record ExperienceSourceSpec(String id, Map<String, Visibility> rankModifierVisibility) {
        public static Builder builder(final String id) {
            return new Builder(id);
        }

        public static final class Builder {
            private final String id;
            /**
             * Keeps the order visibility states were declared in.
             */
            private final Map<String, Visibility> rankModifierVisibility = new LinkedHashMap<>();

            private Builder(final String id) {
                this.id = id;
            }

            /** Sets how this source is displayed with respect to {@code modifier}. */
            public Builder rankModifierVisibilityState(final String modifier, final Visibility visibility) {
                // A later call for the same modifier overwrites the earlier state.
                this.rankModifierVisibility.put(modifier, visibility);
                return this;
            }

            public ExperienceSourceSpec build() {
                return new ExperienceSourceSpec(this.id, this.rankModifierVisibility);
            }
        }
    }

    /** The relic experience sources of an ability. */
    public record ExperienceSpec(List<ExperienceSourceSpec> sources) {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<ExperienceSourceSpec> sources = new ArrayList<>();

            public Builder source(final String id) {
                // A bare source: no visibility states.
                this.sources.add(ExperienceSourceSpec.builder(id).build());
                return this;
            }

            public Builder source(final ExperienceSourceSpec source) {
                this.sources.add(source);
                return this;
            }

            public ExperienceSpec build() {
                // Sources keep declaration order; duplicates are kept.
                return new ExperienceSpec(List.copyOf(this.sources));
            }
        }
    }

    /**
     * One accumulated statistic of an ability: {@code id} is the {@link Ability#metric} key, {@code format} renders
     * the value (rounded to a whole number by default), and {@code rankModifierVisibility} sets its visibility per
     * rank modifier.
     */
    public record MetricSpec(String id, Function<Double, ? extends String> format, Map<String, Visibility> rankModifierVisibility) {
        public static Builder builder(final String id) {
            return new Builder(id);
        }

        public static final class Builder {
            private final String id;
            /**
             * Math.round rounds half up: 2.5 shows "3", -2.5 shows "-2".
             */
            private Function<Double, ? extends String> format = value -> Long.toString(Math.round(value));
            private final Map<String, Visibility> rankModifierVisibility = new LinkedHashMap<>();

            private Builder(final String id) {
                this.id = id;
            }

            public Builder formatValue(final Function<Double, ? extends String> format) {
                this.format = format;
                return this;
            }

            /** Sets how this metric is displayed with respect to {@code modifier}. */
            public Builder rankModifierVisibilityState(final String modifier, final Visibility visibility) {
                // A later call for the same modifier overwrites the earlier state.
                this.rankModifierVisibility.put(modifier, visibility);
                return this;
            }

            public MetricSpec build() {
                return new MetricSpec(this.id, this.format, this.rankModifierVisibility);
            }
        }
    }

    /** The accumulated statistics of an ability. */
    public record StatisticSpec(List<MetricSpec> metrics) {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<MetricSpec> metrics = new ArrayList<>();

            public Builder metric(final MetricSpec metric) {
                this.metrics.add(metric);
                return this;
            }

            /** A bare metric: the default format and no visibility states. */
            public Builder metric(final String id) {
                // Same as metric(MetricSpec.builder(id).build()).
                this.metrics.add(MetricSpec.builder(id).build());
                return this;
            }

            public StatisticSpec build() {
                return new StatisticSpec(List.copyOf(this.metrics));
            }
        }
    }

    /** One star of an ability's research grid: its index and its column/row. */
    public record Star(int index, int x, int y) {
    }

    /** An ability's research grid: the stars plus links between star indices. */
    public record ResearchSpec(List<Star> stars, List<int[]> links) {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<Star> stars = new ArrayList<>();
            private final List<int[]> links = new ArrayList<>();

            public Builder star(final int index, final int x, final int y) {
                // Stars keep insertion order; index is stored as given and need not match the list
                // position.
                this.stars.add(new Star(index, x, y));
                return this;
            }

            public Builder link(final int from, final int to) {
                // A link is the pair {from, to} of star indices.
                this.links.add(new int[]{from, to});
                return this;
            }

            public ResearchSpec build() {
                return new ResearchSpec(List.copyOf(this.stars), List.copyOf(this.links));
            }
        }
    }

    /**
     * One ability: its id, modes, rank modifiers, stats, required level, relic experience
     * ({@link ExperienceSpec}), accumulated {@link StatisticSpec statistic} and research grid.
     */
    public record AbilitySpec(String id, List<String> modes, List<RankModifier> rankModifiers, Map<String, StatSpec> stats, int requiredLevel, ExperienceSpec experience, StatisticSpec statistic, ResearchSpec research) {
        public static Builder builder(final String id) {
            return new Builder(id);
        }

        public StatSpec stat(final String id) {
            final StatSpec stat = this.stats.get(id);

            if (stat == null)
                throw new IllegalArgumentException("unknown stat " + id + " of " + this.id);

            return stat;
        }

        /**
         * Whether {@code modifier} is declared at a rank of at most {@link RelicSpec#FIXED_RANK}; an unknown
         * modifier reads {@code false}.
         */
        public boolean fixedRank(final String modifier) {
            // The first declaration with this id decides; later duplicates are never reached.
            // Example: rank 0 or 1 reads true, rank 2 false.
            for (final RankModifier rank : this.rankModifiers)
                if (rank.id().equals(modifier))
                    return rank.rank() <= FIXED_RANK;

            return false;
        }

        public static final class Builder {
            private final String id;
            private final List<String> modes = new ArrayList<>();
            private final List<RankModifier> rankModifiers = new ArrayList<>();
            private final Map<String, StatSpec> stats = new LinkedHashMap<>();
            /**
             * Defaults to 0 when not set.
             */
            private int requiredLevel;
            /**
             * Each ability gets its own empty experience, statistic and research specs unless set.
             */
            private ExperienceSpec experience = ExperienceSpec.builder().build();
            private StatisticSpec statistic = StatisticSpec.builder().build();
            private ResearchSpec research = ResearchSpec.builder().build();

            private Builder(final String id) {
                this.id = id;
            }

            public Builder modes(final String... modes) {
                // Modes keep argument order; duplicates are kept.
                Collections.addAll(this.modes, modes);
                return this;
            }

            public Builder rankModifier(final int rank, final String id) {
                // Duplicate ids are kept in the list; fixedRank and toggle look only for a
                // matching id.
                this.rankModifiers.add(new RankModifier(rank, id));
                return this;
            }

            public Builder stat(final StatSpec stat) {
                // A later stat with the same id replaces the earlier one in place.
                this.stats.put(stat.id(), stat);
                return this;
            }

            public Builder requiredLevel(final int level) {
                this.requiredLevel = level;
                return this;
            }

            /** The relic experience sources this ability counts. */
            public Builder experienceSources(final ExperienceSpec experience) {
                this.experience = experience;
                return this;
            }

            /** The statistics this ability accumulates. */
            public Builder statistic(final StatisticSpec statistic) {
                this.statistic = statistic;
                return this;
            }

            /** The research grid of this ability. */
            public Builder research(final ResearchSpec research) {
                this.research = research;
                return this;
            }

            public AbilitySpec build() {
                // Stats stay in declaration order and cannot be changed through the record.
                return new AbilitySpec(this.id, List.copyOf(this.modes), List.copyOf(this.rankModifiers), Collections.unmodifiableMap(this.stats), this.requiredLevel, this.experience, this.statistic, this.research);
            }
        }
    }

    /** The leveling cost parameters: the initial cost and the step. */
    public record LevelingSpec(double initialCost, double step) {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * Used when the relic never calls leveling(): initial cost 100, step 150.
             */
            private double initialCost = 100.0;
            private double step = 150.0;

            public Builder initialCost(final double cost) {
                this.initialCost = cost;
                return this;
            }

            public Builder step(final double step) {
                this.step = step;
                return this;
            }

            public LevelingSpec build() {
                return new LevelingSpec(this.initialCost, this.step);
            }
        }
    }

    /** The places a relic can be found as loot; empty if it declares none. */
    public record LootSpec(List<LootPlace> places) {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<LootPlace> places = new ArrayList<>();

            public Builder entry(final LootPlace... places) {
                // Places keep argument order; duplicates are kept.
                Collections.addAll(this.places, places);
                return this;
            }

            public LootSpec build() {
                return new LootSpec(List.copyOf(this.places));
            }
        }
    }

    public static final class Builder {
        /**
         * Empty until abilities() is called, so ability(id) throws for every id.
         */
        private Map<String, AbilitySpec> abilities = new LinkedHashMap<>();
        private LevelingSpec leveling = LevelingSpec.builder().build();
        private LootSpec loot = LootSpec.builder().build();

        /** The abilities, in registration order — last call wins. */
        public Builder abilities(final AbilitiesSpec abilities) {
            // Replaces the whole set; calls do not merge.
            this.abilities = abilities.abilities;
            return this;
        }

        /** The leveling cost parameters. */
        public Builder leveling(final LevelingSpec leveling) {
            this.leveling = leveling;
            return this;
        }

        public Builder loot(final LootSpec loot) {
            this.loot = loot;
            return this;
        }

        public RelicSpec build() {
            return new RelicSpec(this.abilities, this.leveling, this.loot);
        }
    }
}
