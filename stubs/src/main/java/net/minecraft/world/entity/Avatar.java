// Stand-in for Minecraft's Avatar: the humanoid base of players; here only the type between LivingEntity and Player.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    protected Avatar(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    protected Avatar(Avatar mirrorOf, Level level) { super(mirrorOf, level); }
}
