// Stand-in for Minecraft's ModelFeatureRenderer: only its crumbling-overlay record, a parameter of model submits.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    public record CrumblingOverlay(int progress) {
    }
}
