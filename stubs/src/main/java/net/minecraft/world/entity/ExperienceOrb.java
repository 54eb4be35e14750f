// Stand-in for Minecraft's ExperienceOrb: an amount of experience (standing for count orbs) that drifts to a player within
// eight blocks and is collected on touch, posting PlayerXpEvent.PickupXp. No mending.
package net.minecraft.world.entity;

import java.util.Comparator;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Holds an amount of experience that pulls toward the nearest non-spectator player within eight
 * blocks and pays out on touch. An orb is discarded after LIFETIME ticks or once its count is used
 * up. Count only changes through loading and touches here, because orbs never merge with one
 * another.
 */
public class ExperienceOrb extends Entity {
    private static final int LIFETIME = 6000;
    private int value;
    private int count = 1;
    private int age;
    @Nullable private Player followingPlayer;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement((random.nextDouble() * 0.2 - 0.1) * 2.0, random.nextDouble() * 0.2 * 2.0, (random.nextDouble() * 0.2 - 0.1) * 2.0);
        this.value = value;
    }

    /** Drops the amount as orbs of the usual sizes. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // Every part of the amount becomes a new orb here. Minecraft first tries to merge a part
        // into a nearby orb of the same value.
        while (amount > 0) {
            int orb = getExperienceValue(amount);
            amount -= orb;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, orb));
        }
    }

    public static int getExperienceValue(int amount) {
        for (int size : new int[] {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3}) {
            if (amount >= size) return size;
        }
        return 1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        if (tickCount % 20 == 1 || followingPlayer != null && (followingPlayer.isSpectator() || followingPlayer.distanceToSqr(this) > 64.0)) {
            followingPlayer = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(8.0), p -> !p.isSpectator() && p.isAlive())
                    .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        }
        if (followingPlayer != null) {
            Vec3 to = new Vec3(followingPlayer.getX() - getX(), followingPlayer.getEyeY() / 2.0 + followingPlayer.getY() / 2.0 - getY(), followingPlayer.getZ() - getZ());
            double pull = 1.0 - to.length() / 8.0;
            if (pull > 0.0) {
                setDeltaMovement(getDeltaMovement().add(to.normalize().scale(pull * pull * 0.1)));
            }
        }
        move(MoverType.SELF, getDeltaMovement());
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * friction, m.y * 0.98, m.z * friction);
        if (!level().isClientSide() && ++age >= LIFETIME) {
            discard();
        }
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    /** One orb of the count per touch, after PickupXp; the value is read after the listeners may have changed it. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || player.takeXpDelay != 0) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this)).isCanceled()) {
            return;
        }
        player.takeXpDelay = 2;
        if (value > 0) {
            player.giveExperiencePoints(value);
        }
        if (--count <= 0) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("Value", value);
        output.putInt("Count", count);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        value = input.getIntOr("Value", 0);
        count = Math.max(input.getIntOr("Count", 1), 1);
    }
}
