// Stand-in for Minecraft's Creeper: swells while its swell direction is positive (set by a run; there is no AI); no explosion.
package net.minecraft.world.entity.monster;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private int oldSwell, swell;
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int dir) { swellDir = dir; }
    public float getSwelling(float partial) { return Mth.lerp(partial, (float) oldSwell, (float) swell) / (MAX_SWELL - 2); }

    @Override
    public void tick() {
        oldSwell = swell;
        swell = Mth.clamp(swell + swellDir, 0, MAX_SWELL);
        super.tick();
    }
}
