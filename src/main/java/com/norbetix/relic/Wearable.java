package com.norbetix.relic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Behavior of a relic while it is worn. */
public interface Wearable {
    /** Called on each tick the item is worn. */
    void wornTick(LivingEntity user, ItemStack stack);
}
