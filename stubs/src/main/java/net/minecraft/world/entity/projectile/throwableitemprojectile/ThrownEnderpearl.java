// Stand-in for Minecraft's ThrownEnderpearl: named only so projectiles can be told apart; no pearl is thrown here.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ThrownEnderpearl extends ThrowableItemProjectile {
    protected ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) { super(type, level); }
}
