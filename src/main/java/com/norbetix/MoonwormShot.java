/*
 * Flies a lightly falling throwable that, on the server, either becomes a worm block beside the
 * face it strikes or wounds and marks a living target, then removes itself in both of those cases.
 * The mark flag, set by the shooting constructor, chooses the longer glow and adds slowness. Each
 * creature hit reports back to MoonwormQueenItem.creditMark for the owner's relic.
 */
package com.norbetix;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

/**
 * A small glowing slug fired by Illumination: places a moonworm where it lands and makes a struck
 * creature glow. Marked shots glow longer and also slow the target.
 */
public class MoonwormShot extends ThrowableItemProjectile {
    /**
     * Set once at launch and never written to saved data; shouldBeSaved returns false, so the shot
     * is not kept across saves and the flag does not need to be.
     */
    private boolean mark;

    /**
     * Builds a shot from its entity type alone, with mark left false.
     */
    public MoonwormShot(EntityType<? extends MoonwormShot> type, Level level) {
        super(type, level);
    }

    public MoonwormShot(Level level, LivingEntity shooter, boolean mark) {
        // Creates a shot owned by the shooter, displaying a moonworm item stack.
        super(ModRegistry.MOONWORM_SHOT_ENTITY.get(), shooter, level,
            new ItemStack(ModRegistry.MOONWORM_ITEM.get()));
        this.mark = mark;
    }

    @Override
    protected Item getDefaultItem() {
        return ModRegistry.MOONWORM_ITEM.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.02;                                  // a slow lob, not an arrow
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // On the client only, a glow particle trails the shot every other tick.
        if (level().isClientSide() && tickCount % 2 == 0) {
            level().addParticle(ParticleTypes.GLOW, getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        if (level().isClientSide()) {
            return;
        }
        // The worm goes into the block next to the struck face, not into the struck block itself.
        BlockPos at = hit.getBlockPos().relative(hit.getDirection());
        BlockState here = level().getBlockState(at);
        // Only a replaceable spot with no fluid gets a worm; the struck face and the shot's own
        // direction pick the worm's state, and null means none fits there.
        BlockState worm = here.canBeReplaced() && here.getFluidState().isEmpty()
            ? MoonwormBlock.forSide(level(), at, hit.getDirection(), getDirection())
            : null;
        // A slug never places where the shooter can't
        if (worm != null && getOwner() instanceof ServerPlayer player && !player.mayInteract(player.level(), at)) {
            worm = null;
        }
        if (worm != null) {
            // Route the place through NeoForge's block-place event so other mods can veto it;
            // `setBlockAndUpdate` alone bypasses the event
            BlockSnapshot snapshot = BlockSnapshot.create(level().dimension(), level(), at);
            level().setBlockAndUpdate(at, worm);
            // The block is set before the event fires, so a true result means the placement was
            // cancelled: the snapshot puts the old block back and the shot is removed without its
            // landing sound.
            if (EventHooks.onBlockPlace(getOwner(), snapshot, hit.getDirection())) {
                snapshot.restore(Block.UPDATE_ALL);
                discard();
                return;
            }
            level().playSound(null, at, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.6F, 1.4F);
        } else {
            // A quieter, lower-pitched squish marks a landing where no worm could be placed.
            level().playSound(null, at, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.4F, 0.8F);
        }
        discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (level().isClientSide() || !(hit.getEntity() instanceof LivingEntity target)) {
            return;
        }
        // Deals one point of thrown damage, attributed to the shot and its owner.
        Hurt.hurt(target, damageSources().thrown(this, getOwner()), 1.0F);
        // Glowing lasts 600 ticks (30 s) from a marked shot and 200 ticks (10 s) otherwise.
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, mark ? 600 : 200, 0), getOwner());
        // Amplifier 1 is the second level of Slowness, held for 100 ticks.
        if (mark) {
            // A marked creature is also slowed
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1), getOwner());
        }
        // Every creature hit credits the shooter's relic
        if (getOwner() instanceof ServerPlayer player) {
            MoonwormQueenItem.creditMark(player);
        }
        discard();
    }
}
