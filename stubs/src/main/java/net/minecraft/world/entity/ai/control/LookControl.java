// Stand-in for Minecraft's LookControl: turns the mob towards what it was told to look at, at once.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        double dx = entity.getX() - mob.getX(), dz = entity.getZ() - mob.getZ();
        double dy = entity.getEyeY() - mob.getEyeY();
        mob.setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
        mob.setXRot(Mth.clamp((float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG), -xMaxRotAngle, xMaxRotAngle));
    }
}
