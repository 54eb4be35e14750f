// Stand-in for Minecraft's EnchantmentEffectComponents: the kinds of enchantment effect the stand-in applies.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public final class EnchantmentEffectComponents {
    public static final DataComponentType<Enchantment.Effect> DAMAGE = kind();
    public static final DataComponentType<Enchantment.Effect> KNOCKBACK = kind();
    /** Seconds the target is set alight after a hit. */
    public static final DataComponentType<Enchantment.Effect> POST_ATTACK = kind();
    /** Projectiles fired by the weapon are set alight. */
    public static final DataComponentType<Enchantment.Effect> PROJECTILE_SPAWNED = kind();
    public static final DataComponentType<Enchantment.Effect> PROJECTILE_COUNT = kind();
    public static final DataComponentType<Enchantment.Effect> PROJECTILE_SPREAD = kind();
    public static final DataComponentType<Enchantment.Effect> PROJECTILE_PIERCING = kind();
    public static final DataComponentType<Enchantment.Effect> AMMO_USE = kind();
    public static final DataComponentType<Enchantment.Effect> CROSSBOW_CHARGE_TIME = kind();

    private EnchantmentEffectComponents() {
    }

    private static DataComponentType<Enchantment.Effect> kind() {
        return DataComponentType.<Enchantment.Effect>builder().build();
    }
}
