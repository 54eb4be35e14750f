// Stand-in for Minecraft's BlockModelRotation: a model rotation in 90 degree steps; only the identity is used.
package net.minecraft.client.renderer.block.dispatch;

public enum BlockModelRotation {
    IDENTITY
}
