// Stand-in for Minecraft's ProjectileWeaponItem: draws ammunition, creates the projectiles and launches them.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.is(ItemTags.ARROWS);

    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    /** NeoForge: the ammunition this weapon stack takes from a hand. */
    public Predicate<ItemStack> getSupportedHeldProjectiles(ItemStack weapon) {
        return getSupportedHeldProjectiles();
    }

    /** NeoForge: the ammunition this weapon stack takes from the inventory. */
    public Predicate<ItemStack> getAllSupportedProjectiles(ItemStack weapon) {
        return getAllSupportedProjectiles();
    }

    public abstract int getDefaultProjectileRange();

    /** NeoForge hook: lets a weapon change the arrow it is about to fire. */
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        return arrow;
    }

    /** Launches one projectile per stack, spread evenly around the aim, and wears the weapon. */
    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon,
                         List<ItemStack> projectiles, float velocity, float inaccuracy, boolean crit,
                         @Nullable LivingEntity target) {
        float spread = EnchantmentHelper.processProjectileSpread(level, weapon, shooter, 0.0F);
        float step = projectiles.size() == 1 ? 0.0F : 2.0F * spread / (projectiles.size() - 1);
        float offset = (projectiles.size() - 1) % 2 * step / 2.0F;
        float sign = 1.0F;
        for (int i = 0; i < projectiles.size(); i++) {
            ItemStack ammo = projectiles.get(i);
            if (ammo.isEmpty()) {
                continue;
            }
            float angle = offset + sign * ((i + 1) / 2) * step;
            sign = -sign;
            Projectile projectile = createProjectile(level, shooter, weapon, ammo, crit);
            shootProjectile(shooter, projectile, i, velocity, inaccuracy, angle, target);
            level.addFreshEntity(projectile);
            // Vanilla wears the weapon by the ammunition's durability use, which a crossbow raises
            // to 3 for a firework rocket; this stub always takes 1.
            weapon.hurtAndBreak(1, shooter, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            if (weapon.isEmpty()) {
                break;
            }
        }
    }

    protected abstract void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
                                            float inaccuracy, float angle, @Nullable LivingEntity target);

    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem item ? item : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(level, ammo, shooter, weapon);
        if (crit) {
            arrow.setCritArrow(true);
        }
        return customArrow(arrow, ammo, weapon);
    }

    /** Takes the ammunition for one shot (more with multishot); creative and infinity shots cost nothing. */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        if (ammo.isEmpty()) {
            return List.of();
        }
        int count = shooter.level() instanceof ServerLevel server
                ? EnchantmentHelper.processProjectileCount(server, weapon, shooter, 1) : 1;
        List<ItemStack> drawn = new ArrayList<>(count);
        ItemStack spare = ammo.copy();
        for (int i = 0; i < count; i++) {
            ItemStack one = useAmmo(weapon, i == 0 ? ammo : spare, shooter, i > 0);
            if (!one.isEmpty()) {
                drawn.add(one);
            }
        }
        return drawn;
    }

    protected static ItemStack useAmmo(ItemStack weapon, ItemStack ammo, LivingEntity shooter, boolean extra) {
        boolean free = extra || shooter instanceof Player player && player.hasInfiniteMaterials();
        int use = !free && shooter.level() instanceof ServerLevel server
                ? EnchantmentHelper.processAmmoUse(server, weapon, ammo, 1) : 0;
        if (use > ammo.getCount()) {
            return ItemStack.EMPTY;
        }
        // Unlike vanilla, the free copy is not marked as an intangible projectile, and ammunition
        // split down to nothing is not removed from a player's inventory.
        return use == 0 ? ammo.copyWithCount(1) : ammo.split(use);
    }
}
