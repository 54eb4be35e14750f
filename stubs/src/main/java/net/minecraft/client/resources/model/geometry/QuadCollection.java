// Stand-in for Minecraft's QuadCollection: the baked faces of a model.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

public record QuadCollection(List<BakedQuad> getAll) {
}
