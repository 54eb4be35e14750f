// Stand-in for Minecraft's ThrownTrident: named only so projectiles can be told apart; no trident is thrown here.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ThrownTrident extends AbstractArrow {
    protected ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }
}
