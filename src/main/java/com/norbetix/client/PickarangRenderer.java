/*
 * Renders a thrown PickarangEntity in two steps. extractRenderState copies an item model and a
 * heading into a State each frame, and submit then draws that model. The model always comes from
 * one plain pickarang stack, and the heading comes from yawTowardsFlight(). Submit lifts the
 * model, turns it to that heading, lays it flat and spins it by the entity's age, all inside one
 * pushPose/popPose pair.
 */
package com.norbetix.client;

import com.norbetix.ModRegistry;
import com.norbetix.PickarangEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the thrown pickarang as its item lying flat, turned to its heading and spinning. */
public class PickarangRenderer extends EntityRenderer<PickarangEntity, PickarangRenderer.State> {

	private final ItemModelResolver items;
	/**
	 * One stack is made per renderer and reused for every pickarang drawn, so each thrown
	 * pickarang shows this plain item's model.
	 */
	private final ItemStack pickarang = new ItemStack(ModRegistry.PICKARANG.get());

	public PickarangRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.items = ctx.getItemModelResolver();
	}

	public static class State extends EntityRenderState {
		final ItemStackRenderState item = new ItemStackRenderState();
		float yaw;
	}

	@Override
	public PickarangRenderer.State createRenderState() {
		return new PickarangRenderer.State();
	}

	@Override
	public void extractRenderState(PickarangEntity entity, PickarangRenderer.State state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		this.items.updateForNonLiving(state.item, pickarang, ItemDisplayContext.FIXED, entity);
		state.yaw = entity.yawTowardsFlight();
	}

	@Override
	public void submit(PickarangRenderer.State state, PoseStack pose, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		pose.pushPose();
		pose.translate(0.0F, 0.25F, 0.0F);
		pose.mulPose(Axis.YP.rotationDegrees(-state.yaw));
		pose.mulPose(Axis.XP.rotationDegrees(90.0F));
		// The age is in ticks, so the spin is 45 degrees per tick, a full turn every 8 ticks.
		// Unlike GlaiveRenderer, the angle is not wrapped at 360 and just keeps growing.
		pose.mulPose(Axis.ZP.rotationDegrees(state.ageInTicks * 45F));
		state.item.submit(pose, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		pose.popPose();
		// This runs after popPose, so the base renderer's own drawing (name tag and the like)
		// happens in the entity's unturned, unlifted frame.
		super.submit(state, pose, submitNodeCollector, camera);
	}
}
