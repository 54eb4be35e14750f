package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Miner's Ring: a worn relic for mining.
 *
 * <p>Delving speeds up block breaking below sea level, more the deeper you are;
 * ranks add night vision underground (Dark Sight), 1.5× experience from ores
 * (Ore Wisdom) and Resistance below y=0 (Stone Skin).
 *
 * <p>Vein Tracker, toggled on or off, outlines the connected blocks of a broken
 * ore, up to its {@code reach}.
 */
public class MinersRingItem extends ForsakenRelicItem implements Wearable {

	public static final String DELVING = "delving";
	public static final String VEIN_TRACKER = "vein_tracker";

	/**
	 * Used both as the reference height and as the divisor in depth().
	 */
	private static final int SEA_LEVEL = 63;

	/** Vein-trace marker: its colour, and how long it lingers (5 s at 20 tps). */
	private static final int VEIN_COLOUR = 0xF0C060;
	private static final long VEIN_TICKS = 100L;

	public MinersRingItem() {
		super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	}

	@Override
	protected RelicSpec buildSpec() {
		return RelicSpec.builder()
				.abilities(RelicSpec.AbilitiesSpec.builder()
						.ability(RelicSpec.AbilitySpec.builder(DELVING)
								.rankModifier(1, "dark_sight")
								.rankModifier(3, "ore_wisdom")
								.rankModifier(5, "stone_skin")
								// Best at the bottom: the boost is scaled by
								// depth, ramping from 0 at sea level.
								.stat(RelicSpec.StatSpec.builder("speed")
										.initialValue(0.15, 0.2).targetValue(RelicSpec.Scaling.ADDITIVE, 0.8).formatValue(MinersRingItem::percent)
										.build())
								.experienceSources(RelicSpec.ExperienceSpec.builder().source("delve").build())
								.statistic(RelicSpec.StatisticSpec.builder()
										.metric(RelicSpec.MetricSpec.builder("deep_blocks").formatValue(MinersRingItem::metric).build())
										.build())
								.research(RelicSpec.ResearchSpec.builder()
										.star(0, 11, 3).star(1, 6, 11).star(2, 16, 11).star(3, 11, 19).star(4, 11, 27)
										.link(0, 1).link(0, 2).link(1, 3).link(2, 3).link(3, 4)
										.build())
								.build())

						.ability(RelicSpec.AbilitySpec.builder(VEIN_TRACKER)
								.requiredLevel(5)
								.modes("on", "off")
								.stat(RelicSpec.StatSpec.builder("reach")
										.initialValue(8.0, 12.0).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 40.0).formatValue(MinersRingItem::whole)
										.build())
								.experienceSources(RelicSpec.ExperienceSpec.builder().source("trace").build())
								.statistic(RelicSpec.StatisticSpec.builder()
										.metric(RelicSpec.MetricSpec.builder("veins_traced").formatValue(MinersRingItem::metric).build())
										.build())
								.research(RelicSpec.ResearchSpec.builder()
										.star(0, 5, 8).star(1, 17, 8)
										.star(2, 11, 18)
										.star(3, 11, 27)
										.link(0, 2).link(1, 2).link(2, 3)
										.build())
								.build())
						.build())
				.leveling(RelicSpec.LevelingSpec.builder()
						.initialCost(100.0)
						.step(150.0)
						.build())
				.loot(RelicSpec.LootSpec.builder()
						.entry(LootPlace.MINESHAFT, LootPlace.CAVE, LootPlace.MOUNTAIN, LootPlace.SCULK)
						.build())
				.build();
	}

	/** A stat rounded to a whole number for display. */
	private static Integer whole(Double value) {
		return (int) Math.round(value);
	}

	/** Percentage reads from the base stat. */
	private static Long percent(Double value) {
		return Math.round(value * 100);
	}

	/** Counts are shown as whole numbers. */
	private static String metric(Double value) {
		return Long.toString(Math.round(value));
	}

	/** Depth factor: zero at/above sea level, rising by 1 per 63 blocks below it, capped at 2. */
	public static double depth(Player player) {
		// y = 0 gives 63/63 = 1.0. y = -64 gives 127/63 ≈ 2.02, capped to 2. Any y at or above 63
		// gives 0.
		return Math.max(0.0, Math.min(2.0, (SEA_LEVEL - player.getY()) / SEA_LEVEL));
	}

	// --- active behaviour -----------------------------------------------

	private static boolean underground(Player player) {
		BlockPos eyes = BlockPos.containing(player.getEyePosition());
		// Sky light 0 at eye level means the player is cut off from the sky. Together with y < 60,
		// this counts as underground.
		return player.getY() < 60 && player.level().getBrightness(LightLayer.SKY, eyes) == 0;
	}

	@Override
	public void wornTick(LivingEntity wearer, ItemStack ring) {
		// Acts once a second.
		if (!(wearer instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
		Ability delving = this.ability(player, ring, DELVING);
		if (!delving.usable()) return;

		if (delving.rank("dark_sight") && underground(player)) {
			// 260 ticks, refreshed every 20, so the effect never drops to 200 ticks or fewer,
			// where night vision starts to flicker. It is ambient, shows no particles and shows
			// its icon.
			player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, true, false, true));
		}
		// 40 ticks renewed every 20, so the effect lapses within 2 s of rising above y = 0 or
		// losing the rank.
		if (delving.rank("stone_skin")) {
			// Steady Resistance I while below y=0.
			if (player.getY() < 0) player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 0, true, false, true));
		}
	}

	public static void register() {
		// The break-speed, drop and break handlers only run once this has been called.
		NeoForge.EVENT_BUS.addListener(MinersRingItem::onBreakSpeed);
		NeoForge.EVENT_BUS.addListener(MinersRingItem::onDrops);
		NeoForge.EVENT_BUS.addListener(MinersRingItem::onBreak);
	}

	/** The worn ring, or an empty stack if none is worn. */
	private static ItemStack worn(LivingEntity player) {
		return Worn.find(player, ModRegistry.MINERS_RING.get());
	}

	private static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		Player player = event.getEntity();
		ItemStack ring = worn(player);
		if (ring.isEmpty()) return;
		Ability delving = ((MinersRingItem) ring.getItem()).ability(player, ring, DELVING);
		// The multiplier is 1 + speed × depth. Speed 0.2 at y = 0 gives 1.2, and at depth 2 gives
		// 1.4. It scales the already-adjusted speed, so it compounds with other listeners.
		if (delving.usable())
			event.setNewSpeed(event.getNewSpeed() * (1.0F + (float) (delving.stat("speed") * depth(player))));
	}

	private static void onDrops(BlockDropsEvent event) {
		if (!(event.getBreaker() instanceof ServerPlayer player) || !event.getState().is(Tags.Blocks.ORES)) return;
		ItemStack ring = worn(player);
		if (ring.isEmpty()) return;
		// The ×1.5 is rounded, so 1 → 2 and 3 → 5.
		Ability delving = ((MinersRingItem) ring.getItem()).ability(player, ring, DELVING);
		// Extra experience from ore.
		if (delving.usable() && delving.rank("ore_wisdom")) event.setDroppedExperience(Math.round(event.getDroppedExperience() * 1.5F));
	}

	private static void onBreak(BreakBlockEvent event) {
		if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;
		ItemStack ring = worn(player);
		if (ring.isEmpty()) return;
		MinersRingItem item = (MinersRingItem) ring.getItem();
		Ability delving = item.ability(player, ring, DELVING);
		// Only blocks broken below sea level count. Experience is 0.02 at y = 0, rising to 0.04 at
		// full depth.
		if (delving.usable() && depth(player) > 0) {
			delving.experience("delve", 0.02 * depth(player));
			delving.metric("deep_blocks", 1.0);
		}

		BlockState state = event.getState();
		// Any mode other than "off", including null, counts as on.
		Ability tracker = item.ability(player, ring, VEIN_TRACKER);
		// Vein trace: breaking an ore lights up its connected cluster.
		if (tracker.usable() && !"off".equals(tracker.mode()) && state.is(Tags.Blocks.ORES)) {
			int traced = trace(level, event.getPos(), state.getBlock(), (int) Math.round(tracker.stat("reach")));
			if (traced > 0) {
				// 0.1 experience per outlined block, capped at 1.0 from 10 blocks.
				tracker.experience("trace", Math.min(1.0, traced * 0.1));
				tracker.metric("veins_traced", 1.0);
			}
		}
	}

	/**
	 * Flood-fill from the broken ore through touching and diagonal neighbours,
	 * outlining up to {@code reach} connected blocks of the same ore. Returns
	 * the number outlined.
	 */
	private static int trace(ServerLevel level, BlockPos start, Block ore, int reach) {
		Set<BlockPos> seen = new HashSet<>();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		// The start is only a seed. Marking it seen means it is never outlined or counted itself.
		seen.add(start);
		queue.add(start);
		int shown = 0;
		// Outlines expire at this game time.
		long until = level.getGameTime() + VEIN_TICKS;
		while (!queue.isEmpty() && shown < reach) {
			BlockPos pos = queue.poll();
			// The 3×3×3 cube includes diagonals. betweenClosed reuses one mutable position, so the
			// immutable copy below is what gets stored.
			for (BlockPos next : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
				if (seen.contains(next) || !level.getBlockState(next).is(ore)) continue;
				BlockPos immutable = next.immutable();
				seen.add(immutable);
				queue.add(immutable);
				// Only outlines that show() accepts count toward reach, but rejected blocks still
				// spread the search. Breaking here ends the inner loop, and the while check then
				// stops the fill.
				if (BlockOutlines.show(level, immutable, VEIN_COLOUR, until) && ++shown >= reach) break;
			}
		}
		return shown;
	}
}
