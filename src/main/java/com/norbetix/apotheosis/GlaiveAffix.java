/*
 * Defines a data-driven Apotheosis affix that adds to one glaive stat, with its value read from a
 * per-rarity step function at the affix instance's level. The codec builds instances from data,
 * and register() must run before any data using the "glaive" serializer id can be decoded.
 * canApplyTo limits rolling to the shadow glaive and to rarities present in the map. total() sums
 * every valid matching affix on a stack so game code can ask for one stat's combined bonus.
 */
package com.norbetix.apotheosis;

import com.norbetix.NorbeTix;
import com.norbetix.GlaiveBonus;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.shadowsoffire.apotheosis.affix.Affix;
import dev.shadowsoffire.apotheosis.affix.AffixDefinition;
import dev.shadowsoffire.apotheosis.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.affix.AffixInstance;
import dev.shadowsoffire.apotheosis.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.placebo.util.StepFunction;

import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;

/** An affix that adds one glaive stat, with a value per loot rarity. */
public class GlaiveAffix extends Affix {

	/** The only item this affix can roll on. */
	private static final Identifier GLAIVE = NorbeTix.id("shadow_glaive");

	/**
	 * The three fields feed the constructor's parameters in order: the shared affix definition,
	 * the "stat" enum and a "values" map from rarity to step function.
	 */
	public static final Codec<GlaiveAffix> CODEC = RecordCodecBuilder.<GlaiveAffix>create(inst -> inst
		.group(Affix.affixDef(), GlaiveBonus.Stat.CODEC.fieldOf("stat").forGetter(a -> a.stat), LootRarity.mapCodec(StepFunction.CODEC).fieldOf("values").forGetter(a -> a.values))
		.apply(inst, GlaiveAffix::new));

	private final GlaiveBonus.Stat stat;
	private final Map<LootRarity, StepFunction> values;

	public GlaiveAffix(AffixDefinition definition, GlaiveBonus.Stat stat, Map<LootRarity, StepFunction> values) {
		super(definition);
		this.stat = stat;
		this.values = values;
	}

	/** Registers the affix codec with Apotheosis. */
	public static void register() {
		AffixRegistry.SERIALIZER.register(NorbeTix.id("glaive"), CODEC);
	}

	/** Total of one stat across a stack's affixes. */
	public static double total(ItemStack stack, GlaiveBonus.Stat stat) {
		double total = 0.0;
		// Instances that are not valid or belong to other affix types are skipped, so a stack with
		// no glaive affixes totals 0.0.
		Iterator<AffixInstance> it = AffixHelper.streamAffixes(stack).iterator();
		while (it.hasNext()) {
			AffixInstance affix = it.next();
			// Several glaive affixes on the same stat add up; affixes for other stats are ignored.
			if (affix.isValid() && affix.getAffix() instanceof GlaiveAffix glaive && glaive.stat == stat) {
				total += glaive.value(affix);
			}
		}
		return total;
	}

	/**
	 * A rarity missing from the map yields 0 rather than failing; otherwise the step function is
	 * evaluated at the instance's level.
	 */
	public float value(AffixInstance affix) {
		StepFunction fn = values.get(affix.getRarity());
		return fn == null ? 0.0F : fn.get(affix.level());
	}

	@Override
	public boolean canApplyTo(ItemStack stack, LootCategory cat, LootRarity rarity) {
		// Both checks must pass: the item's registry key must be the shadow glaive and the rolled
		// rarity must have a value curve.
		return GLAIVE.equals(BuiltInRegistries.ITEM.getKey(stack.getItem())) && this.values.containsKey(rarity);
	}

	@Override
	public Codec<? extends Affix> getCodec() {
		return CODEC;
	}

	@Override
	public MutableComponent getDescription(AffixInstance inst, AttributeTooltipContext ctx) {
		float v = this.value(inst);
		// Percent stats are scaled for display, so a value of 0.15 is passed to fmt as 15.
		String val = this.stat.isPercent() ? fmt(v * 100F) : fmt(v);
		// The translation key is built from the affix id, and the formatted value is its only
		// argument.
		return Component.translatable("affix." + this.id() + ".desc", val);
	}
}
