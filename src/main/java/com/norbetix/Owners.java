package com.norbetix;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

/** Helpers around {@link OwnableEntity}: checking who owns one. */
public final class Owners {
    private Owners() {
    }

    /** True when {@code owner} is the entity's owner — the reference is compared by uuid. */
    public static boolean owns(Entity owner, OwnableEntity pet) {
        EntityReference<LivingEntity> reference = pet.getOwnerReference();
        // Having no owner reference means no owner, so the result is false. The UUID comparison
        // works even when the owner entity is not loaded.
        return reference != null && owner.getUUID().equals(reference.getUUID());
    }
}
