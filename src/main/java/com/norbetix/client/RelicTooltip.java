package com.norbetix.client;

import com.norbetix.RelicModes;
import com.norbetix.Worn;
import com.norbetix.relic.AbilityModes;
import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.RankToggles;
import com.norbetix.relic.RelicProgress;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** The relic tooltip: level and unspent points, abilities, and their stats at the current level.
 *
 *  Without SHIFT it shows the level line, one headline per ability and a "hold SHIFT" prompt. Holding
 *  SHIFT adds the relic's blurb, each ability's description filled with its current stats, every rank
 *  modifier reached so far, and the key hints. Switched-off rank modifiers stay listed but grey out.
 */
final class RelicTooltip {
	private static final int WRAP = 44;

	private RelicTooltip() {}

	static void onTooltip(ItemTooltipEvent event) {
		event.getToolTip().addAll(lines(event.getItemStack(), Minecraft.getInstance().hasShiftDown()));
	}

	/** The additional tooltip lines for the stack. */
	static List<Component> lines(ItemStack stack, boolean details) {
		List<Component> tip = new ArrayList<>();
		// Non-relic stacks yield an empty list, so onTooltip leaves their tooltip untouched.
		if (!(stack.getItem() instanceof ForsakenRelic relic)) return tip;
		String base = "relics.description." + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
		RelicProgress progress = Leveling.progress(stack);
		int points = Leveling.points(relic.spec(), progress);

		// The level line always shows, with unspent points appended when there are any.
		MutableComponent level = Component.translatable("tooltip.forsaken_relics.level",
				progress.level(), Leveling.MAX_LEVEL).withStyle(ChatFormatting.LIGHT_PURPLE);
		if (points > 0) level.append(Component.translatable("tooltip.forsaken_relics.points", points)
				.withStyle(ChatFormatting.GREEN));
		tip.add(level);

		if (details && I18n.exists(base + ".description")) {
			for (String line : wrap(I18n.get(base + ".description")))
				tip.add(Component.literal(line).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
		}

		for (RelicSpec.AbilitySpec ability : relic.spec().abilities()) {
			String key = base + ".ability." + ability.id();
			String mode = AbilityModes.mode(stack, ability);
			MutableComponent head = Component.literal("◆ ").withStyle(ChatFormatting.DARK_PURPLE)
					.append(Component.translatable(key).withStyle(ChatFormatting.GOLD));
			// The selected mode is named only when the ability has more than one mode to pick
			// from.
			if (ability.modes().size() > 1 && mode != null)
				head.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
						.append(Component.translatable(key + ".mode." + mode).withStyle(ChatFormatting.YELLOW));
			boolean unlocked = Leveling.unlocked(ability, progress.level());
			if (!unlocked)
				head.append(Component.translatable("tooltip.forsaken_relics.locked", ability.requiredLevel())
						.withStyle(ChatFormatting.DARK_GRAY));
			tip.add(head);
			// Without SHIFT each ability contributes only its headline.
			if (!details) continue;
			// Stat values are passed positionally in the iteration order of stats(), so
			// translation placeholders depend on that order. The same array also fills the rank
			// modifier texts.
			Object[] values = ability.stats().values().stream()
					.map(stat -> String.valueOf(stat.format().apply(
							Leveling.value(stat, progress.upgrades(ability.id(), stat.id()))))).toArray();
			// A mode-specific description wins when its translation exists; otherwise the generic
			// ability description is used.
			String described = mode != null && I18n.exists(key + "." + mode + ".description")
					? key + "." + mode + ".description" : key + ".description";
			for (String line : wrap(I18n.get(described, values)))
				tip.add(Component.literal("  " + line).withStyle(ChatFormatting.GRAY));
			// Each rank modifier reached at the current rank gets its own wrapped block.
			for (RelicSpec.RankModifier modifier : ability.rankModifiers()) {
				// A modifier is shown only once the current rank reaches the modifier's rank.
				if (modifier.rank() > Leveling.rank(progress.level())) continue;
				boolean off = RankToggles.isOff(stack, ability.id(), modifier.id());
				String modifierKey = key + ".rank_modifier." + modifier.id();
				// Modifiers without a translation are skipped rather than shown as raw keys.
				if (!I18n.exists(modifierKey)) continue;
				List<String> lines = wrap(I18n.get(modifierKey, values));
				// The first wrapped line carries the "+" marker and later lines are indented to
				// match. The switched-off suffix goes only on the last line.
				for (int i = 0; i < lines.size(); i++)
					tip.add(Component.literal((i == 0 ? "  + " : "    ") + lines.get(i)
									+ (off && i == lines.size() - 1 ? I18n.get("screen.forsaken_relics.rank_off") : ""))
							.withStyle(off ? ChatFormatting.DARK_GRAY : ChatFormatting.DARK_AQUA));
			}
		}

		// Without SHIFT only the prompt follows; with it, the key hints.
		if (!details) {
			tip.add(Component.translatable("tooltip.forsaken_relics.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
			return tip;
		}
		tip.add(Component.translatable("tooltip.forsaken_relics.screen_key",
				RelicModeKey.SCREEN_KEY.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.YELLOW))
				.withStyle(ChatFormatting.DARK_GRAY));
		// Relics with switchable modes also name the mode key.
		if (RelicModes.modal(relic) != null)
			tip.add(Component.translatable("tooltip.forsaken_relics.mode_key",
					RelicModeKey.KEY.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.YELLOW))
					.withStyle(ChatFormatting.DARK_GRAY));
		// Wearables state where they must be worn, which depends on whether Curios is loaded.
		if (stack.getItem() instanceof Wearable)
			tip.add(Component.translatable(Worn.curiosLoaded() ? "tooltip.forsaken_relics.worn_curios"
					: "tooltip.forsaken_relics.worn_inventory").withStyle(ChatFormatting.DARK_GRAY));
		return tip;
	}

	/** Word-wraps the text into lines of at most WRAP characters (longer single words stay whole). */
	private static List<String> wrap(String text) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		// Empty text produces no lines, because the single empty word never makes the line
		// non-empty.
		for (String word : text.split(" ")) {
			// A break happens when the word plus its joining space would pass WRAP. For example, a
			// 40-character line plus a 4-character word needs 45 > 44, so it breaks. A first word
			// longer than WRAP stays whole.
			if (line.length() > 0 && line.length() + 1 + word.length() > WRAP) {
				lines.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) line.append(' ');
			line.append(word);
		}
		if (line.length() > 0) lines.add(line.toString());
		return lines;
	}
}
