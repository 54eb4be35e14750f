// Stand-in for Minecraft's ClientAvatarEntity: marks an avatar as the client's view of a player.
package net.minecraft.client.entity;

public interface ClientAvatarEntity {
}
