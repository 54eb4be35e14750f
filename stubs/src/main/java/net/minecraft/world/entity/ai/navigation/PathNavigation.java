// Stand-in for Minecraft's PathNavigation: no path finding; the mob walks straight towards its target on the ground.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class PathNavigation {
    private final Mob mob;
    @Nullable private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }
    public boolean isDone() { return target == null; }
    public void stop() { target = null; }

    /** One step towards the target at the mob's movement speed; done within a block of it. */
    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 to = target.subtract(mob.position()).multiply(1.0, 0.0, 1.0);
        if (to.lengthSqr() < 1.0) {
            stop();
            return;
        }
        double speed = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        Vec3 step = to.normalize().scale(Math.min(speed, to.length()));
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
        mob.setYRot((float) Math.toDegrees(Math.atan2(-step.x, step.z)));
    }
}
