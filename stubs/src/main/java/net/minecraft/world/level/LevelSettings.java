// Stand-in for Minecraft's LevelSettings: the name, game mode and difficulty a new world is made with.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficultySettings,
                            boolean allowCommands, WorldDataConfiguration dataConfiguration) {
    public Difficulty difficulty() { return difficultySettings.difficulty(); }

    public record DifficultySettings(Difficulty difficulty, boolean hardcore, boolean locked) {}
}
