// Stand-in for Minecraft's ModelLayers: the model layers the mod and the player renderers bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation CHEST = main("chest");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation PLAYER_CAPE = main("player_cape");

    private ModelLayers() {
    }

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(name), "main");
    }
}
