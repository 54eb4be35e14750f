/*
 * Renders the luggage entity with the vanilla chest model and its own chest texture.
 * extractRenderState copies per-frame values from the entity into State: walk phase, capped walk
 * speed, interpolated body yaw and lid openness. submit turns these into a hop, a forward-and-back
 * rock and a lid angle before handing the model to the collector.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.LuggageEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.chest.ChestModel;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.util.Mth;

/** Draws the luggage as a chest that hops and rocks while walking, with its lid opening while lidTicks runs. */
public class LuggageRenderer extends EntityRenderer<LuggageEntity, LuggageRenderer.State> {

	private static final SpriteId TEXTURE = new SpriteId(Sheets.CHEST_SHEET, NorbeTix.id("entity/chest/luggage"));

	private final ChestModel model;
	private final SpriteGetter sprites;

	public LuggageRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.model = new ChestModel(ctx.bakeLayer(ModelLayers.CHEST));
		this.sprites = ctx.getSprites();
		this.shadowRadius = 0.45F;
	}

	public static class State extends EntityRenderState {
		float walk;
		float speed;
		float body;
		float open;
	}

	@Override
	public LuggageRenderer.State createRenderState() {
		return new LuggageRenderer.State();
	}

	@Override
	public void extractRenderState(LuggageEntity luggage, LuggageRenderer.State state, float partialTick) {
		super.extractRenderState(luggage, state, partialTick);
		state.walk = luggage.walkAnimation.position(partialTick);
		// Capping speed at 1 keeps the hop and rock from exceeding their full amplitude on fast
		// movement.
		state.speed = Math.min(1F, luggage.walkAnimation.speed(partialTick));
		state.body = Mth.rotLerp(partialTick, luggage.yBodyRotO, luggage.yBodyRot);
		// The lid ramps over the last 4 ticks of lidTicks. For example, lidTicks 2 at partialTick
		// 0.5 gives 1.5 / 4 = 0.375, and any lidTicks of 5 or more clamps to 1.
		state.open = luggage.lidTicks > 0 ? Math.min(1F, (luggage.lidTicks - partialTick) / 4F) : 0F;
	}

	@Override
	public void submit(LuggageRenderer.State state, PoseStack pose, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		pose.pushPose();
		// The absolute sine keeps the hop upward only, peaking at 0.22 blocks at full speed and
		// vanishing when still.
		float bob = Math.abs(Mth.sin(state.walk * 0.6F)) * 0.22F * state.speed;
		pose.translate(0.0F, bob, 0.0F);
		pose.mulPose(Axis.YP.rotationDegrees(-state.body));
		// The rock shares the hop's phase and swings up to 6 degrees either way.
		pose.mulPose(Axis.XP.rotationDegrees(Mth.sin(state.walk * 0.6F) * 6.0F * state.speed));
		pose.scale(0.85F, 0.85F, 0.85F);
		// The chest model spans 0 to 1, so this shift, applied after scaling, centres it on the
		// entity origin.
		pose.translate(-0.5, 0.0, -0.5);
		submitNodeCollector.submitModel(this.model, state.open * 0.70F, pose, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, TEXTURE, this.sprites, state.outlineColor, null);
		pose.popPose();
		// The base call runs after the pop, so whatever it draws is unaffected by the hop, rock
		// and scale.
		super.submit(state, pose, submitNodeCollector, camera);
	}
}
