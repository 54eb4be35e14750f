// Stand-in for Minecraft's SpriteGetter: finds atlas sprites; no atlases are stitched, so it is only handed on.
package net.minecraft.client.resources.model.sprite;

public interface SpriteGetter {
}
