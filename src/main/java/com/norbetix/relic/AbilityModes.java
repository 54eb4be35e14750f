package com.norbetix.relic;

import com.norbetix.ModRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The active mode of an ability is stored on the item ({@code relic_modes}),
 * falling back to the first declared mode.
 */
public final class AbilityModes {
  private AbilityModes() {}

  /** The ability's CURRENT mode: the stored choice when it is still a
   *  declared mode, else the first. Null when the ability declares no modes. */
  @Nullable public static String mode(ItemStack stack, RelicSpec.AbilitySpec ability) {
    if (ability.modes().isEmpty()) {
      return null;
    }
    Map<String, String> stored = stack.get(ModRegistry.RELIC_MODES.get());
    String chosen = stored == null ? null : stored.get(ability.id());
    // A stored choice that is no longer declared falls back to the first mode.
    return chosen != null && ability.modes().contains(chosen) ? chosen : ability.modes().get(0);
  }

  /** Steps to the next declared mode, stores it, and returns it. */
  public static String cycleMode(ItemStack stack, RelicSpec.AbilitySpec ability) {
    List<String> modes = ability.modes();
    // The index wraps from the last mode to the first: with [a, b, c] and current c, (2 + 1) % 3 =
    // 0 gives a. The ability needs at least one mode; with none the modulo divides by zero.
    String next = modes.get((modes.indexOf(mode(stack, ability)) + 1) % modes.size());
    Map<String, String> stored = stack.get(ModRegistry.RELIC_MODES.get());
    Map<String, String> updated = stored == null ? new HashMap<>() : new HashMap<>(stored);
    updated.put(ability.id(), next);
    // Other abilities' choices are kept. An immutable copy is stored, so the component value is
    // never mutated in place.
    stack.set(ModRegistry.RELIC_MODES.get(), Map.copyOf(updated));
    return next;
  }
}
