package com.norbetix;

import com.norbetix.apotheosis.GlaiveAffix;
import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * A Glaive's bonus to a stat, taken from its Apotheosis affixes (see
 * {@link GlaiveAffix}).
 *
 * Without Apotheosis installed, or for an empty stack, every stat reports {@code 0}.
 */
public final class GlaiveBonus {

    private GlaiveBonus() {}

    public enum Stat implements StringRepresentable {
        RICOCHET(false), CHARGES(false), RECHARGE(true), MOMENTUM(true),
        SPLIT(true), SOUL_HARVEST(true), SHADOW_EDGE(true), RADIUS(true);

        public static final Codec<Stat> CODEC = StringRepresentable.fromEnum(Stat::values);

        private final boolean percent;
        private final String id;

        Stat(boolean percent) {
            this.percent = percent;
            // The serialized id is the lowercased constant name, e.g. SOUL_HARVEST becomes
            // "soul_harvest". Renaming a constant changes its id.
            this.id = name().toLowerCase(Locale.ROOT);
        }

        /** Whether this stat's value is a fraction (0.25 = 25%) rather than a whole magnitude. */
        public boolean isPercent() { return percent; }

        @Override public String getSerializedName() { return id; }
    }

    /** True when Apotheosis is loaded. */
    private static final boolean APOTHEOSIS = ModList.get().isLoaded("apotheosis");

    /** Total bonus to {@code stat} on the given Glaive. */
    public static double get(ItemStack stack, Stat stat) {
        // The flag is read once, at class load. GlaiveAffix is reached only when Apotheosis is
        // loaded.
        if (!APOTHEOSIS || stack.isEmpty()) return 0D;
        return GlaiveAffix.total(stack, stat);
    }
}
