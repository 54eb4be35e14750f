// Stand-in for NeoForge's EventHooks: here only the block-place check.
package net.neoforged.neoforge.event;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jspecify.annotations.Nullable;

public final class EventHooks {
    private EventHooks() {}

    /** Posts EntityPlaceEvent; true when a listener cancelled the placement. */
    public static boolean onBlockPlace(@Nullable Entity entity, BlockSnapshot snapshot, Direction direction) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, entity)).isCanceled();
    }
}
