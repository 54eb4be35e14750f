package com.norbetix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Registry of callbacks that clear cached state: a player logging out is
 * forgotten by every {@code onLeave} callback, and a stopped server by every
 * {@code onStop} callback.
 */
public final class Forget {

    private Forget() {}

    private static final List<Consumer<UUID>> ON_LEAVE = new ArrayList<>();
    private static final List<Runnable> ON_STOP = new ArrayList<>();

    /**
     * The callback receives the UUID of the player logging out.
     */
    public static void onLeave(Consumer<UUID> forget) {
        ON_LEAVE.add(forget);
    }

    public static void onStop(Runnable forget) {
        ON_STOP.add(forget);
    }

    /**
     * Each call adds another pair of listeners, so every callback would run once per call.
     * Callbacks run in registration order.
     */
    static void register() {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
                ON_LEAVE.forEach(f -> f.accept(event.getEntity().getUUID())));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) ->
                ON_STOP.forEach(Runnable::run));
    }
}
