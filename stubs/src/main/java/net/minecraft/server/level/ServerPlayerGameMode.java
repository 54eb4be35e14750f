// Stand-in for Minecraft's ServerPlayerGameMode: the player's game mode, using items and blocks, and breaking a block at once
// (BreakBlockEvent, then the block's own drop handling). No digging progress.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.CommonHooks;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return player.gameType(); }
    public boolean isCreative() { return player.gameType().isCreative(); }
    public boolean isSurvival() { return player.gameType().isSurvival(); }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == player.gameType()) {
            return false;
        }
        player.setGameType(type);
        return true;
    }

    /** Breaks the block as the player: BreakBlockEvent (cancelling keeps it), removal, and drops for a survival player. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !player.mayBuild()) {
            return false;
        }
        if (CommonHooks.fireBlockBreak(level, getGameModeForPlayer(), player, pos, state).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) {
            return false;
        }
        if (!isCreative()) {
            tool.mineBlock(level, state, pos, player);
            if (player.hasCorrectToolForDrops(state)) {
                state.getBlock().playerDestroy(level, player, pos, state, blockEntity, used);
            }
        }
        return true;
    }

    /** Right click in the air: the item's use; a use that starts a hold leaves the item in use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        return stack.use(level, player, hand);
    }

    /** Right click on a block: the block's use with the item, then the item's useOn, unless sneaking with items in hand. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        boolean skipBlock = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!skipBlock) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) {
                    return empty;
                }
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.PASS;
        }
        return stack.useOn(new UseOnContext(player, hand, hit));
    }
}
