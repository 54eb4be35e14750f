// Stand-in for Apotheosis' LootRarity: a rarity named by id (apotheosis:common ... apotheosis:ancient).
package dev.shadowsoffire.apotheosis.loot;

import com.mojang.serialization.Codec;
import java.util.Map;
import net.minecraft.resources.Identifier;

public record LootRarity(Identifier id) {
    /** Ids without a namespace are Apotheosis' own. */
    public static final Codec<LootRarity> CODEC = Codec.STRING.xmap(
            s -> new LootRarity(s.contains(":") ? Identifier.parse(s) : Identifier.fromNamespaceAndPath("apotheosis", s)),
            r -> r.id().toString());

    public static <T> Codec<Map<LootRarity, T>> mapCodec(Codec<T> values) {
        return Codec.unboundedMap(CODEC, values);
    }
}
