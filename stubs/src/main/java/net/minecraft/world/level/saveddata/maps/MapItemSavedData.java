// Stand-in for Minecraft's MapItemSavedData: only the target markers of explorer maps, kept on the map stack.
package net.minecraft.world.level.saveddata.maps;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class MapItemSavedData {
    private MapItemSavedData() {}

    public record Decoration(Holder<MapDecorationType> type, double x, double z, float rotation) {}

    /** Marks a target on the map stack (as explorer maps mark their structure). */
    public static void addTargetDecoration(ItemStack map, BlockPos pos, String id, Holder<MapDecorationType> type) {
        // No map colour is set, unlike Minecraft's for coloured types.
        Map<String, Decoration> marks = new HashMap<>(map.getOrDefault(DataComponents.MAP_DECORATIONS, Map.of()));
        marks.put(id, new Decoration(type, pos.getX(), pos.getZ(), 180F));
        map.set(DataComponents.MAP_DECORATIONS, Map.copyOf(marks));
    }
}
