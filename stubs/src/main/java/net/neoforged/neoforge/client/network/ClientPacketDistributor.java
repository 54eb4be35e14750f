// Stand-in for NeoForge's ClientPacketDistributor: client-to-server sending, handled for the server's copy of the local player.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || mc.player == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(mc.player.getUUID());
        // Delivered in-process for the server's player, not sent through a connection as in
        // NeoForge.
        if (player != null) NetworkRegistry.deliver(payload, true, player);
    }
}
