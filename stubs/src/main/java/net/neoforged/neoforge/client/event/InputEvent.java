// Stand-in for NeoForge's InputEvent: InteractionKeyMappingTriggered is posted before a use/attack/pick key acts; cancelling stops it.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final InteractionHand hand;
        private boolean swing = true;

        /** button: 0 attack, 1 use, 2 pick block. */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            // The key mapping argument is dropped, unlike NeoForge, whose event keeps it and
            // returns it from getKeyMapping.
            this.button = button;
            this.hand = hand;
        }

        public boolean isUseItem() { return button == 1; }
        public InteractionHand getHand() { return hand; }
        public void setSwingHand(boolean swing) { this.swing = swing; }
        public boolean shouldSwingHand() { return swing; }
    }
}
