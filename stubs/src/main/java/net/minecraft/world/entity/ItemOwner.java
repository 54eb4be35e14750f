// Stand-in for Minecraft's ItemOwner: what an item model may ask of the entity holding the item.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface ItemOwner {
    Level level();

    Vec3 position();

    float getVisualRotationYInDegrees();

    @Nullable
    default LivingEntity asLivingEntity() { return null; }
}
