// Stand-in for Minecraft's BlockPlaceContext: where a block item would place (the clicked block if replaceable, else beside it).
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        // Vanilla passes this context to canBeReplaced, for slabs and snow layers; here and in
        // canPlace the held item is ignored.
        this.replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() {
        BlockPos clicked = super.getClickedPos();
        return replaceClicked ? clicked : clicked.relative(getClickedFace());
    }

    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).canBeReplaced();
    }

    /** All six directions, the one the player looks along most first; facing the clicked face without a player. */
    public Direction[] getNearestLookingDirections() {
        Direction[] all = Direction.values();
        if (getPlayer() == null) {
            Direction face = getClickedFace().getOpposite();
            Arrays.sort(all, Comparator.comparing(d -> d != face));
            return all;
        }
        // Vanilla still puts the clicked face's opposite first unless replacing; this order
        // ignores the face.
        Vec3 look = getPlayer().getViewVector(1.0F);
        Arrays.sort(all, Comparator.comparingDouble(d -> -d.getUnitVec3().dot(look)));
        return all;
    }

    public Direction getHorizontalDirection() {
        return getPlayer() == null ? Direction.NORTH : getPlayer().getDirection();
    }
}
