// Stand-in for NeoForge's BlockEvent: here only EntityPlaceEvent, posted after an entity placed a block; cancelling undoes it.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import org.jspecify.annotations.Nullable;

/**
 * Unlike NeoForge's BlockEvent, this base has no level, position or state getters.
 */
public abstract class BlockEvent extends Event {
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final BlockSnapshot blockSnapshot;
        private final @Nullable Entity entity;

        public EntityPlaceEvent(BlockSnapshot blockSnapshot, @Nullable Entity entity) {
            this.blockSnapshot = blockSnapshot;
            this.entity = entity;
        }

        public BlockSnapshot getBlockSnapshot() { return blockSnapshot; }
        public @Nullable Entity getEntity() { return entity; }
    }
}
