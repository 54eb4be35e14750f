// Stand-in for Minecraft's SubmitNodeCollector: where renderers hand in models to draw; here nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import org.jspecify.annotations.Nullable;

/**
 * Both submitModel overloads have empty default bodies in this stub, so every submitted model is
 * dropped, unlike Minecraft, where the collector queues submissions to draw.
 */
public interface SubmitNodeCollector {
    default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType, int light,
            int overlay, int outlineColor, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
    }

    default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, int light, int overlay, int tint,
            SpriteId sprite, SpriteGetter sprites, int outlineColor,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
    }
}
