package com.norbetix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves what a block breaks into: rolls its drops and passes them through
 * {@link BlockDropsEvent} so other mods can adjust them.
 */
public final class RelicDrops {

    private RelicDrops() {}

    public record Result(List<ItemStack> items, int experience) {}

    /**
     * The block's drops after {@link BlockDropsEvent}, and the experience the event reports
     * (never negative). A cancelled event yields no items and no experience.
     */
    public static Result roll(ServerLevel level, BlockPos pos, BlockState state,
                              @Nullable BlockEntity entity, ServerPlayer breaker, ItemStack stack) {
        // BlockDropsEvent works on item entities, so each non-empty drop is wrapped as one,
        // centred in the block.
        List<ItemEntity> entities = new ArrayList<>();
        for (ItemStack drop : Block.getDrops(state, level, pos, entity, breaker, stack)) {
            if (!drop.isEmpty()) {
                entities.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5,
                        pos.getZ() + 0.5, drop));
            }
        }
        BlockDropsEvent event = new BlockDropsEvent(level, pos, state, entity, entities, breaker, stack);
        NeoForge.EVENT_BUS.post(event);
        // A cancelled event also skips spawnAfterBreak.
        if (event.isCanceled()) return new Result(List.of(), 0);

        List<ItemStack> items = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            // Listeners may empty or replace entries, so empty stacks are filtered again after the
            // event.
            if (!drop.getItem().isEmpty()) items.add(drop.getItem());
        }
        // Block-specific after-break effects; experience is returned rather than dropped here.
        state.spawnAfterBreak(level, pos, stack, false);
        // The event's experience is clamped at zero, so a listener that sets it below zero yields
        // 0.
        return new Result(items, Math.max(0, event.getDroppedExperience()));
    }
}
