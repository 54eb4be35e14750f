// Stand-in for Minecraft's BucketItem: empties its fluid into a liquid container block or a replaceable spot.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /** Places the fluid at pos, or beside the hit block when pos cannot take it; true if placed. */
    public boolean emptyContents(@Nullable LivingEntity user, Level level, BlockPos pos,
                                 @Nullable BlockHitResult hit, @Nullable ItemStack container) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof LiquidBlockContainer holder
                && holder.canPlaceLiquid(user, level, pos, state, content)) {
            return holder.placeLiquid(level, pos, state, content.defaultFluidState());
        }
        if (!state.isAir() && !state.canBeReplaced()) {
            return hit != null && emptyContents(user, level, hit.getBlockPos().relative(hit.getDirection()), null, container);
        }
        return level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
    }
}
