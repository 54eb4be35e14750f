// Stand-in for Minecraft's MultiPlayerGameMode: the client's use, use-on, attack, interact, release and
// block-breaking requests, carried out directly on the server player (one JVM, nothing is sent).
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public class MultiPlayerGameMode {
    private final ServerPlayer server;
    @Nullable private BlockPos destroyBlockPos;
    private float destroyProgress;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        return server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        return server.interactOn(target, hand);
    }

    public void attack(Player player, Entity target) {
        // Only the server player attacks; in the game the client player also attacks and resets
        // its attack-strength timer.
        server.attack(target);
    }

    public void releaseUsingItem(Player player) {
        server.releaseUsingItem();
    }

    /** Creative breaks at once; otherwise progress adds up each tick the attack key is held on the block. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        if (server.isCreative()) {
            server.gameMode.destroyBlock(pos);
            return true;
        }
        destroyBlockPos = pos;
        destroyProgress = 0.0F;
        return continueDestroyBlock(pos, face);
    }

    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!pos.equals(destroyBlockPos)) {
            return startDestroyBlock(pos, face);
        }
        ServerLevel level = server.level();
        BlockState state = level.getBlockState(pos);
        destroyProgress += state.getDestroyProgress(server, level, pos);
        if (destroyProgress >= 1.0F) {
            // No five-tick pause follows a break here, unlike the game, which waits before the
            // next block starts breaking.
            server.gameMode.destroyBlock(pos);
            stopDestroyBlock();
        }
        return true;
    }

    public void stopDestroyBlock() {
        destroyBlockPos = null;
        destroyProgress = 0.0F;
    }
}
