// Stand-in for Minecraft's MapItem: makes filled map stacks; no map data is drawn (decorations live on the stack).
package net.minecraft.world.item;

import net.minecraft.world.level.Level;

public class MapItem extends Item {
    public MapItem(Properties properties) {
        super(properties);
    }

    /** A filled map for the given centre; no colours are painted, so the centre is not kept. */
    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackPosition, boolean unlimitedTracking) {
        return new ItemStack(Items.FILLED_MAP);
    }

    /** Would paint the biome preview onto the map; painting is not rebuilt. */
    public static void renderBiomePreviewMap(Level level, ItemStack map) {
    }
}
