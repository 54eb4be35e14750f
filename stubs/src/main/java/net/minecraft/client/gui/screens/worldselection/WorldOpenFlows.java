// Stand-in for Minecraft's WorldOpenFlows: creating a fresh level hands its settings to the launcher, which
// starts its one server world and connects the client; nothing is generated or saved.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Consumer<LevelSettings> worldStarter;

    public WorldOpenFlows(Consumer<LevelSettings> worldStarter) {
        this.worldStarter = worldStarter;
    }

    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        worldStarter.accept(settings);
    }
}
