package com.norbetix.relic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A relic described by one RelicSpec. Abilities are resolved by id through
 * the active backend and then filtered by the stack's rank toggles.
 */
public interface ForsakenRelic {
  RelicSpec spec();

  default Ability ability(@Nullable LivingEntity wearer, ItemStack stack, String abilityId) {
    Ability backed = RelicBackend.get().ability(wearer, stack, this, abilityId);
    // Callers always get the rank-toggle-filtered view, never the backend's raw one.
    return RankToggles.filter(backed, stack, abilityId);
  }
}
