// Stand-in for Minecraft's Difficulty: the four settings by id and name.
package net.minecraft.world;

import java.util.Locale;
import net.minecraft.network.chat.Component;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int getId() { return ordinal(); }
    public String getKey() { return name().toLowerCase(Locale.ROOT); }
    public Component getDisplayName() { return Component.translatable("options.difficulty." + getKey()); }

    public static Difficulty byId(int id) { return values()[Math.floorMod(id, 4)]; }
}
