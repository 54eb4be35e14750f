package com.norbetix;

import com.norbetix.compat.productivefarming.ProductiveFarmingCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/**
 * The single entry point through which the harvest band hands freshly planted crops to
 * Productive Farming.
 *
 * The concrete work lives in {@link com.norbetix.compat.productivefarming.ProductiveFarmingCompat},
 * used only when Productive Farming is loaded; the first failure there switches the bridge
 * off for good.
 */
public final class CropTraitsHook {

    /**
     * Read once at class load. The same flag later serves as the switch that turns the bridge off.
     */
    private static boolean productiveFarming = ModList.get().isLoaded("productivefarming");

    private CropTraitsHook() {}

    /**
     * Passes a successful plant on to Productive Farming. A no-op unless Productive Farming is
     * loaded and the seed stack is not empty.
     */
    public static void planted(Level level, BlockPos pos, BlockState state, ItemStack seed) {
        // While the flag is false, ProductiveFarmingCompat is never called.
        if (!productiveFarming || seed.isEmpty()) return;
        try {
            ProductiveFarmingCompat.planted(level, pos, state, seed);
        } catch (Throwable error) {
            productiveFarming = false;
            NorbeTix.LOGGER.warn(
                    "Productive Farming support for the harvest band switched off", error);
        }
    }
}
