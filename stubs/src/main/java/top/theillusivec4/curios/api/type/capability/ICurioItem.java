// Stand-in for Curios' ICurioItem: the behaviour of an item worn in a curio slot.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    /** Called each tick while worn. */
    default void curioTick(SlotContext context, ItemStack stack) {}

    /** Whether using the item (right click) puts it into a free slot it fits. */
    default boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        return false;
    }
}
