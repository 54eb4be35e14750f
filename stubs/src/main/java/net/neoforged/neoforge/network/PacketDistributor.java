// Stand-in for NeoForge's PacketDistributor: server-to-client sending; the one client receives what its player would.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** To the client whose player is the entity or is in the entity's dimension. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        LocalPlayer local = Minecraft.getInstance().player;
        if (local != null && (local.getUUID().equals(entity.getUUID())
                || local.level().dimension().equals(entity.level().dimension()))) {
            NetworkRegistry.deliver(payload, false, local);
        }
    }
}
