// Stand-in for Apotheosis' Affix: a bonus that rolls on items; loaded from data by AffixRegistry, which sets its id.
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import java.text.DecimalFormat;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;

public abstract class Affix {
    protected final AffixDefinition definition;
    Identifier id;

    public Affix(AffixDefinition definition) {
        this.definition = definition;
    }

    /** The "definition" field of an affix file, for the first group entry of an affix codec. */
    public static <A extends Affix> RecordCodecBuilder<A, AffixDefinition> affixDef() {
        return AffixDefinition.CODEC.fieldOf("definition").forGetter(Affix::definition);
    }

    public AffixDefinition definition() { return definition; }

    public final Identifier id() { return id; }

    public abstract Codec<? extends Affix> getCodec();

    public abstract boolean canApplyTo(ItemStack stack, LootCategory cat, LootRarity rarity);

    public MutableComponent getDescription(AffixInstance inst, AttributeTooltipContext ctx) {
        return Component.translatable("affix." + id + ".desc");
    }

    public static String fmt(float value) {
        return new DecimalFormat("#.##").format(value);
    }
}
