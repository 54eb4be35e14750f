package com.norbetix.compat.productivefarming;

import cy.jdkdigital.productivefarming.util.ExternalCropStats;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bridge to Productive Farming's static crop stats API.
 */
public final class ProductiveFarmingCompat {
  private ProductiveFarmingCompat() {}

  /** Copies a seed's crop stats onto a just-placed crop block. */
  public static void planted(Level level, BlockPos pos, BlockState state, ItemStack seed) {
    // When the integration is off or the block is not eligible, nothing is written and the crop
    // keeps its defaults.
    if (!ExternalCropStats.isEnabled() || !ExternalCropStats.isEligible(state)) {
      return;
    }
    ExternalCropStats.setTrait(level, pos, state, ExternalCropStats.fromSeedStack(seed));
  }
}
