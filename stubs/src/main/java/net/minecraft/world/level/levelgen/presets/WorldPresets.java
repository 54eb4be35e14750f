// Stand-in for Minecraft's WorldPresets: the normal preset's dimensions; nothing is generated.
package net.minecraft.world.level.levelgen.presets;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {}

    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        return new WorldDimensions(List.of(Level.OVERWORLD, Level.NETHER, Level.END));
    }
}
