// Stand-in for Minecraft's EnchantmentHelper: sums the effects of a stack's enchantments, level by level.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.jspecify.annotations.Nullable;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** The sum over the stack's enchantments of the effect's value at each one's level. */
    private static float sum(ItemStack stack, DataComponentType<Enchantment.Effect> kind) {
        float total = 0.0F;
        for (Map.Entry<Holder<Enchantment>, Integer> entry : stack.getEnchantments().entrySet()) {
            Enchantment.Effect effect = entry.getKey().value().effects().get(kind);
            if (effect != null) {
                total += effect.value(entry.getValue());
            }
        }
        return total;
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getEnchantments();
    }

    public static void setEnchantments(ItemStack stack, ItemEnchantments enchantments) {
        stack.set(DataComponents.ENCHANTMENTS, enchantments);
    }

    public static boolean has(ItemStack stack, DataComponentType<?> kind) {
        for (Holder<Enchantment> enchantment : stack.getEnchantments().enchantments().keySet()) {
            if (enchantment.value().effects().containsKey(kind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Vanilla tests each damage effect's conditions against the target and source; both are
     * ignored here, so every damage effect on the weapon adds up.
     */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        return damage + sum(weapon, EnchantmentEffectComponents.DAMAGE);
    }

    public static float modifyKnockback(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float knockback) {
        return knockback + sum(weapon, EnchantmentEffectComponents.KNOCKBACK);
    }

    /** After a hit: fire aspect sets the target alight. */
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source,
                                                         @Nullable ItemStack weapon) {
        // Vanilla runs each post-attack effect with its own conditions and action; here their
        // values are summed and used only as seconds of fire.
        float seconds = weapon == null ? 0.0F : sum(weapon, EnchantmentEffectComponents.POST_ATTACK);
        if (seconds > 0.0F) {
            target.igniteForSeconds(seconds);
        }
    }

    public static int processProjectileCount(ServerLevel level, ItemStack weapon, Entity shooter, int count) {
        return Math.max(0, count + Math.round(sum(weapon, EnchantmentEffectComponents.PROJECTILE_COUNT)));
    }

    public static float processProjectileSpread(ServerLevel level, ItemStack weapon, Entity shooter, float spread) {
        return Math.max(0.0F, spread + sum(weapon, EnchantmentEffectComponents.PROJECTILE_SPREAD));
    }

    public static int getPiercingCount(ServerLevel level, ItemStack weapon, ItemStack ammo) {
        return Math.max(0, Math.round(sum(weapon, EnchantmentEffectComponents.PROJECTILE_PIERCING)));
    }

    /** Ammunition one shot costs; as in vanilla, infinity only spares plain arrows. */
    public static int processAmmoUse(ServerLevel level, ItemStack weapon, ItemStack ammo, int count) {
        return ammo.is(Items.ARROW) ? Math.max(0, count + Math.round(sum(weapon, EnchantmentEffectComponents.AMMO_USE))) : count;
    }

    public static float modifyCrossbowChargingTime(ItemStack weapon, LivingEntity entity, float seconds) {
        return Math.max(0.0F, seconds + sum(weapon, EnchantmentEffectComponents.CROSSBOW_CHARGE_TIME));
    }
}
