// Stand-in for Minecraft's ThrowableItemProjectile: a thrown item that flies under gravity and drag and hits the first
// block or entity along its move (posting ProjectileImpactEvent before onHit).
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class ThrowableItemProjectile extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level, ItemStack stack) {
        this(type, level);
        setPos(x, y, z);
        setItem(stack);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, stack);
        setOwner(owner);
    }

    protected abstract Item getDefaultItem();

    /**
     * Registers no synched data, so the item stays in a plain field and never reaches clients,
     * unlike Minecraft, which syncs it so the flying item renders.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    public ItemStack getItem() { return item.isEmpty() ? new ItemStack(getDefaultItem()) : item; }
    public void setItem(ItemStack stack) { item = stack.copyWithCount(1); }
    @Override protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        setDeltaMovement(getDeltaMovement().scale(isInWater() ? 0.8 : 0.99));
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        setPos(hit.getType() != HitResult.Type.MISS ? hit.getLocation() : position().add(getDeltaMovement()));
        updateRotation();
        if (hit.getType() != HitResult.Type.MISS && isAlive()) {
            hitTargetOrDeflectSelf(hit);
        }
    }
}
