package com.norbetix.compat.curios;

import com.norbetix.relic.Wearable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.inventory.CurioSlot;

/**
 * Bridges to the Curios API. Gives wearable relics a Curios equip tick, and
 * lets other code read, write and clear Curios slots.
 */
public final class CuriosCompat {
  private CuriosCompat() {}

  /**
   * Only items that implement Wearable and are already in the item registry when this runs get a
   * Curios behavior; items registered later are not picked up.
   */
  public static void register() {
    for (Item item : BuiltInRegistries.ITEM) {
      if (item instanceof Wearable wearable) {
        CuriosApi.registerCurio(item, new ICurioItem() {
          @Override public void curioTick(SlotContext context, ItemStack stack) {
            // Each Curios tick hands the slot's entity and the worn stack to the relic's own
            // wornTick.
            wearable.wornTick(context.entity(), stack);
          }

          /** Relics are never equipped into a Curios slot by right-click use. */
          @Override public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
            return false;
          }
        });
      }
    }
  }

  /** Puts the stack into the first slot of the given Curios slot type. Returns
   *  false if the entity has no Curios inventory or no slot of that type. */
  public static boolean equip(LivingEntity entity, String identifier, ItemStack stack) {
    return CuriosApi.getCuriosInventory(entity)
        .flatMap(inv -> inv.getStacksHandler(identifier))
        .filter(handler -> handler.getSlots() > 0)
        .map(handler -> {
          // Whatever sits in slot 0 is replaced; the previous stack is neither returned nor
          // dropped here.
          handler.getStacks().setStackInSlot(0, stack);
          return true;
        })
        .orElse(false);
  }

  /** Empties every Curios slot. */
  public static void clear(LivingEntity entity) {
    CuriosApi.getCuriosInventory(entity).ifPresent(inv
        -> inv.getCurios().values().forEach(handler -> {
          for (int index = 0; index < handler.getSlots(); index++) {
            handler.getStacks().setStackInSlot(index, ItemStack.EMPTY);
          }
        }));
  }

  /** Every equipped Curios stack. */
  public static List<ItemStack> equipped(LivingEntity entity) {
    List<ItemStack> result = new ArrayList<>();
    CuriosApi.getCuriosInventory(entity).ifPresent(inv -> {
      // Every slot of the handler is added, so the list can hold empty stacks. The stacks are not
      // copied here, unlike stack().
      IItemHandlerModifiable stacks = inv.getEquippedCurios();
      for (int index = 0; index < stacks.getSlots(); index++) {
        result.add(stacks.getStackInSlot(index));
      }
    });
    return result;
  }

  /** Copy of the stack in a Curios slot (EMPTY when absent). */
  public static ItemStack stack(LivingEntity entity, String identifier, int index) {
    return CuriosApi.getCuriosInventory(entity)
        .flatMap(inv -> inv.getStacksHandler(identifier))
        .map(handler -> {
          IDynamicStackHandler stacks = handler.getStacks();
          // An out-of-range index gives EMPTY instead of throwing.
          return index >= 0 && index < stacks.getSlots()
              ? stacks.getStackInSlot(index).copy()
              : ItemStack.EMPTY;
        })
        .orElse(ItemStack.EMPTY);
  }

  /**
   * Does nothing when there is no Curios inventory, the identifier is unknown, or the index is out
   * of range.
   */
  public static void setStack(LivingEntity entity, String identifier, int index, ItemStack value) {
    CuriosApi.getCuriosInventory(entity)
        .flatMap(inv -> inv.getStacksHandler(identifier))
        .ifPresent(handler -> {
          IDynamicStackHandler stacks = handler.getStacks();
          if (index >= 0 && index < stacks.getSlots()) {
            stacks.setStackInSlot(index, value);
          }
        });
  }

  /** {@code {identifier, index}} when the menu slot is a Curios slot, else null. */
  @Nullable
  public static Object[] slot(Slot slot) {
    if (slot instanceof CurioSlot curio) {
      // Element 0 is the String identifier and element 1 is the boxed int index, so callers must
      // cast both.
      return new Object[] {curio.getIdentifier(), curio.getSlotContext().index()};
    }
    return null;
  }
}
