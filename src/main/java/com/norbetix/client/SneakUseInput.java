package com.norbetix.client;

import com.norbetix.ModNetwork;
import com.norbetix.SneakUseItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Sneak + right-click interception for {@link SneakUseItem}s. If the held item wants the sneak-use,
 * the interaction is cancelled, the hand swings, and the server is asked to run the sneak-use for
 * that hand; everything else runs as vanilla.
 */
final class SneakUseInput {
	private SneakUseInput() {}

	static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
		if (!event.isUseItem()) return;
		LocalPlayer player = Minecraft.getInstance().player;
		// Only sneaking use presses are intercepted.
		if (player == null || !player.isShiftKeyDown()) return;
		ItemStack stack = player.getItemInHand(event.getHand());
		// Items that do not opt in for this player and stack fall through to vanilla handling.
		if (!(stack.getItem() instanceof SneakUseItem hook) || !hook.wantsSneakUse(player, stack)) return;
		// Cancelling stops the normal use from also running locally.
		event.setCanceled(true);
		event.setSwingHand(true);
		// The hand is sent as a flag, where true means the off hand.
		ClientPacketDistributor.sendToServer(new ModNetwork.SneakUse(event.getHand() == InteractionHand.OFF_HAND));
	}
}
