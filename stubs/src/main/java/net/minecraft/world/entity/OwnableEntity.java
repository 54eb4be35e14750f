// Stand-in for Minecraft's OwnableEntity: an entity with an owner (tamed animals); none of the stand-in's entities are one.
package net.minecraft.world.entity;

import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable EntityReference<LivingEntity> getOwnerReference();
}
