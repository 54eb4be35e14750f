package com.norbetix;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The eye the Golden Eye launches. Like an eye of ender it flies towards its mark, rising as it
 * goes and slowing as it nears, and shatters when its flight is over. It drops nothing: the relic
 * stays with its owner.
 */
public class GoldenEyeEntity extends Projectile implements ItemSupplier {
    /** Farthest the eye flies towards a distant mark before it shatters. */
    private static final double REACH = 12.0;
    private static final int FLIGHT = 80;

    private final ItemStack shown = new ItemStack(ModRegistry.GOLDEN_EYE.get());
    @Nullable
    private Vec3 aim;
    private int life;

    public GoldenEyeEntity(EntityType<? extends GoldenEyeEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public static GoldenEyeEntity create(Level level, double x, double y, double z) {
        GoldenEyeEntity eye = new GoldenEyeEntity(ModRegistry.GOLDEN_EYE_ENTITY.get(), level);
        eye.setPos(x, y, z);
        return eye;
    }

    /** Aims at the mark; a far one is flown towards, rising, for at most REACH blocks. */
    public void signalTo(BlockPos pos) {
        Vec3 to = Vec3.atCenterOf(pos).subtract(position());
        double flat = to.horizontalDistance();
        aim = flat > REACH ? position().add(to.x / flat * REACH, 8.0, to.z / flat * REACH) : Vec3.atCenterOf(pos);
        life = 0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public ItemStack getItem() {
        return shown;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (aim != null) {
            // Ease towards the mark: fast while far, slower in the last blocks, climbing to its height.
            Vec3 to = aim.subtract(position());
            double flat = to.horizontalDistance();
            double speed = Math.min(0.4, flat * 0.08);
            Vec3 want = flat < 1.0E-3 ? Vec3.ZERO
                    : new Vec3(to.x / flat * speed, Math.max(-0.1, Math.min(0.15, to.y * 0.05)), to.z / flat * speed);
            setDeltaMovement(getDeltaMovement().lerp(want, 0.15));
        }
        setPos(position().add(getDeltaMovement()));
        if (level().isClientSide()) {
            level().addParticle(ParticleTypes.WAX_OFF, getX(), getY(), getZ(), 0, 0, 0);
            return;
        }
        if (++life > FLIGHT) {
            ServerLevel level = (ServerLevel) level();
            level.sendParticles(RoyalBladeEntity.PORTAL_GOLD, getX(), getY(), getZ(), 16, 0.2, 0.2, 0.2, 0);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDER_EYE_DEATH, SoundSource.NEUTRAL, 1.0F, 1.2F);
            discard();
        }
    }
}
