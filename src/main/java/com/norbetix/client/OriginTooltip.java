/*
 * Runs on every item tooltip event and appends one dark gray italic line with the origin name in
 * gold. Items outside the forsaken_relics namespace, or with no entry in the map, get no line.
 */
package com.norbetix.client;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a tooltip line naming the mod each item was adapted from. The item is looked up by its
 * registry path; an origin starting with "#" is a translation key suffix instead of a literal name.
 */
public final class OriginTooltip {

	/**
	 * Map.ofEntries rejects duplicate keys when the class loads, and looking up an unlisted path
	 * returns null.
	 */
	private static final Map<String, String> ORIGINS = Map.ofEntries(
		Map.entry("shadow_glaive", "#relics_removed"),
		Map.entry("repair_talisman", "ProjectE"),
		Map.entry("zephyr_blade", "Thaumcraft"),
		Map.entry("harvest_band", "ProjectE"),
		Map.entry("tide_ember_amulet", "ProjectE"),
		Map.entry("wind_sail", "OpenBlocks"),
		Map.entry("soul_body_stone", "ProjectE"),
		Map.entry("linking_book", "Mystcraft"),
		Map.entry("golden_eye", "OpenBlocks"),
		Map.entry("luggage", "OpenBlocks"),
		Map.entry("crimson_blade", "Thaumcraft"),
		Map.entry("divining_rod", "ProjectE"),
		Map.entry("kings_key", "Botania"),
		Map.entry("thundercaller", "Botania"),
		Map.entry("holy_cloak", "Botania"),
		Map.entry("moonworm_queen", "Twilight Forest"),
		Map.entry("pickarang", "Quark"),
		Map.entry("trowel", "Quark"),
		Map.entry("skillet", "Farmer's Delight"),
		Map.entry("quiver", "Supplementaries"),
		Map.entry("lunch_basket", "Supplementaries"),
		Map.entry("shoulder_dragon", "Ice and Fire"),
		Map.entry("silk_bracelet", "Tinkers' Construct"),
		Map.entry("miners_ring", "Enigmatic Legacy"),
		Map.entry("witch_hat", "Witchery"),
		Map.entry("sonic_glasses", "OpenBlocks"),
		Map.entry("wind_staff", "Hexxit"),
		Map.entry("biome_staff", "Biome Staff"));

	private OriginTooltip() {
	}

	static void onTooltip(ItemTooltipEvent event) {
		Identifier id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
		// Checking the namespace first keeps items from other mods that share a path from getting
		// a line.
		if (!"forsaken_relics".equals(id.getNamespace())) {
			return;
		}
		String origin = ORIGINS.get(id.getPath());
		if (origin == null) {
			return;
		}
		// For example, "#relics_removed" resolves to the key
		// "tooltip.forsaken_relics.origin.relics_removed", while plain names are shown as written.
		Component name = origin.startsWith("#")
			? Component.translatable("tooltip.forsaken_relics.origin." + origin.substring(1))
			: Component.literal(origin);
		// The gold origin name is the argument to the "tooltip.forsaken_relics.origin" template,
		// and the whole line takes the gray italic style.
		event.getToolTip().add(Component
			.translatable("tooltip.forsaken_relics.origin", name.copy().withStyle(ChatFormatting.GOLD))
			.withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
	}
}
