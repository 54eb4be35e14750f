// Stand-in for NeoForge's LivingGetProjectileEvent: posted when a weapon looks for its ammunition; a handler may set another.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingGetProjectileEvent extends LivingEvent {
    private final ItemStack weapon;
    private ItemStack ammo;

    public LivingGetProjectileEvent(LivingEntity entity, ItemStack projectileWeaponItemStack, ItemStack ammo) {
        super(entity);
        this.weapon = projectileWeaponItemStack;
        this.ammo = ammo;
    }

    public ItemStack getProjectileWeaponItemStack() { return weapon; }
    public ItemStack getProjectileItemStack() { return ammo; }
    public void setProjectileItemStack(ItemStack ammo) { this.ammo = ammo; }
}
