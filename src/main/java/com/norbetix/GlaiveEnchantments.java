/*
 * Deals a glaive projectile's hit through its weapon's enchantments and reads bow- and
 * crossbow-style enchantment values from a stack. hurt zeroes the target's invulnerability window
 * around hurtWithEnchantments. That method modifies damage, may ignite the target and deals the
 * hit through Hurt.hurt, applying knockback and post-attack effects only when the hit lands. The
 * other helpers query EnchantmentHelper from neutral baselines and clamp the results.
 */
package com.norbetix;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

final class GlaiveEnchantments {
    private GlaiveEnchantments() {
    }

    static boolean hurt(Projectile projectile, LivingEntity target, DamageSource source,
                        float damage, ItemStack weapon) {
        /* Clear the target's invulnerability window for this hit so that
         * repeated hits can land, then restore the previous window. */
        int invulnerable = target.invulnerableTime;
        target.invulnerableTime = 0;
        boolean hit = hurtWithEnchantments(projectile, target, source, damage, weapon);
        // Puts the saved window back, so this call leaves the target's earlier window as it was.
        target.invulnerableTime = invulnerable;
        return hit;
    }

    private static boolean hurtWithEnchantments(Projectile projectile, LivingEntity target,
                                                DamageSource source, float damage, ItemStack weapon) {
        // With no weapon, or off the server, the hit is dealt at its plain damage with no
        // enchantment effects.
        if (weapon.isEmpty() || !(projectile.level() instanceof ServerLevel level))
            return Hurt.hurt(target, source, damage);

        /* Apply the weapon's damage enchantments. */
        float enchanted = EnchantmentHelper.modifyDamage(level, weapon, target, source, damage);

        /* A weapon with a projectile-spawned enchantment effect sets the target alight. */
        if (EnchantmentHelper.has(weapon, EnchantmentEffectComponents.PROJECTILE_SPAWNED))
            target.igniteForSeconds(5F);

        // A hit that doesn't land returns before knockback and post-attack effects.
        if (!Hurt.hurt(target, source, enchanted)) return false;

        // Starts from 0, so only enchantments produce knockback.
        float knockback = EnchantmentHelper.modifyKnockback(
                level, weapon, target, source, 0F);
        if (knockback > 0F) {
            // Full knockback resistance gives 0; 0.4 resistance leaves a 0.6 multiplier.
            double resistance = Math.max(0D, 1D - target.getAttributeValue(
                    Attributes.KNOCKBACK_RESISTANCE));
            // Only the projectile's horizontal motion sets the push direction.
            Vec3 flight = projectile.getDeltaMovement().multiply(1D, 0D, 1D);
            if (flight.lengthSqr() > 0.0001D && resistance > 0D) {
                // E.g. knockback 2 with no resistance pushes 1.2 along the flight direction.
                flight = flight.normalize().scale(knockback * 0.6D * resistance);
                target.push(flight.x, 0.1D, flight.z);
                // Flags the velocity change so it is sent to clients.
                target.hurtMarked = true;
            }
        }

        /* The weapon's post-attack enchantment effects. */
        EnchantmentHelper.doPostAttackEffectsWithItemSource(
                level, target, source, weapon);
        return true;
    }

    /* Bow- and crossbow-style enchantment effects, read directly from the
     * weapon stack. */

    static int projectileCount(ServerLevel level, ItemStack stack, Player player) {
        // At least one projectile, even if enchantments reduce the count.
        return Math.max(1, EnchantmentHelper.processProjectileCount(
                level, stack, player, 1));
    }

    static float projectileSpread(ServerLevel level, ItemStack stack, Player player) {
        return EnchantmentHelper.processProjectileSpread(
                level, stack, player, 0F);
    }

    static int piercing(ServerLevel level, ItemStack stack) {
        // An arrow serves as the ammunition the piercing count is computed for; the result is
        // never negative.
        return Math.max(0, EnchantmentHelper.getPiercingCount(
                level, stack, new ItemStack(Items.ARROW)));
    }

    /**
     * Saves a charge only when enchantments reduce ammo use to zero and a 1-in-3 roll succeeds.
     */
    static boolean saveCharge(ServerLevel level, ItemStack stack, Player player) {
        return EnchantmentHelper.processAmmoUse(
                level, stack, new ItemStack(Items.ARROW), 1) <= 0
                && player.getRandom().nextInt(3) == 0;
    }

    static double rechargeFactor(ItemStack stack, Player player) {
        /* A crossbow's base charge time, so Quick Charge receives the
         * same relative reduction it applies to a real reload. */
        float base = 1.25F;
        float charged = EnchantmentHelper.modifyCrossbowChargingTime(
                stack, player, base);
        // Ratio to the base time, floored at 0.2, e.g. 0.75 charged → 0.6.
        return Math.max(0.2D, charged / base);
    }
}
