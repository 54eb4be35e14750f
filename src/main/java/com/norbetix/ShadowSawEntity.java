/*
 * Builds a thrown saw from the owner's state, sends it along the owner's look, then drives it from
 * tick() in two phases that share the age and returning fields. While cutting it falls under
 * gravity and slows on the ground. Every hitInterval ticks, cut() damages living targets it
 * touches that pass the mode filter. After duration ticks, or after recall() or a reload, it
 * ignores collisions and steers at the owner at a fixed speed. On arrival it reports back and
 * removes itself. Movement runs on both sides, but cutting, homing and particles run only on the
 * server.
 */
package com.norbetix;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

/** The Shadow Saw: launched along the owner's look, it falls and slows on the ground while cutting nearby targets on a fixed
 *  cadence. Once its duration is spent or it is recalled, it goes nonsolid and flies straight back to its owner. */
public class ShadowSawEntity extends Projectile {
    /**
     * Speed of the return flight in blocks per tick; it is the length of the velocity vector set
     * each tick while homing.
     */
    private static final double RETURN_SPEED = 0.75;

    private float damage = 1.0f;
    private int hitInterval = 20;
    private int duration = 600;
    private GlaiveTargets.Mode mode = GlaiveTargets.Mode.HOSTILE;
    private boolean returning;
    /**
     * Ticks since this saw was created; it is checked against duration and hitInterval.
     */
    private int age;
    private ItemStack weapon = ItemStack.EMPTY;

    public ShadowSawEntity(EntityType<? extends ShadowSawEntity> type, Level level) {
        super(type, level);
    }

    static ShadowSawEntity create(Level level, Player owner, float damage, int hitIntervalTicks, int durationTicks,
                                  GlaiveTargets.Mode mode, ItemStack weapon) {
        ShadowSawEntity saw = new ShadowSawEntity(ModRegistry.SHADOW_SAW_ENTITY.get(), level);
        saw.setOwner(owner);
        // Copied so that later changes to the player's held stack do not alter the stack this saw
        // uses for damage.
        saw.weapon = weapon.copy();
        saw.damage = damage;
        // Floor of 2 ticks; it also keeps the age % hitInterval test in tick() away from a modulo
        // by zero.
        saw.hitInterval = Math.max(2, hitIntervalTicks);
        saw.duration = Math.max(40, durationTicks);
        saw.mode = mode;
        saw.setPos(owner.getX(), owner.getY() + owner.getBbHeight() * 0.5, owner.getZ());
        // Zero inaccuracy and speed 1.0, so the saw leaves at exactly 1 block per tick along the
        // owner's look.
        saw.shootFromRotation(owner, owner.getXRot(), owner.getYRot(), 0.0f, 1.0f, 0.0f);
        return saw;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {

    }

    /** Flip from cutting to flying home. */
    public void recall() {
        this.returning = true;
    }

    @Override
    public void tick() {
        super.tick();
        this.age++;

        if (!this.returning) {
            noPhysics = false;
            // Ground friction compounds each tick, so a speed of 1.0 becomes 0.75, then 0.5625. In
            // the air, 0.05 is added downward per tick instead.
            if (onGround()) {
                setDeltaMovement(getDeltaMovement().multiply(0.75, 0.75, 0.75));
            } else {
                setDeltaMovement(getDeltaMovement().add(0.0, -0.05, 0.0));
            }
        }
        // Runs on both sides so clients move the saw locally. While returning, it uses the
        // velocity the server set on the previous tick.
        move(MoverType.SELF, getDeltaMovement());

        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        if (this.age >= this.duration) {
            this.returning = true;
        }
        if (this.returning) {
            noPhysics = true;
            // A dead owner, an owner in another dimension, or an owner who is not a player has no
            // home to return to, so the saw is removed.
            if (!(getOwner() instanceof Player player && player.isAlive() && player.level() == level())) {
                discard();
                return;
            }
            Vec3 home = player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);
            // Arrival radius is at least one block, or the saw's width if that is larger.
            if (home.distanceTo(position()) > Math.max(1.0, getBbWidth())) {
                setDeltaMovement(home.subtract(position()).normalize().scale(RETURN_SPEED));
                // Forces the new homing velocity out to clients, whose own tick does not steer.
                needsSync = true;
            } else {
                ShadowGlaiveItem.onSawReturned(player, getStringUUID());
                discard();
                return;
            }
        }

        // Cutting also continues during the return flight. With the default interval of 20, the
        // first cut comes on the 20th tick.
        if (this.age % this.hitInterval == 0) {
            cut();
        }
        for (int i = 0; i < 5; i++) {
            // The angle grows with age, so the five sparks spin around the saw on a 1.5 block
            // ring, each with its own phase offset.
            float angle = -(this.age * 20 + i * 120) * 0.0105f;
            double dx = getX() + 1.5 * Mth.sin(Mth.PI + angle);
            double dz = getZ() + 1.5 * Mth.cos(angle);
            serverLevel.sendParticles(Sparks.spark(200, 0, 255, 0.075f, 20, 0.95f), dx, getY() + 0.25, dz, 1, 0.01, 0.01, 0.01,
                    0.025);
        }
        serverLevel.sendParticles(Sparks.spark(102, 0, 255, 0.1f, 20, 0.9f), getX(), getY() + 0.3, getZ(), 2, 0.25, 0.1, 0.25,
                0.02);
    }

    private void cut() {
        Entity owner = getOwner();
        boolean hitAny = false;
        // Looks for living targets within half a block of the saw's box. If there is no owner, the
        // saw itself is named as the attacker. Each successful hit grants the owner progress, but
        // the sweep sound plays once per cut.
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.5),
                e -> GlaiveTargets.matches(this.mode, owner, e))) {
            if (GlaiveEnchantments.hurt(this, target, damageSources().thrown(this, owner != null ? owner : this), this.damage,
                    this.weapon)) {
                hitAny = true;
                if (owner instanceof Player player) {
                    ShadowGlaiveItem.award(player, "shadow_saw", "saw_hit", 0.5, "saw_hits");
                }
            }
        }
        if (hitAny) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.35f, 0.7f);
        }
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public ItemStack getWeaponItem() {
        // An empty stack is reported as no weapon at all.
        return this.weapon.isEmpty() ? null : this.weapon;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A saw loaded from save always heads home.
        this.returning = true;
    }

}
