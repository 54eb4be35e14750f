// Stand-in for Apotheosis' AffixHelper: a stack's affixes (affix id to level) and its rarity, kept as data components.
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class AffixHelper {
    private AffixHelper() {}

    public static final DataComponentType<Map<Identifier, Float>> AFFIXES = DataComponentType
            .<Map<Identifier, Float>>builder().persistent(Codec.unboundedMap(Identifier.CODEC, Codec.FLOAT)).build();
    public static final DataComponentType<LootRarity> RARITY =
            DataComponentType.<LootRarity>builder().persistent(LootRarity.CODEC).build();

    public static void setAffixes(ItemStack stack, Map<Identifier, Float> affixes) {
        stack.set(AFFIXES, Map.copyOf(affixes));
    }

    public static void setRarity(ItemStack stack, LootRarity rarity) {
        stack.set(RARITY, rarity);
    }

    public static Stream<AffixInstance> streamAffixes(ItemStack stack) {
        LootRarity rarity = stack.get(RARITY);
        Map<Identifier, Float> affixes = stack.getOrDefault(AFFIXES, Map.of());
        return affixes.entrySet().stream()
                .map(e -> new AffixInstance(e.getKey(), e.getValue(), rarity, stack));
    }
}
