// Stand-in for Minecraft's RenderType: a named way of drawing a texture; nothing is set up on a GPU.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
