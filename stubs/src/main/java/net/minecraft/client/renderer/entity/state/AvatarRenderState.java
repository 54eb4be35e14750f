// Stand-in for Minecraft's AvatarRenderState: the render state of a player avatar.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {
}
