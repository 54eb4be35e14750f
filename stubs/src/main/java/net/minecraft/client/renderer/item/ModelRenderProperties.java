// Stand-in for Minecraft's ModelRenderProperties: how an item model's layers are lit.
package net.minecraft.client.renderer.item;

import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.world.item.ItemDisplayContext;

public record ModelRenderProperties(boolean usesBlockLight) {
    public static ModelRenderProperties fromResolvedModel(ModelBaker baker, ResolvedModel model, TextureSlots slots) {
        return new ModelRenderProperties(model.getTopGuiLight());
    }

    /**
     * The context is ignored in this stub; Minecraft's version also sets the layer's display
     * transform for it.
     */
    public void applyToLayer(ItemStackRenderState.LayerRenderState layer, ItemDisplayContext context) {
        layer.setUsesBlockLight(usesBlockLight);
    }
}
