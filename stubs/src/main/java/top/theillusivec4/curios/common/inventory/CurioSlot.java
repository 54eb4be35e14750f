// Stand-in for Curios' CurioSlot: a menu slot showing one curio slot of a player.
package top.theillusivec4.curios.common.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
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

    public String getIdentifier() {
        return identifier;
    }

    public SlotContext getSlotContext() {
        return new SlotContext(identifier, player, getContainerSlot(), false, true);
    }
}
