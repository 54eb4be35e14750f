// Stand-in for Minecraft's NBT Tag: only compounds are tag objects here; their entries hold plain Java values.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
