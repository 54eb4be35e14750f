/*
 * A client tick listener, once registered, checks the player each tick. When the main-hand item is
 * a TrowelItem and the crosshair rests on a block, it asks that trowel's construction() for the
 * positions a use would fill. It then spawns one motionless dust particle at the centre of each
 * position's neighbour on the hit face's side.
 */
package com.norbetix.client;

import com.norbetix.TrowelItem;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Construction preview: while the player holds a trowel and aims at a block, a faint mark floats in
 * each spot that a use would fill there.
 */
public final class TrowelPreview {

    private static final DustParticleOptions MARK = new DustParticleOptions(0xD8C8A0, 0.7F);

    private TrowelPreview() {}

    static void register() {
        NeoForge.EVENT_BUS.addListener(TrowelPreview::onTick);
    }

    private static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Marks are spawned only on every fourth player tick. A ray of type MISS has no face to
        // build from, so only a BLOCK hit goes on.
        if (mc.player == null || mc.level == null || mc.isPaused() || mc.player.tickCount % 4 != 0
                || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        ItemStack stack = mc.player.getMainHandItem();
        if (!(stack.getItem() instanceof TrowelItem trowel)) {
            return;
        }
        for (BlockPos at : trowel.construction(mc.player, stack, hit.getBlockPos(), hit.getDirection())) {
            Vec3 spot = Vec3.atCenterOf(at.relative(hit.getDirection()));
            mc.level.addParticle(MARK, spot.x, spot.y, spot.z, 0.0, 0.0, 0.0);
        }
    }
}
