// Stand-in for Minecraft's RenderLayerParent: a renderer whose model its layers draw on.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public interface RenderLayerParent<S extends EntityRenderState, M extends Model<? super S>> {
    M getModel();
}
