// Stand-in for Apotheosis' AffixDefinition: the part every affix file shares (its kind and roll weight).
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record AffixDefinition(String affixType, int weight) {
    public static final Codec<AffixDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("affix_type", "stat").forGetter(AffixDefinition::affixType),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(AffixDefinition::weight)
    ).apply(i, AffixDefinition::new));
}
