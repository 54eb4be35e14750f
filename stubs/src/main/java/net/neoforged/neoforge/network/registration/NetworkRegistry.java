// Stand-in for NeoForge's NetworkRegistry: the registered payload types; one JVM, so sending a payload hands the same
// object to the receiving side's handler (nothing is serialised).
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** A registered payload type: its handler, receiving side and the registrar's version. */
    public record Entry(IPayloadHandler<?> handler, boolean toServer, String version) {}

    public static final Map<Identifier, Entry> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler,
                         boolean toServer, String version) {
        if (PAYLOADS.putIfAbsent(type.id(), new Entry(handler, toServer, version)) != null) {
            throw new IllegalStateException("Duplicate payload " + type.id());
        }
    }

    /** Hands a payload to the handler of the side it is sent to, acting for the given player of that side. */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player player) {
        Entry entry = PAYLOADS.get(payload.type().id());
        if (entry == null || entry.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + " handler for " + payload.type().id());
        }
        ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(payload, new IPayloadContext() {
            @Override
            public Player player() { return player; }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
