// Stand-in for Minecraft's WorldDataConfiguration: the data packs and features of a new world; only the default exists.
package net.minecraft.world.level;

public record WorldDataConfiguration() {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
}
