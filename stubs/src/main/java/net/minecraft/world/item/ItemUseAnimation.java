// Stand-in for Minecraft's ItemUseAnimation: how an item in use is held; only a value here.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW
}
