// Stand-in for NeoForge's RenderFrameEvent: Pre is posted before each drawn frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    public static class Pre extends RenderFrameEvent {}
}
