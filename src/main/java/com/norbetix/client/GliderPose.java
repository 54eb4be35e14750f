package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.ModNetwork;
import com.norbetix.ModRegistry;
import com.norbetix.WindSailItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

/** Tilts a gliding player flat and draws the wind sail above them. */
public final class GliderPose {

	/**
	 * Blocks above the feet.
	 */
	private static final float PIVOT = 1.0F; // height of the body's tilt pivot

	/** Height and scale of the sail drawn above the player. */
	private static final float SAIL_HEIGHT = 1.75F;
	private static final float SAIL_SCALE = 2.6F;

	/** The sail's item render state, stored in the player's render state while gliding. */
	private static final ContextKey<ItemStackRenderState> SAIL =
		new ContextKey<>(NorbeTix.id("glider_sail"));

	/**
	 * Built on the first glide, so the registry entry is read only once rendering needs it.
	 */
	private static ItemStack sail;

	private GliderPose() {
	}

	private static boolean isGliding(Player player) {
		// The local player is checked on the client; others come from the synced set.
		if (player.isLocalPlayer()) {
			return WindSailItem.clientGlidingNow(player);
		}
		// Other players also need to be off the ground, so a leftover entry in GLIDING does not
		// tilt a player who has landed.
		return !player.onGround() && ModNetwork.GLIDING.contains(player.getId());
	}

	static void extract(Player player, AvatarRenderState state) {
		if (!isGliding(player)) {
			return;
		}
		if (sail == null) {
			sail = new ItemStack(ModRegistry.WIND_SAIL.get());
		}
		ItemStackRenderState item = new ItemStackRenderState();
		Minecraft.getInstance().getItemModelResolver().updateForLiving(item, sail, ItemDisplayContext.FIXED, player);
		// The presence of this data tells pre and post whether to tilt. Only this method sets it.
		state.setRenderData(SAIL, item);
		// Stop the leg swing while gliding.
		state.walkAnimationSpeed = 0.0F;
	}

	/** Tilts the body 90 degrees forward around the pivot, along the body's facing. */
	static void pre(RenderPlayerEvent.Pre<?> event) {
		AvatarRenderState state = event.getRenderState();
		// Pre pushes and post pops under the same SAIL check, so the pose stack stays balanced.
		if (state.getRenderData(SAIL) == null) {
			return;
		}
		double rad = Math.toRadians(state.bodyRot);
		PoseStack pose = event.getPoseStack();
		pose.pushPose();
		pose.translate(0.0F, PIVOT, 0.0F);
		// The axis lies in the horizontal plane and depends on bodyRot: 0 gives (1, 0, 0), 90
		// gives (0, 0, 1).
		pose.mulPose(new Quaternionf()
			.rotateAxis((float) Math.toRadians(90.0), (float) Math.cos(rad), 0.0F, (float) Math.sin(rad)));
		pose.translate(0.0F, -PIVOT, 0.0F);
	}

	/** Undoes the tilt from {@link #pre} and draws the sail flat above the player. */
	static void post(RenderPlayerEvent.Post<?> event) {
		AvatarRenderState state = event.getRenderState();
		ItemStackRenderState item = state.getRenderData(SAIL);
		if (item == null) {
			return;
		}
		PoseStack pose = event.getPoseStack();
		// Pops the tilt before drawing the sail, so the sail is not tipped along with the body.
		pose.popPose();

		pose.pushPose();
		pose.translate(0.0F, SAIL_HEIGHT, 0.0F);
		// Turns the sail to match the body's facing.
		pose.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
		// Lays the item flat so the sail spreads horizontally above the player.
		pose.mulPose(Axis.XP.rotationDegrees(90.0F));
		pose.scale(SAIL_SCALE, SAIL_SCALE, SAIL_SCALE);
		item.submit(pose, event.getSubmitNodeCollector(), state.lightCoords,
			OverlayTexture.NO_OVERLAY, state.outlineColor);
		pose.popPose();
	}

	/** Clears glide state on logout so it does not carry into the next session. */
	static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		// Both the synced set and the local flag are reset; otherwise a player could appear to
		// glide on joining another world.
		ModNetwork.GLIDING.clear();
		WindSailItem.clientGliding = false;
	}
}
