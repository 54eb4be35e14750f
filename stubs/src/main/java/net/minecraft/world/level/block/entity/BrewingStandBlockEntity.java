// Stand-in for Minecraft's BrewingStandBlockEntity: three bottles, an ingredient and blaze powder fuel; a brew takes 400 ticks and uses up one ingredient (the bottles are not changed: no brewing recipes here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BlockEntity implements Container {
    private static final int INGREDIENT_SLOT = 3;
    private static final int FUEL_SLOT = 4;
    private final NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int brewTime;
    private int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** One tick of the stand: refuel, count the brew down, finish it, or start one. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelItem = stand.items.get(FUEL_SLOT);
        if (stand.fuel <= 0 && Identifier.withDefaultNamespace("blaze_powder").equals(BuiltInRegistries.ITEM.getKey(fuelItem.getItem()))) {
            stand.fuel = 20;
            fuelItem.shrink(1);
            stand.setChanged();
        }
        // Any ingredient and any filled bottle count as brewable here, while the game needs a
        // brewing mix that fits one of the bottles.
        boolean canBrew = !stand.items.get(INGREDIENT_SLOT).isEmpty()
                && stand.items.subList(0, 3).stream().anyMatch(s -> !s.isEmpty());
        if (stand.brewTime > 0) {
            stand.brewTime--;
            // The ingredient item is not tracked, so swapping it mid-brew does not reset the
            // count, unlike the game.
            if (!canBrew) {
                stand.brewTime = 0;
            } else if (stand.brewTime == 0) {
                stand.items.get(INGREDIENT_SLOT).shrink(1);
            }
            stand.setChanged();
        } else if (canBrew && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = 400;
            stand.setChanged();
        }
    }

    @Override public int getContainerSize() { return items.size(); }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) { return items.get(slot).split(amount); }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    @Override public boolean stillValid(Player player) { return !isRemoved(); }
    @Override public void clearContent() { items.clear(); }
}
