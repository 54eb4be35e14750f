// Stand-in for Minecraft's Enchantment: max level, the item tag it applies to, and its effects as linear values by level.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(int maxLevel, TagKey<Item> supportedItems, Map<DataComponentType<Effect>, Effect> effects) {
    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return stack.is(supportedItems);
    }

    /** An effect's amount: base at level 1, plus perLevel for each level above it. */
    public record Effect(float base, float perLevel) {
        public float value(int level) {
            return base + perLevel * (level - 1);
        }
    }
}
