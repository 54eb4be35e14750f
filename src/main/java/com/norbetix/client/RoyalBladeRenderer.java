package com.norbetix.client;

import com.norbetix.RoyalBladeEntity;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a royal blade as a sword pointing along its flight: one of four blades by its variant, a
 * golden one for a decree. While it waits to launch it grows in out of its portal.
 */
public class RoyalBladeRenderer extends EntityRenderer<RoyalBladeEntity, RoyalBladeRenderer.State> {

	/** Ticks a waiting blade takes to grow to full size. */
	private static final float GROW = 6.0F;

	private final ItemModelResolver items;
	private final ItemStack[] blades = {new ItemStack(Items.IRON_SWORD), new ItemStack(Items.DIAMOND_SWORD),
			new ItemStack(Items.NETHERITE_SWORD), new ItemStack(Items.COPPER_SWORD)};
	private final ItemStack golden = new ItemStack(Items.GOLDEN_SWORD);

	public RoyalBladeRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.items = ctx.getItemModelResolver();
	}

	public static class State extends EntityRenderState {
		final ItemStackRenderState item = new ItemStackRenderState();
		float yaw;
		float pitch;
		float scale;
	}

	@Override
	public RoyalBladeRenderer.State createRenderState() {
		return new RoyalBladeRenderer.State();
	}

	@Override
	public void extractRenderState(RoyalBladeEntity blade, RoyalBladeRenderer.State state, float partialTick) {
		super.extractRenderState(blade, state, partialTick);
		ItemStack sword = blade.golden() ? this.golden : this.blades[Math.floorMod(blade.variant(), this.blades.length)];
		this.items.updateForNonLiving(state.item, sword, ItemDisplayContext.NONE, blade);
		Vec3 dir = blade.pointing();
		state.yaw = (float) Math.toDegrees(Math.atan2(dir.x, dir.z));
		state.pitch = (float) Math.toDegrees(Math.atan2(dir.y, dir.horizontalDistance()));
		state.scale = blade.launched() ? 1.0F : Math.min(1.0F, state.ageInTicks / GROW);
	}

	@Override
	public void submit(RoyalBladeRenderer.State state, PoseStack pose, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		pose.pushPose();
		pose.translate(0.0F, 0.2F, 0.0F);
		// Yaw and pitch as RoyalBladeEntity.pointing() reads them, so local +Z runs along the flight.
		pose.mulPose(Axis.YP.rotationDegrees(state.yaw));
		pose.mulPose(Axis.XP.rotationDegrees(-state.pitch));
		// The sword is drawn with its tip to the upper right: turn the tip onto +Z.
		pose.mulPose(Axis.YP.rotationDegrees(-90.0F));
		pose.mulPose(Axis.ZP.rotationDegrees(-45.0F));
		pose.scale(state.scale, state.scale, state.scale);
		state.item.submit(pose, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		pose.popPose();
		super.submit(state, pose, submitNodeCollector, camera);
	}
}
