/*
 * Client-only entry point for the forsaken_relics mod that wires renderers, item models, key
 * handling, tooltips and glide rendering onto the mod and game event buses from its constructor.
 * Registration events go on the mod bus and per-frame or per-tick events on the game bus. System
 * properties switch on development modes: norbetix.plain and norbetix.look cancel every sound,
 * hold master volume at zero each tick, and drive their own per-tick helper. A tick listener also
 * shows sparks while the local player holds a shadow glaive.
 */
package com.norbetix.client;

import com.norbetix.ModRegistry;
import com.norbetix.ShadowGlaiveItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client dist means this class is only constructed on the physical client.
 */
@Mod(value = "forsaken_relics", dist = Dist.CLIENT)
public final class NorbeTixClient {

	public NorbeTixClient(IEventBus modBus) {
		modBus.addListener(NorbeTixClient::registerRenderers);
		modBus.addListener(NorbeTixClient::registerItemModels);
		modBus.addListener(RelicModeKey::register);
		modBus.addListener(WornLayers::addLayers);
		modBus.addListener(WornLayers::registerModifiers);
		// Both halves are required: pre pushes a pose that only post pops.
		NeoForge.EVENT_BUS.addListener(GliderPose::pre);
		NeoForge.EVENT_BUS.addListener(GliderPose::post);
		NeoForge.EVENT_BUS.addListener(NorbeTixClient::heldGlaiveSparks);
		NeoForge.EVENT_BUS.addListener(GliderPose::onLogout);
		NeoForge.EVENT_BUS.addListener(RelicTooltip::onTooltip);
		NeoForge.EVENT_BUS.addListener(OriginTooltip::onTooltip);
		NeoForge.EVENT_BUS.addListener(RelicModeKey::tick);
		// Highest priority lets this handler see screen key presses before other listeners.
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RelicModeKey::onScreenKey);
		NeoForge.EVENT_BUS.addListener(SneakUseInput::onInteract);
		SonicGlassesClient.register();
		TrowelPreview.register();
		// DevMouse does nothing unless one of its dev properties is set.
		DevMouse.register();

		if (Boolean.getBoolean("norbetix.plain") || Boolean.getBoolean("norbetix.look")) {
			// Replacing the sound with null stops every sound from playing while either mode is
			// on.
			NeoForge.EVENT_BUS.addListener((PlaySoundEvent sound) -> sound.setSound(null));
		}

		if (Boolean.getBoolean("norbetix.look")) {
			NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post tick) -> {
				mute();
				DevLook.tick(Minecraft.getInstance());
			});
		}

		if (Boolean.getBoolean("norbetix.plain")) {
			NeoForge.EVENT_BUS.addListener(NorbeTixClient::onPlainTick);
		}
	}

	private static void onPlainTick(ClientTickEvent.Post tick) {
		mute();
		DevPlain.tick(Minecraft.getInstance());
	}

	/** Holds the master volume at zero. */
	private static void mute() {
		OptionInstance<Double> master = Minecraft.getInstance().options.getSoundSourceOptionInstance(SoundSource.MASTER);
		// The option is written only when it differs, so steady-state ticks change nothing.
		if (master.get() != 0.0) {
			master.set(0.0);
		}
	}

	private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(ModRegistry.SHADOW_GLAIVE_ENTITY.get(), GlaiveRenderer::new);
		// The saw reuses the glaive renderer.
		event.registerEntityRenderer(ModRegistry.SHADOW_SAW_ENTITY.get(), GlaiveRenderer::new);
		// ThrownItemRenderer takes scale 1.0 and full brightness here; the moonworm shot below
		// uses the same settings.
		event.registerEntityRenderer(ModRegistry.GOLDEN_EYE_ENTITY.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.0F, true));
		event.registerEntityRenderer(ModRegistry.LUGGAGE_ENTITY.get(), LuggageRenderer::new);
		event.registerEntityRenderer(ModRegistry.ROYAL_BLADE_ENTITY.get(), RoyalBladeRenderer::new);
		event.registerEntityRenderer(ModRegistry.PICKARANG_ENTITY.get(), PickarangRenderer::new);
		event.registerEntityRenderer(ModRegistry.MOONWORM_SHOT_ENTITY.get(), ctx -> new ThrownItemRenderer<>(ctx, 1.0F, true));
	}

	private static void registerItemModels(RegisterItemModelsEvent event) {
		event.register(SpinningGlaiveModel.ID, SpinningGlaiveModel.Unbaked.MAP_CODEC);
	}

	/**
	 * Shows sparks while a glaive is held. The main hand wins when both hands hold one; otherwise
	 * the sparks go to the off hand.
	 */
	private static void heldGlaiveSparks(ClientTickEvent.Post tick) {
		Minecraft mc = Minecraft.getInstance();
		// Nothing runs without a player and level, or while the game is paused.
		if (mc.player == null || mc.level == null || mc.isPaused()) {
			return;
		}
		boolean main = mc.player.getMainHandItem().getItem() instanceof ShadowGlaiveItem;
		boolean off = mc.player.getOffhandItem().getItem() instanceof ShadowGlaiveItem;
		if (main || off) {
			// The last argument is true only when the main hand lacks a glaive. A glaive in both
			// hands gives false.
			ShadowGlaiveItem.heldSparks(mc.level, mc.player, !main);
		}
	}
}
