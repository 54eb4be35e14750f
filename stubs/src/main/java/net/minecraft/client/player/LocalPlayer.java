// Stand-in for Minecraft's LocalPlayer: the client's player, sharing the server player's state (inventory,
// position, health, food, use, sneaking ...); swings and closing a container go to the server player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer server) {
        super(level, server);
        this.server = server;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
        server.swing(hand);
    }

    @Override
    public void closeContainer() {
        server.closeContainer();
        containerMenu = inventoryMenu;
    }
}
