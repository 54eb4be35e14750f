// Stand-in for Minecraft's WorldDimensions: which dimensions a new world has (overworld, nether, end).
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Keys only; Minecraft's maps keys to level stems.
 */
public record WorldDimensions(List<ResourceKey<Level>> levels) {}
