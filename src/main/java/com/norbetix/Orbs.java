package com.norbetix;

import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.storage.TagValueOutput;

/** Helpers around {@link ExperienceOrb}: reading values the orb keeps in its saved data rather than fields. */
public final class Orbs {
    private Orbs() {
    }

    /**
     * The xp an orb is worth in total. A single orb's {@code getValue()} is the per-orb worth, and
     * {@code Count} is how many it stands for; an orb without the tag is just itself, so always at
     * least one. Reads the orb's saved tag through a {@link TagValueOutput}.
     */
    public static int total(ExperienceOrb orb) {
        TagValueOutput out = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
        orb.saveWithoutId(out);
        // A merged orb is worth its value times Count, e.g. 7 × 3 = 21. A Count of 0 or less still
        // counts as one orb.
        return orb.getValue() * Math.max(1, out.buildResult().getIntOr("Count", 1));
    }
}
