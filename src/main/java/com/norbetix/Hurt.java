/*
 * Deals damage only when the target is in a server level, and returns false instead of hurting on
 * the client.
 */
package com.norbetix;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class Hurt {
    private Hurt() {
    }

    public static boolean hurt(Entity target, DamageSource source, float amount) {
        return target.level() instanceof ServerLevel level && target.hurtServer(level, source, amount);
    }
}
