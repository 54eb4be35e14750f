// Stand-in for Minecraft's AbstractArrow: flies under gravity and drag, hits the first block or entity on its way (posting
// ProjectileImpactEvent), sticks in blocks, damages by speed and is picked up by a player touching it once at rest.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    public Pickup pickup = Pickup.DISALLOWED;
    public int shakeTime;
    protected boolean inGround;
    @Nullable private BlockPos stuckIn;
    private int life;
    /**
     * Fixed at 2.0 in this stub with no setter, unlike Minecraft, where the base damage can be
     * changed.
     */
    private final double baseDamage = 2.0;
    private boolean crit;
    private ItemStack pickupItemStack;
    @Nullable private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickup, @Nullable ItemStack weapon) {
        this(type, level);
        pickupItemStack = pickup.copy();
        firedFromWeapon = weapon == null ? null : weapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup, @Nullable ItemStack weapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickup, weapon);
        setOwner(owner);
        if (owner instanceof Player player && player.hasInfiniteMaterials()) {
            this.pickup = Pickup.CREATIVE_ONLY;
        }
    }

    protected abstract ItemStack getDefaultPickupItem();

    /**
     * Registers no synched data in this stub, so the crit flag stays server-side; Minecraft syncs
     * it to clients.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    public void setOwner(@Nullable Entity owner) {
        super.setOwner(owner);
        if (owner instanceof Player && pickup == Pickup.DISALLOWED) {
            pickup = Pickup.ALLOWED;
        }
    }

    public void setCritArrow(boolean crit) { this.crit = crit; }
    public boolean isCritArrow() { return crit; }
    public ItemStack getPickupItemStackOrigin() { return pickupItemStack; }
    protected ItemStack getPickupItem() { return pickupItemStack.copy(); }
    @Override public ItemStack getPickResult() { return getPickupItem(); }
    @Override @Nullable public ItemStack getWeaponItem() { return firedFromWeapon; }
    @Override protected double getDefaultGravity() { return 0.05; }

    @Override
    public void tick() {
        super.tick();
        if (shakeTime > 0) shakeTime--;
        if (inGround) {
            // Frees the arrow only once its block is air; Minecraft instead frees it when it no
            // longer overlaps the block's collision shape, and gives it a small random nudge.
            if (stuckIn == null || level().getBlockState(stuckIn).isAir()) {
                inGround = false;
            } else {
                if (!level().isClientSide() && ++life >= 1200) discard();
                return;
            }
        }
        life = 0;
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity, 0.3F);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.getType() != HitResult.Type.MISS && !noPhysics) {
            hitTargetOrDeflectSelf(hit);
        }
        if (isRemoved() || inGround) {
            return;
        }
        setPos(from.add(getDeltaMovement()));
        updateRotation();
        double drag = isInWater() ? 0.6 : 0.99;
        setDeltaMovement(getDeltaMovement().scale(drag));
        applyGravity();
    }

    /** Damage by speed (more for a critical arrow); a target that takes no damage turns the arrow back. */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // This stub has no piercing and no post-hit effects, unlike Minecraft, so each entity hit
        // either ends the arrow or turns it back.
        int damage = Mth.ceil(Mth.clamp(getDeltaMovement().length() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (crit) {
            damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        }
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (isOnFire()) {
            target.igniteForSeconds(5.0F);
        }
        if (level() instanceof ServerLevel server && target.hurtServer(server, source, damage)) {
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            if (getDeltaMovement().lengthSqr() < 1.0E-7 && level() instanceof ServerLevel server) {
                if (pickup == Pickup.ALLOWED) spawnAtLocation(server, getPickupItem());
                discard();
            }
        }
    }

    /** Sticks just short of the face it struck. */
    @Override
    protected void onHitBlock(BlockHitResult hit) {
        // Skips super.onHitBlock and the hit sound, so the struck block gets none of the
        // projectile reaction it would get in Minecraft.
        Vec3 back = hit.getLocation().subtract(position()).normalize().scale(0.05);
        setPos(hit.getLocation().subtract(back));
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        stuckIn = hit.getBlockPos();
        shakeTime = 7;
        crit = false;
    }

    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || !(inGround || noPhysics) || shakeTime > 0) {
            return;
        }
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
        if (taken) {
            discard();
        }
    }
}
