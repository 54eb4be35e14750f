/*
 * Conjures a blade with summon, which stores its owner, aim, damage, pierce and flags, turns it
 * toward its mark and adds it to the level. On the server, tick first spends the delay turning in
 * place. It then launches at a fixed speed and flies for at most FLIGHT ticks. Each tick it sweeps
 * the step's segment for living non-allies and strikes each one once. It ends at a block or when
 * its pierce count runs out. Golden blades also splash half damage around each victim. On the
 * client, tick only draws particles, and the synced LAUNCHED flag picks between a waiting ring and
 * a flight trail.
 */
package com.norbetix;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A conjured blade. It spends a moment taking shape, then cuts to its mark, striking what it passes,
 * and unmakes itself.
 */
public class RoyalBladeEntity extends Projectile {
    /**
     * Synced so the client can read the look and state of the blade; summon sets VARIANT and
     * GOLDEN, and tick sets LAUNCHED.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(RoyalBladeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> GOLDEN = SynchedEntityData.defineId(RoyalBladeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Becomes true on the tick the delay runs out, and clientEffects reads it to switch from the
     * ring of motes to the trail.
     */
    private static final EntityDataAccessor<Boolean> LAUNCHED = SynchedEntityData.defineId(RoyalBladeEntity.class, EntityDataSerializers.BOOLEAN);

    public static final DustParticleOptions PORTAL_GOLD = new DustParticleOptions(0xFFC738, 0.9F);
    private static final DustParticleOptions TRAIL_GOLD = new DustParticleOptions(0xFFE680, 0.6F);
    /**
     * SPEED is in blocks per tick, and seeking rescales the motion back to this length. FLIGHT
     * counts launched ticks, so the blade moves at most 40 steps, about 88 blocks.
     */
    private static final double SPEED = 2.2;
    private static final int FLIGHT = 40;
    /**
     * Compared squared in decree, so a foe is caught when its distance squared to the mark is at
     * most 6.25.
     */
    private static final double DECREE_RADIUS = 2.5;

    /** Where it points when it has no living target. */
    private Vec3 aimPoint = Vec3.ZERO;
    @Nullable
    private LivingEntity target;
    private float damage;
    /**
     * Extra strikes allowed after the first: with 0 the first strike ends the blade.
     */
    private int pierce;
    private boolean seeking;
    /**
     * Ticks spent turning toward the aim before launch; flown counts ticks after launch.
     */
    private int delay;
    private int flown;
    /**
     * Entity ids already struck, so one blade strikes each entity at most once.
     */
    private final Set<Integer> struck = new HashSet<>();

    public RoyalBladeEntity(EntityType<? extends RoyalBladeEntity> type, Level level) {
        super(type, level);
        // Entity physics is turned off, so the blade's only collisions come from the clip and the
        // entity sweep in tick.
        this.noPhysics = true;
    }

    public static RoyalBladeEntity summon(ServerPlayer owner, Vec3 pos, Vec3 aimPoint,
                                          @Nullable LivingEntity target, float damage, int pierce,
                                          boolean seeking, boolean golden, int delay) {
        RoyalBladeEntity blade = new RoyalBladeEntity(ModRegistry.ROYAL_BLADE_ENTITY.get(), owner.level());
        blade.setOwner(owner);
        blade.setPos(pos);
        blade.aimPoint = aimPoint;
        blade.target = target;
        blade.damage = damage;
        blade.pierce = pierce;
        blade.seeking = seeking;
        blade.delay = delay;
        // A random variant from 0 to 3, picked with the owner's random source.
        blade.entityData.set(VARIANT, owner.getRandom().nextInt(4));
        blade.entityData.set(GOLDEN, golden);
        // Faces the mark at spawn, and the copies into xRotO and yRotO keep the first rendered
        // frame from turning in from zero rotation.
        blade.face(blade.aim().subtract(pos));
        blade.xRotO = blade.getXRot();
        blade.yRotO = blade.getYRot();
        owner.level().addFreshEntity(blade);
        owner.level().playSound(null, pos.x, pos.y, pos.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 0.35F, 1.4F + owner.getRandom().nextFloat() * 0.4F);
        return blade;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(VARIANT, 0);
        builder.define(GOLDEN, false);
        builder.define(LAUNCHED, false);
    }

    public int variant() {
        return entityData.get(VARIANT);
    }

    public boolean golden() {
        return entityData.get(GOLDEN);
    }

    public boolean launched() {
        return entityData.get(LAUNCHED);
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    private void face(Vec3 dir) {
        // A near-zero direction keeps the last rotation, because atan2 of zeros would snap yaw and
        // pitch to 0.
        if (dir.lengthSqr() < 1.0E-6) {
            return;
        }
        // Yaw comes from x and z, and pitch from y against the horizontal length, both in degrees.
        // For example, direction (1, 0, 0) gives yaw 90 and pitch 0.
        this.setYRot((float) (Mth.atan2(dir.x, dir.z) * (float) (180.0 / Math.PI)));
        this.setXRot((float) (Mth.atan2(dir.y, dir.horizontalDistance()) * (float) (180.0 / Math.PI)));
    }

    /** Unit vector along the blade's current yaw and pitch. */
    public Vec3 pointing() {
        float yaw = this.getYRot() * (float) (Math.PI / 180);
        float pitch = this.getXRot() * (float) (Math.PI / 180);
        // Inverse of face: yaw 90 and pitch 0 give sin 90 · cos 0 = 1, so the result is (1, 0, 0).
        return new Vec3(Mth.sin(yaw) * Mth.cos(pitch), Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
    }

    private Vec3 aim() {
        // Once the target is null or dead, the blade falls back to the fixed aimPoint.
        return (target != null && target.isAlive()) ? target.getBoundingBox().getCenter() : aimPoint;
    }

    @Override
    public void tick() {
        super.tick();
        // Stores the rotation at the start of the tick as the previous one, so rendering
        // interpolates only this tick's turn.
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();

        if (level().isClientSide()) {
            clientEffects();
            return;
        }

        // The blade is discarded if its owner is not a live ServerPlayer in this level.
        if (!(getOwner() instanceof ServerPlayer owner) || !owner.isAlive() || owner.level() != level()) {
            discard();
            return;
        }

        if (delay > 0) {
            face(aim().subtract(position()));
            // Launches on the tick the delay reaches zero, along the direction to the aim at that
            // moment.
            if (--delay == 0) {
                setDeltaMovement(aim().subtract(position()).normalize().scale(SPEED));
                entityData.set(LAUNCHED, true);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.TRIDENT_THROW.value(),
                        SoundSource.PLAYERS, 0.5F, 1.3F);
            }
            return;
        }
        // After the FLIGHT count, the blade vanishes before it moves again.
        if (++flown > FLIGHT) {
            vanish();
            return;
        }

        Vec3 motion = getDeltaMovement();
        // Seeking blends 35% toward the target, then renormalizes. For example, motion (2.2, 0, 0)
        // toward a target along +z lerps to (1.43, 0, 0.77), a turn of about 28 degrees, rescaled
        // to 2.2.
        if (seeking && target != null && target.isAlive()) {
            Vec3 want = target.getBoundingBox().getCenter().subtract(position()).normalize().scale(SPEED);
            motion = motion.lerp(want, 0.35).normalize().scale(SPEED);
        }
        Vec3 from = position();
        Vec3 to = from.add(motion);
        // Cuts the step short at the first block collider, so strikes beyond a wall are never
        // counted.
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) {
            to = block.getLocation();
        }
        // A loose box around the segment gathers candidates, and the precise test below decides
        // which are hit.
        List<Entity> hits = level().getEntities(this, new AABB(from, to).inflate(0.8),
                e -> canStrike(owner, e));
        // Sorting matters because pierce can run out partway through, and then only the nearer
        // foes get struck.
        hits.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from))); // nearest first along the path
        for (Entity entity : hits) {
            AABB box = entity.getBoundingBox().inflate(0.35);
            // Since && binds first, an entity is skipped when the segment neither starts inside
            // nor crosses its widened box. The id is recorded only when the segment does meet the
            // box, and an id already in struck is also skipped.
            if (!box.contains(from) && box.clip(from, to).isEmpty() || !struck.add(entity.getId())) {
                continue;
            }
            strike(owner, (LivingEntity) entity);
            // Post-decrement: with pierce 2, the checks see 2, then 1, then 0, so the third strike
            // ends the blade at that victim's centre.
            if (pierce-- <= 0) {
                setPos(entity.getBoundingBox().getCenter());
                vanish();
                return;
            }
        }

        // Moves to the end of the step, or to the block hit point, and only then vanishes on a
        // block, after striking along the way.
        setPos(to);
        if (block.getType() != HitResult.Type.MISS) {
            vanish();
            return;
        }
        setDeltaMovement(motion);
        face(motion);
    }

    private boolean canStrike(ServerPlayer owner, Entity entity) {
        // A valid target is living, alive and not an ally by GlaiveTargets.isAlly.
        return entity instanceof LivingEntity living && living.isAlive() && !GlaiveTargets.isAlly(owner, entity);
    }

    private void strike(ServerPlayer owner, LivingEntity victim) {
        ServerLevel level = (ServerLevel) level();
        // Clearing the hurt cooldown lets this strike land even if the victim was just hit.
        victim.invulnerableTime = 0;
        // Knockback and credit happen only when the hurt succeeds; the sound and the decree happen
        // either way.
        if (Hurt.hurt(victim, damageSources().thrown(this, owner), damage)) {
            Vec3 push = getDeltaMovement().normalize();
            // Passing the reversed travel direction pushes the victim along the blade's path.
            victim.knockback(0.25, -push.x, -push.z);
            KingsKeyItem.credit(owner, "strike", 0.25);
        }
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.TRIDENT_HIT,
                SoundSource.PLAYERS, 0.5F, 1.2F);
        if (golden()) {
            decree(owner, victim);
        }
    }

    /** The golden decree: a flash at the mark and half the blow leaping to those standing near it. */
    private void decree(ServerPlayer owner, LivingEntity victim) {
        ServerLevel level = (ServerLevel) level();
        Vec3 at = victim.getBoundingBox().getCenter();
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
                at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.sendParticles(PORTAL_GOLD, at.x, at.y, at.z, 30, 1.0, 0.6, 1.0, 0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.6F, 1.5F);
        // A block-aligned box widened by the radius gathers candidates, and the squared-distance
        // test then keeps a sphere around the mark.
        List<LivingEntity> around = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(BlockPos.containing(at)).inflate(DECREE_RADIUS),
                e -> e != victim && canStrike(owner, e) && e.distanceToSqr(at) <= DECREE_RADIUS * DECREE_RADIUS);
        for (LivingEntity near : around) {
            // Splash ignores struck, so a foe near several victims can take several half blows.
            near.invulnerableTime = 0;
            Hurt.hurt(near, damageSources().thrown(this, owner), damage * 0.5F);
        }
    }

    private void vanish() {
        if (level() instanceof ServerLevel level) {
            // Server particles reach clients before discard removes the blade.
            level.sendParticles(TRAIL_GOLD, getX(), getY(), getZ(), 8, 0.2, 0.2, 0.2, 0);
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 2, 0.1, 0.1, 0.1, 0.02);
        }
        discard();
    }

    private void clientEffects() {
        Vec3 dir = pointing();
        if (!launched()) {
            // A ring of motes behind the blade while it waits to launch.
            Vec3 up = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 u = dir.cross(up).normalize();
            Vec3 v = u.cross(dir).normalize();
            // u and v span the plane facing the blade, and the ring sits 0.55 behind the blade's
            // position.
            Vec3 centre = position().subtract(dir.scale(0.55));
            for (int i = 0; i < 6; i++) {
                // The ring turns 0.35 of a circle per tick, and the six motes sit 60 degrees
                // apart.
                double a = (tickCount * 0.35 + i / 6.0) * (float) (Math.PI * 2);
                // The radius jitters between 0.55 and 0.63 so the ring shimmers.
                double r = 0.55 + random.nextDouble() * 0.08;
                Vec3 p = centre.add(u.scale(Math.cos(a) * r)).add(v.scale(Math.sin(a) * r));
                level().addParticle(PORTAL_GOLD, p.x, p.y, p.z, 0, 0, 0);
            }
            // Now and then a star drifts out along the blade.
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.END_ROD, centre.x, centre.y, centre.z,
                        dir.x * 0.02, dir.y * 0.02, dir.z * 0.02);
            }
        } else {
            level().addParticle(TRAIL_GOLD, getX(), getY(), getZ(), 0, 0, 0);
            if (golden()) {
                level().addParticle(ParticleTypes.WAX_OFF, getX(), getY(), getZ(), 0, 0, 0);
            }
        }
    }
}
