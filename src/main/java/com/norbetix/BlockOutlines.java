package com.norbetix;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Glowing outlines on blocks, for the relics that reveal them. Each outline is a block display
 * showing the block's own state with a glow colour; it goes when its time runs out or the block
 * changes. The displays carry a mark in their persistent data, so one that comes back from disk
 * with a loaded chunk is stale and dropped as it joins; stopping the server forgets the live ones.
 */
public final class BlockOutlines {
    private static final String MARK = "forsaken_relics_outline";

    private record Outline(ServerLevel level, BlockPos pos, BlockState state, Display.BlockDisplay display,
                           long until) {}

    /** The live outlines, one per block. Server-side state. */
    private static final Map<GlobalPos, Outline> SHOWN = new HashMap<>();

    static {
        Forget.onStop(SHOWN::clear);
    }

    private BlockOutlines() {
    }

    /**
     * Outlines the block at {@code pos} in colour {@code rgb} until that game time. True only when
     * a new outline was placed; a block already outlined keeps its outline for the longer time.
     */
    public static boolean show(Level level, BlockPos pos, int rgb, long untilGameTime) {
        BlockState state = level.getBlockState(pos);
        ServerLevel server = (ServerLevel) level;
        GlobalPos key = GlobalPos.of(level.dimension(), pos.immutable());
        Outline old = SHOWN.get(key);
        if (old != null && !old.display().isRemoved() && old.state().equals(state)) {
            SHOWN.put(key, new Outline(server, key.pos(), state, old.display(),
                    Math.max(old.until(), untilGameTime)));
            return false;
        }
        if (old != null) {
            old.display().discard();
        }
        // The display's state and glow colour are only set through its saved data.
        CompoundTag data = new CompoundTag();
        data.store("block_state", BlockState.CODEC, state);
        data.putInt("glow_color_override", rgb);
        Display.BlockDisplay display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
        display.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data));
        display.setPos(pos.getX(), pos.getY(), pos.getZ());
        display.setGlowingTag(true);
        display.getPersistentData().putBoolean(MARK, true);
        level.addFreshEntity(display);
        SHOWN.put(key, new Outline(server, key.pos(), state, display, untilGameTime));
        return true;
    }

    /** The outlines showing now. */
    public static int count() {
        return SHOWN.size();
    }

    /** Removes the outlines whose time ran out, whose block changed or whose display is gone. */
    static void tick(ServerTickEvent.Post event) {
        SHOWN.values().removeIf(outline -> {
            boolean stale = outline.display().isRemoved()
                    || outline.level().getGameTime() >= outline.until()
                    || !outline.level().getBlockState(outline.pos()).equals(outline.state());
            if (stale) {
                outline.display().discard();
            }
            return stale;
        });
    }

    /** An outline that comes back from disk outlived its session: it is not let in. */
    static void onJoin(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk() && event.getEntity() instanceof Display.BlockDisplay display
                && display.getPersistentData().getBooleanOr(MARK, false)) {
            event.setCanceled(true);
        }
    }
}
