/*
 * Classifies living entities as valid or invalid targets for a thrown blade. matches is the entry
 * point. It rejects dead entities and allies first, then applies the mode: HOSTILE and PASSIVE
 * split on isHostile, and ALL accepts whatever is left. The owner may be null, and in that case
 * only the fixed exclusions (players, armor stands and ignored entities) protect a target.
 */
package com.norbetix;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Decides which entities a thrown blade may target, depending on the selected
 * mode and on who owns the blade.
 */
final class GlaiveTargets {

    enum Mode {
        HOSTILE,
        PASSIVE,
        ALL;

        /**
         * Parses a mode id case-insensitively, so "passive" gives PASSIVE. Null or any unknown
         * name, such as "foo", falls back to HOSTILE, so a bad stored value never throws.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return HOSTILE;
            }
            try {
                return valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return HOSTILE;
            }
        }
    }

    static final TagKey<EntityType<?>> IGNORED = TagKey.create(Registries.ENTITY_TYPE,
            NorbeTix.id("glaive_ignored"));

    private static final Identifier VENGEANCE_SPIRIT =
            Identifier.fromNamespaceAndPath("evilcraft", "vengeance_spirit");

    private GlaiveTargets() {}

    static boolean isIgnored(Entity target) {
        // An entity is excluded either by the entity-type tag or by one specific type matched on
        // its registry id, so that type stays excluded even when the tag does not list it.
        return target.is(IGNORED) || VENGEANCE_SPIRIT.equals(EntityType.getKey(target.getType()));
    }

    /**
     * Never a target in any mode: players, armor stands, ignored entities, the
     * owner itself, entities the owner owns, and anything allied with the owner.
     */
    static boolean isAlly(@Nullable Entity owner, Entity target) {
        if (target instanceof Player || target instanceof ArmorStand || isIgnored(target)) {
            return true;
        }
        // With no owner there is nothing to be allied with, so only the exclusions above apply.
        if (owner == null) {
            return false;
        }
        if (target == owner) {
            return true;
        }
        if (target instanceof OwnableEntity ownable && Owners.owns(owner, ownable)) {
            return true;
        }
        // Alliance is checked in both directions, so either side reporting the alliance is enough
        // to spare the target.
        return owner.isAlliedTo(target) || target.isAlliedTo(owner);
    }

    static boolean isHostile(@Nullable Entity owner, LivingEntity entity) {
        // Because && binds tighter than ||, a mob counts as hostile if it is an Enemy or if it is
        // currently targeting the owner. A normally passive mob that attacks the owner therefore
        // moves from PASSIVE to HOSTILE.
        return entity instanceof Enemy
                || owner != null && entity instanceof Mob mob && mob.getTarget() == owner;
    }

    static boolean matches(Mode mode, @Nullable Entity owner, LivingEntity entity) {
        // Dead and allied entities are rejected before the mode is consulted, so even ALL never
        // returns an ally.
        if (!entity.isAlive() || isAlly(owner, entity)) {
            return false;
        }
        return switch (mode) {
            case HOSTILE -> isHostile(owner, entity);
            case PASSIVE -> !isHostile(owner, entity);
            case ALL -> true;
        };
    }
}
