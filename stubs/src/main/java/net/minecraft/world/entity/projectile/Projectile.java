// Stand-in for Minecraft's Projectile: an owned entity that is shot along a direction; a hit found along its move posts
// ProjectileImpactEvent and, unless cancelled, goes to onHit/onHitEntity/onHitBlock. Subclasses move themselves. The owner
// is saved by its UUID and found again in the level when next asked for.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Projectile extends Entity {
    @Nullable private Entity owner;
    @Nullable private UUID ownerId;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    @Nullable public Entity getOwner() {
        if (owner == null && ownerId != null) owner = level().getEntity(ownerId);
        return owner;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerId != null) output.putString("Owner", ownerId.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        ownerId = input.getString("Owner").map(UUID::fromString).orElse(null);
    }

    @Override
    public void tick() {
        if (!leftOwner) {
            leftOwner = owner == null || !owner.getBoundingBox().inflate(1.0).intersects(getBoundingBox());
        }
        super.tick();
    }

    /** Sets the motion along the direction at the speed, spread by the inaccuracy, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0172275 * inaccuracy,
                random.nextGaussian() * 0.0172275 * inaccuracy, random.nextGaussian() * 0.0172275 * inaccuracy).scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) (Mth.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * Mth.RAD_TO_DEG));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** Shoots along the given rotation, adding the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float y = -Mth.sin((xRot + roll) * Mth.DEG_TO_RAD);
        float z = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    /** Faces the direction of flight. */
    protected void updateRotation() {
        Vec3 motion = getDeltaMovement();
        setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * Mth.RAD_TO_DEG));
        setYRot((float) (Mth.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG));
    }

    /** NeoForge's impact: ProjectileImpactEvent, then the hit unless a listener cancelled it. */
    protected void hitTargetOrDeflectSelf(HitResult hit) {
        // There is no deflection step, where Minecraft may turn the projectile aside before the
        // event and the hit.
        if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            onHit(hit);
        }
    }

    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) hit);
        } else if (hit.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) hit);
        }
    }

    protected void onHitEntity(EntityHitResult hit) { }

    /** Blocks do not react to projectiles in the stand-in. */
    protected void onHitBlock(BlockHitResult hit) { }

    /** Whether the projectile may strike the entity: hittable, and not its owner until it has flown clear. */
    protected boolean canHitEntity(Entity target) {
        // Compares with the owner field, unlike Minecraft, which calls getOwner(). An owner not
        // yet looked up after loading is therefore hittable at once.
        return target.canBeHitByProjectile() && (leftOwner || target != owner);
    }
}
