// Stand-in for Apotheosis' AffixInstance: one affix on one stack, with its rolled level (0 to 1) and rarity.
package dev.shadowsoffire.apotheosis.affix;

import dev.shadowsoffire.apotheosis.loot.LootRarity;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record AffixInstance(Identifier affix, float level, LootRarity rarity, ItemStack stack) {
    public Affix getAffix() { return AffixRegistry.INSTANCE.getValue(affix); }

    public LootRarity getRarity() { return rarity; }

    /** The affix is loaded and the stack has a rarity. */
    public boolean isValid() { return getAffix() != null && rarity != null; }
}
