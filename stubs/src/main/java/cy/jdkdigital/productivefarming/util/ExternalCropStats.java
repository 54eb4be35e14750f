// Stand-in for Productive Farming's crop stats API: traits of crop blocks kept by level and position, traits of
// seeds kept on the stack; when a crop with traits drops, its seeds take the traits and the position is cleared.
package cy.jdkdigital.productivefarming.util;

import cy.jdkdigital.productivefarming.common.attachment.CropTraitState;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public final class ExternalCropStats {
    private ExternalCropStats() {}

    /** The traits a seed stack carries. */
    public static final DataComponentType<CropTraitState> SEED_TRAITS =
            DataComponentType.<CropTraitState>builder().persistent(CropTraitState.CODEC).build();
    private static final Map<Level, Map<BlockPos, CropTraitState>> CROPS = new WeakHashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener(ExternalCropStats::onDrops);
    }

    public static boolean isEnabled() {
        return ModList.get().isLoaded("productivefarming");
    }

    public static boolean isEligible(BlockState state) {
        return state.is(BlockTags.CROPS);
    }

    public static CropTraitState fromSeedStack(ItemStack seed) {
        return seed.getOrDefault(SEED_TRAITS, CropTraitState.DEFAULT);
    }

    public static synchronized void setTrait(Level level, BlockPos pos, BlockState state, CropTraitState traits) {
        if (isEligible(state)) CROPS.computeIfAbsent(level, l -> new HashMap<>()).put(pos.immutable(), traits);
    }

    public static synchronized CropTraitState getTrait(Level level, BlockPos pos, BlockState state) {
        return CROPS.getOrDefault(level, Map.of()).getOrDefault(pos, CropTraitState.DEFAULT);
    }

    private static synchronized void onDrops(BlockDropsEvent event) {
        CropTraitState traits = CROPS.getOrDefault(event.getLevel(), new HashMap<>()).remove(event.getPos());
        if (traits == null) return;
        Item seed = event.getState().getCloneItemStack(event.getLevel(), event.getPos(), false).getItem();
        for (ItemEntity drop : event.getDrops()) {
            if (drop.getItem().is(seed)) drop.getItem().set(SEED_TRAITS, traits);
        }
    }
}
