// Stand-in for Curios' ICurioStacksHandler: one slot type of an entity (its stacks and their count).
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();
}
