// Stand-in for Minecraft's Structure: a kind of structure; nothing is generated, runs place them by hand.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
