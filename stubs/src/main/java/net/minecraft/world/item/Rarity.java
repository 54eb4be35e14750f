// Stand-in for Minecraft's Rarity: the four item rarities; no name colours.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
