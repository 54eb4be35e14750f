// Stand-in for Minecraft's TextureSlots: the named textures of a model; models have none here.
package net.minecraft.client.resources.model.sprite;

import java.util.Map;
import net.minecraft.resources.Identifier;

public record TextureSlots(Map<String, Identifier> slots) {
    public static final TextureSlots EMPTY = new TextureSlots(Map.of());
}
