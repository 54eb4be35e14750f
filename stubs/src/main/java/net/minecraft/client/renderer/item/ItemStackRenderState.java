// Stand-in for Minecraft's ItemStackRenderState: the layers an item model put out for one frame; submitting
// draws nothing.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private final List<LayerRenderState> layers = new ArrayList<>();
    private final List<Object> modelIdentity = new ArrayList<>();
    private boolean animated;

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        layers.clear();
        modelIdentity.clear();
        animated = false;
    }

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    public void setAnimated() {
        animated = true;
    }

    public boolean isAnimated() {
        return animated;
    }

    public LayerRenderState newLayer() {
        // A new layer object on every call in this stub, unlike Minecraft, which reuses its pooled
        // layers from frame to frame.
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    /**
     * Empty body in this stub: nothing reaches the collector, unlike Minecraft, where each layer
     * submits its quads with its transform, foil and lighting.
     */
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
    }

    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }

    public class LayerRenderState {
        private final List<BakedQuad> quads = new ArrayList<>();
        private final Matrix4f localTransform = new Matrix4f();
        private FoilType foilType = FoilType.NONE;
        private Supplier<Vector3fc[]> extents = () -> new Vector3fc[0];
        private boolean usesBlockLight;

        public List<BakedQuad> prepareQuadList() {
            quads.clear();
            return quads;
        }

        public void setFoilType(FoilType foilType) {
            this.foilType = foilType;
        }

        public void setExtents(Supplier<Vector3fc[]> extents) {
            this.extents = extents;
        }

        public void setLocalTransform(Matrix4fc transform) {
            localTransform.set(transform);
        }

        public void setUsesBlockLight(boolean usesBlockLight) {
            this.usesBlockLight = usesBlockLight;
        }
    }
}
