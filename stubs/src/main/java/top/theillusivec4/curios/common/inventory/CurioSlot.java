// Stand-in for Curios' CurioSlot: a menu slot showing one curio slot of a player; it takes only the items in that slot type's item tag.
package top.theillusivec4.curios.common.inventory;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioSlot extends Slot {
    private final Player player;
    private final String identifier;

    /** The handler is one of CuriosApi's slot types, which are containers too. */
    public CurioSlot(Player player, IDynamicStackHandler handler, int index, String identifier, int x, int y) {
        super((Container) handler, index, x, y);
        this.player = player;
        this.identifier = identifier;
    }

    /** As in Curios: an item goes in when the tag curios:<slot type> names it. */
    @Override
    public boolean mayPlace(ItemStack stack) {
        return stack.is(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("curios", identifier)));
    }

    public String getIdentifier() {
        return identifier;
    }

    public SlotContext getSlotContext() {
        return new SlotContext(identifier, player, getContainerSlot(), false, true);
    }
}
