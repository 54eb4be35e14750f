package com.norbetix.client;

import com.norbetix.ModRegistry;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a thrown shadow glaive, and the shadow saw, as the glaive item lying flat and spinning
 * (as SpinningGlaiveModel spins it in the hand). The saw is drawn larger, to its wider box.
 */
public class GlaiveRenderer extends EntityRenderer<Projectile, GlaiveRenderer.State> {

	/** Spin in degrees per tick. */
	private static final float SPIN = 24.0F;

	private final ItemModelResolver items;
	private final ItemStack glaive = new ItemStack(ModRegistry.SHADOW_GLAIVE.get());

	public GlaiveRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.items = ctx.getItemModelResolver();
	}

	public static class State extends EntityRenderState {
		final ItemStackRenderState item = new ItemStackRenderState();
		float size;
		float lift;
	}

	@Override
	public GlaiveRenderer.State createRenderState() {
		return new GlaiveRenderer.State();
	}

	@Override
	public void extractRenderState(Projectile blade, GlaiveRenderer.State state, float partialTick) {
		super.extractRenderState(blade, state, partialTick);
		// The thrown weapon, where the entity knows it (enchantment glint); otherwise a plain glaive.
		ItemStack weapon = blade.getWeaponItem();
		this.items.updateForNonLiving(state.item, weapon != null ? weapon : this.glaive, ItemDisplayContext.FIXED, blade);
		state.size = blade.getBbWidth() * 2.0F;
		state.lift = blade.getBbHeight() * 0.5F;
	}

	@Override
	public void submit(GlaiveRenderer.State state, PoseStack pose, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		pose.pushPose();
		pose.translate(0.0F, state.lift, 0.0F);
		pose.mulPose(Axis.XP.rotationDegrees(90.0F));
		pose.mulPose(Axis.ZP.rotationDegrees(state.ageInTicks * SPIN % 360.0F));
		pose.scale(state.size, state.size, state.size);
		state.item.submit(pose, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		pose.popPose();
		super.submit(state, pose, submitNodeCollector, camera);
	}
}
