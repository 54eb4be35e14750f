// Stand-in for Minecraft's CuboidItemModelWrapper: only the extents of a model's quads.
package net.minecraft.client.renderer.item;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import org.joml.Vector3fc;

public final class CuboidItemModelWrapper {
    private CuboidItemModelWrapper() {
    }

    /** Every distinct corner of the quads. */
    public static Vector3fc[] computeExtents(List<BakedQuad> quads) {
        Set<Vector3fc> corners = new LinkedHashSet<>();
        for (BakedQuad quad : quads) {
            corners.addAll(List.of(quad.position0(), quad.position1(), quad.position2(), quad.position3()));
        }
        return corners.toArray(Vector3fc[]::new);
    }
}
