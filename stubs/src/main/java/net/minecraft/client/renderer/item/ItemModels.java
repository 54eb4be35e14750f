// Stand-in for Minecraft's ItemModels: the item model types by id (the mod's come from RegisterItemModelsEvent).
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class ItemModels {
    public static final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> ID_MAPPER = new HashMap<>();

    private ItemModels() {
    }
}
