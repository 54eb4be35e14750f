// Stand-in for NeoForge's IPayloadContext: who a payload came from or went to; work runs at once on the one game thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player on the server side, the local player on the client side. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
