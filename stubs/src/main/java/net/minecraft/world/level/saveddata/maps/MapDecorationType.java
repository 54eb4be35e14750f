// Stand-in for Minecraft's MapDecorationType: a kind of map marker (its sprite and whether it shows on frames).
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.Identifier;

public record MapDecorationType(Identifier assetId, boolean showOnItemFrame, int mapColor, boolean explorationMapElement,
                                boolean trackCount) {}
