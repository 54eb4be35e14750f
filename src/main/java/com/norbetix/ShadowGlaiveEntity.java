/*
 * create builds a thrown glaive from the player's view and copies the weapon. For the centre shot,
 * it also picks the living foe that the aim line meets first. Each server tick ages the glaive and
 * flies it straight until it meets something, or homes at HOMING_SPEED on a target. Each strike
 * records the victim, scales damage by momentum times the prior hits, and then chains through
 * locateTarget or calls finish. finish hands the glaive to tickReturn when return is on and it hit
 * something; otherwise it is discarded. Kills may split off two shards that inherit the struck
 * set. The client only moves the glaive by its synced motion and draws sparks.
 */
package com.norbetix;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The projectile side of the shadow glaive. It flies where it was aimed, strikes whatever it
 * meets, and then homes onto the next target within its radius.
 */
public class ShadowGlaiveEntity extends Projectile {
    /**
     * THROW_SPEED feeds shootFromRotation. HOMING_SPEED drives homing and shards, and 1.4 times it
     * drives the return.
     */
    private static final float THROW_SPEED = 1.0F;
    private static final double HOMING_SPEED = 0.75;
    private static final double AIM_DISTANCE = 32.0;
    /**
     * Life cap in ticks for a full glaive; tick caps shards at 100 instead.
     */
    private static final int MAX_LIFE = 300;
    /** How many foes a split shard may strike before it dies. */
    private static final int SHARD_HITS = 2;
    /**
     * Multiplier on the parent's damage, so 4 becomes 2.
     */
    private static final float SHARD_DAMAGE = 0.5F;

    private float damage = 4.0F;
    /**
     * Strikes allowed before finish; create clamps this to at least 1.
     */
    private int maxHits = 3;
    private double radius = 4.0;
    private boolean returnEnabled;
    /**
     * Damage growth per earlier strike, applied in strike.
     */
    private double momentum;
    private boolean splitEnabled;
    /** Shards are weaker, split no further, never return and live shorter. */
    private boolean shard;
    private GlaiveTargets.Mode mode = GlaiveTargets.Mode.HOSTILE;
    private int hits;
    /**
     * Set by the first strike, and from the start for shards. It turns off the straight-flight
     * wall handling and starts the every-other-tick search at once.
     */
    private boolean bounced;
    private boolean returning;
    private int life;
    /**
     * Counts straight-flight ticks whose step meets a block. It is never reset, so these ticks
     * need not be consecutive.
     */
    private int phaseTicks;
    private static final int MAX_PHASE_TICKS = 6;
    @Nullable
    private LivingEntity target;
    /**
     * Ids already struck; both canStrike and locateTarget exclude them.
     */
    private final IntOpenHashSet struck = new IntOpenHashSet();
    /**
     * Passed to GlaiveEnchantments.hurt and the GlaiveBonus lookups; when it is empty,
     * getWeaponItem returns null.
     */
    private ItemStack weapon = ItemStack.EMPTY;

    public ShadowGlaiveEntity(EntityType<? extends ShadowGlaiveEntity> type, Level level) {
        super(type, level);
    }

    /** Creates a weaker shard flying off from here in the given direction. */
    private ShadowGlaiveEntity spawnShard(Vec3 direction) {
        // Builds a shard but does not add it to the level; split does that.
        ShadowGlaiveEntity piece = new ShadowGlaiveEntity(ModRegistry.SHADOW_GLAIVE_ENTITY.get(), level());
        piece.setOwner(getOwner());
        // The shard shares the parent's ItemStack reference rather than a copy.
        piece.weapon = this.weapon;
        piece.damage = this.damage * SHARD_DAMAGE;
        piece.maxHits = SHARD_HITS;
        piece.radius = this.radius;
        piece.mode = this.mode;
        piece.shard = true;
        piece.bounced = true; // no throw phasing
        // Copies the parent's ids at split time only, so strikes made after that are not shared.
        piece.struck.addAll(this.struck); // never re-hit the same foe
        piece.setPos(getX(), getY(), getZ());
        // returnEnabled and splitEnabled keep their false defaults, so shards never return or
        // split.
        piece.setDeltaMovement(direction.normalize().scale(HOMING_SPEED));
        return piece;
    }

    static ShadowGlaiveEntity create(Level level, Player owner, float damage, int maxHits, double radius,
                                     boolean returnEnabled, double momentum, boolean split,
                                     GlaiveTargets.Mode mode, ItemStack weapon, float yawOffset) {
        ShadowGlaiveEntity glaive = new ShadowGlaiveEntity(ModRegistry.SHADOW_GLAIVE_ENTITY.get(), level);
        glaive.setOwner(owner);
        // A copy, so later changes to the player's stack do not reach this glaive.
        glaive.weapon = weapon.copy();
        glaive.damage = damage;
        glaive.maxHits = Math.max(1, maxHits);
        glaive.radius = radius;
        glaive.returnEnabled = returnEnabled;
        glaive.momentum = momentum;
        glaive.splitEnabled = split;
        glaive.mode = mode;
        glaive.setPos(owner.getX(), owner.getY() + owner.getBbHeight() * 0.5, owner.getZ());
        // The yaw offset fans out spread shots, with zero inaccuracy.
        glaive.shootFromRotation(owner, owner.getXRot(), owner.getYRot() + yawOffset, 0.0F, THROW_SPEED, 0.0F);
        if (yawOffset == 0.0F) {
            glaive.target = findAimedTarget(owner);
        }
        // Spread shots fly on their own; only the centre shot homes onto what you aimed at.
        return glaive;
    }

    @Nullable
    private static LivingEntity findAimedTarget(Player owner) {
        Vec3 start = owner.getEyePosition();
        // The aim line runs 32 blocks along the view.
        Vec3 end = start.add(owner.getViewVector(1.0F).scale(AIM_DISTANCE));
        // The aim line stops at the first wall, so nothing behind it is picked.
        HitResult wall = owner.level().clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        if (wall.getType() != HitResult.Type.MISS) {
            end = wall.getLocation();
        }
        // A loose box swept along the aim line, widened by 1, gathers candidates for the precise
        // clip test.
        AABB area = owner.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity entity : owner.level().getEntitiesOfClass(LivingEntity.class, area,
                e -> e != owner && e.isAlive() && !GlaiveTargets.isAlly(owner, e))) {
            // A foe counts only if the line crosses its box widened by 0.5, and the nearest entry
            // point wins. For example, foes entered at 5 and 9 blocks compare 25 against 81, so
            // the first is picked.
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.5).clip(start, end);
            if (hit.isPresent()) {
                double distance = start.distanceToSqr(hit.get());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = entity;
                }
            }
        }
        return best;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // Three sparks each tick at the previous position.
            for (int i = 0; i < 3; i++) {
                level().addParticle(Sparks.spark(255, random.nextInt(100), 255, 0.2F, 30, 0.99F),
                        xo, yo, zo,
                        (random.nextFloat() - 0.5F) * 0.02F, 0.0, (random.nextFloat() - 0.5F) * 0.02F);
            }
            // The client moves the glaive by its synced motion.
            Vec3 motion = getDeltaMovement();
            // The server moves the glaive with setPos rather than entity movement, so the client
            // applies the synced motion itself.
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }

        // Shards live up to 100 ticks, and other glaives up to MAX_LIFE.
        if (++life > (shard ? 100 : MAX_LIFE)) {
            discard();
            return;
        }
        if (returning) {
            tickReturn();
            return;
        }

        // Drops a target that died, was removed or changed level.
        if (target != null && (!target.isAlive() || target.isRemoved() || target.level() != level())) {
            target = null;
        }
        if (target == null) {
            // A throw that has struck nothing and has no target after 30 ticks ends.
            if (!bounced && life > 30) {
                finish();
                return;
            }
            // Search every other tick. A fresh throw waits 10 ticks before searching, but a shard
            // searches at once.
            if ((bounced || life > 10) && life % 2 == 0) {
                locateTarget();
            }
        }

        if (target != null) {
            // Aims at the target's mid-height.
            Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
            Vec3 toward = aim.subtract(position());
            setDeltaMovement(toward.normalize().scale(HOMING_SPEED));
            // Flags the new motion for syncing, which the client uses to move the glaive.
            needsSync = true;

            // The box reaches 3 blocks up and down, and break limits the glaive to one strike per
            // tick.
            for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(0.3, 3.0, 0.3), this::canStrike)) {
                strike(hit);
                break;
            }
        } else if (!bounced) {
            Vec3 motion = getDeltaMovement();
            // After passing through walls for too long, find a target or end the throw.
            HitResult wall = level().clip(new ClipContext(position(), position().add(motion),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // Because && short-circuits, phaseTicks grows only on ticks that meet a block. On the
            // seventh such tick the glaive searches, and it finishes if nothing is found.
            if (wall.getType() != HitResult.Type.MISS && ++phaseTicks > MAX_PHASE_TICKS) {
                locateTarget();
                if (target == null) {
                    finish();
                    return;
                }
            }
            for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().expandTowards(motion).inflate(0.3), this::canStrike)) {
                strike(hit);
                break;
            }
        } else if (shard && life > 20) {
            discard(); // a shard that finds nobody soon vanishes
            return;
        }

        // strike can discard the glaive through finish, or switch it to returning, and either case
        // skips the move.
        if (!isRemoved() && !returning) {
            Vec3 motion = getDeltaMovement();
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        }
    }

    private void tickReturn() {
        // Discards the glaive unless its owner is a live player in this level.
        if (!(getOwner() instanceof Player owner) || !owner.isAlive() || owner.level() != level()) {
            discard();
            return;
        }
        Vec3 toOwner = owner.position().add(0.0, owner.getBbHeight() * 0.5, 0.0).subtract(position());
        // Within about 1.22 blocks of the owner's centre, the glaive counts as returned.
        if (toOwner.lengthSqr() < 1.5) {
            ShadowGlaiveItem.onGlaiveReturned(owner);
            discard();
            return;
        }
        // Returns at 1.05 blocks per tick.
        Vec3 motion = toOwner.normalize().scale(HOMING_SPEED * 1.4);
        setDeltaMovement(motion);
        needsSync = true;
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    private boolean canStrike(LivingEntity entity) {
        var owner = getOwner();
        // The current target is exempt from the mode check, but other foes must match the mode.
        return entity.isAlive()
                && !struck.contains(entity.getId())
                && !GlaiveTargets.isAlly(owner, entity)
                && (entity == target || GlaiveTargets.matches(mode, owner, entity));
    }

    private void strike(LivingEntity entity) {
        var owner = getOwner();
        // Recorded before the hurt, so a failed hit is not retried.
        struck.add(entity.getId());
        // For example, damage 4 with momentum 0.25 on the third strike (hits 2) gives 4 × 1.5 = 6.
        float hitDamage = damage * (float) (1.0 + momentum * hits);
        if (GlaiveEnchantments.hurt(this, entity,
                damageSources().thrown(this, owner != null ? owner : this), hitDamage, weapon)) {
            if (owner instanceof Player player) {
                if (shard) {
                    ShadowGlaiveItem.award(player, "glaive", "split_hit", 1.0, "split_hits");
                } else {
                    ShadowGlaiveItem.award(player, "glaive", "hit", 1.0, "targets_hit");
                }
            }
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 0.5F, 1.6F + random.nextFloat() * 0.3F);
            if (!entity.isAlive()) {
                // Only a kill by a non-shard splits, either always when splitEnabled is set or by
                // chance from the SPLIT bonus.
                if (!shard && (splitEnabled || random.nextDouble() < GlaiveBonus.get(weapon, GlaiveBonus.Stat.SPLIT))) {
                    split();
                }
                if (owner instanceof Player player && random.nextDouble() < GlaiveBonus.get(weapon, GlaiveBonus.Stat.SOUL_HARVEST)) {
                    ShadowGlaiveItem.refundCharge(player);
                }
            }
        }
        // Counts every strike, even one whose hurt failed.
        hits++;
        bounced = true;
        target = null;
        if (hits >= maxHits) {
            finish();
            return;
        }
        // Chains to the next target within radius, or finishes if none is found.
        locateTarget();
        if (target == null) {
            finish();
        }
    }

    /** Fans the glaive into two shards curling off to the sides of its flight path. */
    private void split() {
        Vec3 forward = getDeltaMovement().lengthSqr() > 1.0E-4
                ? getDeltaMovement().normalize()
                : new Vec3(1, 0, 0);
        // A horizontal perpendicular: for a level forward vector, forward plus or minus side gives
        // two directions 45 degrees to each side.
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        level().addFreshEntity(spawnShard(forward.add(side)));
        level().addFreshEntity(spawnShard(forward.subtract(side)));
        if (level() instanceof ServerLevel server) {
            server.sendParticles(Sparks.spark(180, 60, 255, 0.3F, 25, 0.9F),
                    getX(), getY(), getZ(), 20, 0.3, 0.3, 0.3, 0.1);
        }
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.PLAYERS, 0.7F, 1.4F);
    }

    private void locateTarget() {
        var owner = getOwner();
        // Targets already chased by the owner's other glaives are picked last among equals.
        IntOpenHashSet claimed = new IntOpenHashSet();
        for (ShadowGlaiveEntity other : level().getEntitiesOfClass(ShadowGlaiveEntity.class,
                getBoundingBox().inflate(radius + 16.0),
                g -> g != this && !g.returning && g.target != null && g.getOwner() == owner)) {
            claimed.add(other.target.getId());
        }
        // Candidates are unstruck foes within radius that match the mode. A visible but claimed
        // foe still beats an unseen, unclaimed one.
        target = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                        e -> !struck.contains(e.getId()) && GlaiveTargets.matches(mode, owner, e))
                .stream()
                // Visible first, then unclaimed, then nearest.
                .min(Comparator.<LivingEntity>comparingInt(e -> e.hasLineOfSight(this) ? 0 : 1)
                        .thenComparingInt(e -> claimed.contains(e.getId()) ? 1 : 0)
                        .thenComparingDouble(e -> e.distanceToSqr(this)))
                .orElse(null);
    }

    private void finish() {
        // Only a full glaive that struck at least once returns; any other is discarded.
        if (returnEnabled && !shard && hits > 0) {
            returning = true;
            target = null;
        } else {
            discard();
        }
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    @Nullable
    public ItemStack getWeaponItem() {
        // Reports no weapon when the stack is empty.
        return weapon.isEmpty() ? null : weapon;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A loaded glaive starts at MAX_LIFE, which exceeds either cap on its next server tick, so
        // it is discarded.
        life = MAX_LIFE;
    }
}
