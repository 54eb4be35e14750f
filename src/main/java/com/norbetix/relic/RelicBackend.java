package com.norbetix.relic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the {@link Ability} view for a holder, the stack the relic lives on, the relic and one of its abilities.
 * The shared instance is a {@code LevelingBackend}.
 */
public abstract class RelicBackend {
    /**
     * Holder idiom: the instance is built on the first get(), and class initialization makes that
     * happen once even across threads.
     */
    private static final class Holder {
        static final RelicBackend INSTANCE = new LevelingBackend();
    }

    public static RelicBackend get() {
        // Always the same shared instance.
        return Holder.INSTANCE;
    }

    /** The ability's view over {@code stack}/{@code relic}. */
    public abstract Ability ability(@Nullable LivingEntity holder, ItemStack stack, ForsakenRelic relic, String ability);
}
