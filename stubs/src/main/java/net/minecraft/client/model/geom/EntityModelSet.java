// Stand-in for Minecraft's EntityModelSet: bakes model layers; no geometry is loaded, so a layer bakes to a
// tree of empty parts.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    /**
     * Any layer bakes here, even one never registered; Minecraft throws for an unknown layer.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        return new ModelPart();
    }
}
