package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

import org.jetbrains.annotations.Nullable;

/**
 * Lunch Basket: a worn pouch ({@link RelicPouch}) that stores harmless food and
 * feeds its wearer when hungry.
 *
 * <p>Provisions picks a stored food by mode ({@code thrifty}, {@code sated},
 * {@code emergency}) and eats it, waiting {@code pace} seconds between bites;
 * ranks add saturation (Savour), healing (Hearty) and absorption (Feast).
 * Stockpile gathers harmless food into the basket.
 */
public class LunchBasketItem extends ForsakenRelicItem implements Wearable {

	public static final String PROVISIONS = "provisions";
	public static final String STOCKPILE = "stockpile";
	/**
	 * Food level (out of 20) at or below which choose() treats the player as starving.
	 */
	private static final int EMERGENCY_FOOD = 6;

	/** How to choose what to eat. Read from the ability mode id. */
	enum Mode {
		/** Eat only foods that fit the current hunger, unless urgent. */
		THRIFTY,
		/** Eat the food with the least nutrition. */
		SATED,
		/** Eat only when starving (low food or hurt). */
		EMERGENCY;

		/**
		 * A null or unknown mode id falls back to THRIFTY. Locale.ROOT keeps upper-casing
		 * independent of the default locale, so ids still match the constant names.
		 */
		static Mode of(@Nullable String id) {
			if (id == null) return THRIFTY;
			try {
				return Mode.valueOf(id.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				return THRIFTY;
			}
		}
	}

	public LunchBasketItem() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	}

	@Override
	protected RelicSpec buildSpec() {
		return RelicSpec.builder()
				.abilities(RelicSpec.AbilitiesSpec.builder()
						.ability(RelicSpec.AbilitySpec.builder(PROVISIONS)
								.modes("thrifty", "sated", "emergency")
								.rankModifier(1, "savour")  // keep half the saturation you eat
								.rankModifier(3, "hearty")  // each bite heals a little
								.rankModifier(5, "feast")   // absorption after each bite
								.stat(RelicSpec.StatSpec
										.builder("capacity").initialValue(2.0, 3.0)
										.targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 9.0).formatValue(LunchBasketItem::whole)
										.build())
								.stat(RelicSpec.StatSpec.builder("pace")
										.initialValue(6.0, 5.0).thresholdValue(0.5, Double.MAX_VALUE)
										.targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.5)
										.formatValue(LunchBasketItem::oneDecimal).build())
								.experienceSources(RelicSpec.ExperienceSpec.builder()
										.source("meal").build())
								.statistic(RelicSpec.StatisticSpec.builder()
										.metric(RelicSpec.MetricSpec.builder("meals").formatValue(LunchBasketItem::metric).build())
										.build())
								.research(RelicSpec.ResearchSpec.builder()
										.star(0, 11, 4).star(1, 4, 12).star(2, 18, 12).star(3, 8, 22).star(4, 14, 22)
										.link(0, 1).link(0, 2).link(1, 3).link(2, 4).link(3, 4)
										.build())
								.build())

						// Stockpile pulls harmless food into the basket.
						.ability(RelicSpec.AbilitySpec.builder(STOCKPILE)
								.requiredLevel(5)
								.experienceSources(RelicSpec.ExperienceSpec.builder().source("stock").build())
								.statistic(RelicSpec.StatisticSpec.builder()
										.metric(RelicSpec.MetricSpec.builder("food_stored").formatValue(LunchBasketItem::metric).build())
										.build())
								.research(RelicSpec.ResearchSpec.builder()
										.star(0, 6, 8).star(1, 16, 8)
										.star(2, 11, 22)
										.link(0, 1).link(1, 2).link(2, 0)
										.build())
								.build())
						.build())
				.leveling(RelicSpec.LevelingSpec.builder()
						.initialCost(100.0)
						.step(150.0)
						.build())
				.loot(RelicSpec.LootSpec.builder()
						.entry(LootPlace.VILLAGE, LootPlace.PLAINS, LootPlace.FOREST, LootPlace.SAVANNA)
						.build())
				.build();
	}

	/**
	 * Rounds to one decimal place, e.g. 5.27 → 52.7 → 53 → 5.3.
	 */
	private static Double oneDecimal(Double value) {
		return Math.round(value * 10) / 10.0;
	}

	private static Integer whole(Double value) {
		return (int) Math.round(value);
	}

	/** Counts are shown as whole numbers. */
	private static String metric(Double value) {
		return Long.toString(Math.round(value));
	}

	/** The stack's food component, or null if it isn't food. */
	@Nullable
	private static FoodProperties food(ItemStack stack, @Nullable LivingEntity eater) {
		return stack.get(DataComponents.FOOD);
	}

	/** A food is storable/feedable if it's actual food and not obviously harmful. */
	public static boolean harmless(ItemStack stack) {
		FoodProperties food = food(stack, null);
		// Chorus fruit is rejected by item because its teleport is not a status effect, so the
		// check below would not catch it.
		if (food == null || food.nutrition() <= 0 || stack.is(Items.CHORUS_FRUIT)) return false;
		// Reject foods whose consume effects apply a harmful status effect.
		Consumable consumable = stack.get(DataComponents.CONSUMABLE);
		// With no consumable component there are no consume effects to inspect, so the food is
		// accepted.
		if (consumable == null) return true;
		// One harmful status effect anywhere rejects the whole food, whatever chance that effect
		// has of applying.
		return consumable.onConsumeEffects().stream()
				.noneMatch(effect -> effect instanceof ApplyStatusEffectsConsumeEffect apply
						&& apply.effects().stream()
						.anyMatch(instance -> instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL));
	}

	// --- pouch ----------------------------------------------------------

	private int capacity(LivingEntity wearer, ItemStack basket) {
		// Never below 1, even if the stat rounds to 0. A stat of 2.5 rounds to 3.
		return Math.max(1, (int) Math.round(this.ability(wearer, basket, PROVISIONS).stat("capacity")));
	}

	@Override
	public boolean overrideOtherStackedOnMe(ItemStack basket, ItemStack other, Slot slot,
			ClickAction action, Player player, SlotAccess access) {
		return RelicPouch.clickedWith(basket, other, action, access, this.capacity(player, basket), LunchBasketItem::harmless, 0);
	}

	@Override
	public boolean overrideStackedOnOther(ItemStack basket, Slot slot, ClickAction action, Player player) {
		return RelicPouch.clickedOnSlot(basket, slot, action, player, this.capacity(player, basket), LunchBasketItem::harmless, 0);
	}

	@Override
	public void appendHoverText(ItemStack basket, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
		List<ItemStack> stored = RelicPouch.contents(basket);
		for (ItemStack item : stored) {
			tooltip.accept(Component.literal("  ")
					.append(item.getHoverName().copy().withStyle(ChatFormatting.GRAY))
					.append(Component.literal(" ×" + item.getCount()).withStyle(ChatFormatting.DARK_GRAY)));
		}
		if (stored.isEmpty()) {
			tooltip.accept(Component.translatable("tooltip.forsaken_relics.basket_empty").withStyle(ChatFormatting.DARK_GRAY));
		}
	}

	// --- active behaviour -----------------------------------------------

	@Override
	public void wornTick(LivingEntity wearer, ItemStack basket) {
		// Every half second: stockpile once a second, then take a bite if the
		// bite cooldown has run out and a suitable food is stored.
		if (!(wearer instanceof ServerPlayer player) || player.tickCount % 10 != 0 || player.isCreative() || player.isSpectator()) return;
		Ability provisions = this.ability(player, basket, PROVISIONS);
		if (!provisions.usable()) return;

		// The tick check above already limits this to every 10 ticks, so this runs on every other
		// pass, once a second. It comes before the bite cooldown check, so gathering continues
		// between bites. It also comes after the provisions check, so it stops whenever provisions
		// is unusable.
		if (player.tickCount % 20 == 0) this.stockpile(player, basket);

		if (SneakUseItem.Cooldowns.remaining(player, "lunch_bite") > 0L) return;

		List<ItemStack> stored = RelicPouch.contents(basket);
		// This list is changed in place by eat() and then written back to the basket.
		int index = choose(player, stored, Mode.of(provisions.mode()));
		if (index < 0) return;

		eat(player, basket, stored, index, provisions);
		// Converts pace in seconds to ticks, e.g. 5.0 s × 20 = 100 ticks. The 0.5 s threshold
		// gives 10 ticks, matching how often this method acts.
		long bite = Math.round(provisions.stat("pace") * 20.0);
		SneakUseItem.Cooldowns.start(player, "lunch_bite", bite);
	}

	/** Pick the slot to eat from, per the chosen mode. Returns -1 for none. */
	private static int choose(Player player, List<ItemStack> stored, Mode mode) {
		FoodData foodData = player.getFoodData();
		// Missing food points. A full bar gives 0, and then nothing is eaten.
		int hunger = 20 - foodData.getFoodLevel();
		if (hunger <= 0) return -1;
		// Starving means food ≤ 6 or health under 30% of max, e.g. below 6 of 20.
		boolean starving = foodData.getFoodLevel() <= EMERGENCY_FOOD || player.getHealth() < player.getMaxHealth() * 0.3F;
		if (mode == Mode.EMERGENCY && !starving) return -1;

		int best = -1;
		int bestScore = 0;
		for (int i = 0; i < stored.size(); i++) {
			ItemStack candidate = stored.get(i);
			FoodProperties props = food(candidate, player);
			// Skips non-food and any item on the player's own item cooldown.
			if (props == null || player.getCooldowns().isOnCooldown(candidate)) continue;
			int nutrition = props.nutrition();
			// With hunger 3, an 8-point food is skipped unless the player is starving.
			if (mode == Mode.THRIFTY && nutrition > hunger && !starving) continue;

			int score;
			boolean better;
			if (mode == Mode.SATED) {
				// Least waste: prefer the smallest food.
				score = nutrition;
				// The first candidate is always taken. After that only strictly smaller foods
				// replace it, so ties keep the earliest slot.
				better = best < 0 || (score < bestScore);
			} else {
				// Most nutrition wins.
				score = nutrition;
				// bestScore starts at 0, so only positive nutrition can win. Ties keep the
				// earliest slot.
				better = score > bestScore;
			}
			if (better) {
				best = i;
				bestScore = score;
			}
		}
		return best;
	}

	private static void eat(ServerPlayer player, ItemStack basket, List<ItemStack> stored, int index, Ability provisions) {
		// A single-item copy is eaten, while the stored stack is shrunk on its own.
		ItemStack feed = stored.get(index).copyWithCount(1);
		FoodProperties props = food(feed, player);
		if (props == null) return;

		stored.get(index).shrink(1);
		// finishUsingItem applies the food's effects/nutrition and returns the
		// leftover (e.g. a bowl).
		ItemStack leftover = feed.finishUsingItem(player.level(), player);
		// A leftover of the same item goes back into the basket. It fills the emptied slot, merges
		// with a matching stack, or is appended.
		if (!leftover.isEmpty() && ItemStack.isSameItem(leftover, feed)) {
			// A leftover of the same food goes back into the basket.
			ItemStack remaining = stored.get(index);
			if (remaining.isEmpty()) {
				stored.set(index, leftover);
			} else if (ItemStack.isSameItemSameComponents(remaining, leftover)) {
				remaining.grow(leftover.getCount());
			} else {
				stored.add(leftover);
			}
			// Cleared so the leftover is not also handed to the player below.
			leftover = ItemStack.EMPTY;
		}
		// The basket contents are saved before any leftover is given to the inventory or dropped.
		RelicPouch.store(basket, stored);
		// Any other leftover is handed to the player, or dropped if there's no room.
		if (!leftover.isEmpty() && !player.getInventory().add(leftover)) {
			player.drop(leftover, false);
		}

		if (provisions.rank("savour")) {
			// Add half the food's saturation again, capped at the food level.
			FoodData data = player.getFoodData();
			// Saturation can't exceed the food level. With food 14, saturation 10 and a food
			// saturation of 9.6, the result is 10 + 4.8 = 14.8, capped to 14.
			data.setSaturation(Math.min(data.getFoodLevel(), data.getSaturationLevel() + props.saturation() * 0.5F));
		}
		// 2.0 health is one heart.
		if (provisions.rank("hearty")) player.heal(2.0F);
		if (provisions.rank("feast")) {
			// 200 ticks = 10 s of Absorption I.
			player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 0));
		}
		provisions.experience("meal", 0.5);
		provisions.metric("meals", 1.0);
	}

	// --- stockpile: pulls food into the basket ---------------------------

	private void stockpile(ServerPlayer player, ItemStack basket) {
		Ability stockpile = this.ability(player, basket, STOCKPILE);
		if (!stockpile.usable()) return;
		int stockedItems = RelicPouch.gather(player, basket, this.capacity(player, basket), LunchBasketItem::harmless);
		if (stockedItems > 0) {
			// 0.05 experience per item, reaching the 1.0 cap at 20 items.
			stockpile.experience("stock", Math.min(1.0, stockedItems * 0.05));
			stockpile.metric("food_stored", stockedItems);
		}
	}

	// --- item durability bar: pouch fill% ------------------------------

	@Override
	public boolean isBarVisible(ItemStack basket) {
		// Hidden for a basket without a container component and for an empty one.
		return basket.has(DataComponents.CONTAINER) && !RelicPouch.contents(basket).isEmpty();
	}

	@Override
	public int getBarWidth(ItemStack basket) {
		int stored = RelicPouch.contents(basket).stream().mapToInt(ItemStack::getCount).sum();
		// Measured against the highest initial capacity, in full stacks of 64.
		int capacity = Math.max(1, (int) Math.round(this.spec().ability(PROVISIONS).stat("capacity").initialMax()) * 64);
		// 96 of 192 stored gives 6.5, which rounds to 7 of 13 pixels. The cap holds the bar at
		// full width once the stored count exceeds this measure.
		return Math.min(13, Math.round(13.0F * stored / capacity));
	}

	@Override
	public int getBarColor(ItemStack basket) {
		return 0xE0A050;
	}
}
