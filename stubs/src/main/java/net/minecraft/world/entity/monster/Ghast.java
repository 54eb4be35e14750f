// Stand-in for Minecraft's Ghast: a flying monster whose charging flag shows it is about to shoot.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Ghast extends Mob implements Enemy {
    private boolean charging;

    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
        xpReward = 5;
        setNoGravity(true);
    }

    public boolean isCharging() { return charging; }
    public void setCharging(boolean charging) { this.charging = charging; }
}
