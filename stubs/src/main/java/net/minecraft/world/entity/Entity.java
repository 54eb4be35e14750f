// Stand-in for Minecraft's Entity: position, motion, rotation, box, fire, fall and flags in a shareable state holder; moves against the level's block boxes. No riding, teams or rendering.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** The mutable state of an entity; a client mirror (LocalPlayer) shares the server entity's holder. */
    protected static class State {
        double x, y, z;
        Vec3 motion = Vec3.ZERO;
        float yRot, xRot;
        AABB box = new AABB(0, 0, 0, 0, 0, 0);
        boolean onGround, shift, sprinting, noGravity, glowing;
        int fireTicks, frozenTicks;
        @Nullable RemovalReason removed;
        @Nullable CompoundTag persistent;
    }

    protected final State state;
    private final EntityType<?> type;
    private Level level;
    private int id;
    private final UUID uuid;
    protected final RandomSource random;
    protected final SynchedEntityData entityData;
    /** The server entity this one mirrors, or null. */
    @Nullable protected final Entity mirrorOf;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    public int tickCount;
    public double fallDistance;
    public int invulnerableTime;
    public boolean noPhysics, hurtMarked, needsSync;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.state = new State();
        this.mirrorOf = null;
        this.id = NEXT_ID.incrementAndGet();
        this.random = RandomSource.create();
        // Both random halves are used as they come, so the UUID's version and variant bits are
        // whatever the random gives. Minecraft forces them to those of a random (version 4) UUID.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    /** A mirror of another entity in another level view: same identity, same state objects. */
    protected Entity(Entity mirrorOf, Level level) {
        this.type = mirrorOf.type;
        this.level = level;
        this.state = mirrorOf.state;
        this.mirrorOf = mirrorOf;
        this.id = mirrorOf.id;
        this.uuid = mirrorOf.uuid;
        this.random = mirrorOf.random;
        this.entityData = mirrorOf.entityData;
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }
    public boolean is(TagKey<EntityType<?>> tag) { return type.is(tag); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }

    public Component getName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    // ---- position, rotation, motion

    public double getX() { return state.x; }
    public double getY() { return state.y; }
    public double getZ() { return state.z; }
    public double getY(double scale) { return state.y + getBbHeight() * scale; }
    public int getBlockX() { return Mth.floor(state.x); }
    public int getBlockY() { return Mth.floor(state.y); }
    public int getBlockZ() { return Mth.floor(state.z); }
    public Vec3 position() { return new Vec3(state.x, state.y, state.z); }
    public BlockPos blockPosition() { return BlockPos.containing(state.x, state.y, state.z); }
    /**
     * The eyes always sit at 0.85 of the type's height, whatever the pose. In Minecraft a
     * crouching or swimming entity's eyes are lower, and a type may set its own eye height.
     */
    public float getEyeHeight() { return type.getHeight() * 0.85F; }
    public double getEyeY() { return state.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(state.x, getEyeY(), state.z); }

    public Vec3 getEyePosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, state.x), Mth.lerp(partial, yo, state.y) + getEyeHeight(), Mth.lerp(partial, zo, state.z));
    }

    public Vec3 getPosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, state.x), Mth.lerp(partial, yo, state.y), Mth.lerp(partial, zo, state.z));
    }

    /** The block the entity looks at within the distance, clipped against the set blocks. */
    public HitResult pick(double distance, float partial, boolean fluids) {
        Vec3 eye = getEyePosition(partial);
        Vec3 end = eye.add(getViewVector(partial).scale(distance));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public void setPos(double x, double y, double z) {
        state.x = x;
        state.y = y;
        state.z = z;
        state.box = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    protected AABB makeBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(state.x - w, state.y, state.z - w, state.x + w, state.y + getBbHeight(), state.z + w);
    }

    public AABB getBoundingBox() { return state.box; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        snapTo(x, y, z);
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
        resetFallDistance();
    }

    /** Moves the entity to the transition's level and place; returns the entity there. */
    @Nullable
    public Entity teleport(TeleportTransition transition) {
        ServerLevel to = transition.newLevel();
        // A change of level moves this same object and adds it to the new level, and nothing here
        // takes it out of the old one. Minecraft instead makes a copy in the new level and removes
        // the original.
        if (to != level) {
            level = to;
            to.addFreshEntity(this);
        }
        snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.deltaMovement());
        return this;
    }

    public void setOldPosAndRot() {
        xo = xOld = state.x;
        yo = yOld = state.y;
        zo = zOld = state.z;
        yRotO = state.yRot;
        xRotO = state.xRot;
    }

    public float getYRot() { return state.yRot; }
    public float getXRot() { return state.xRot; }
    public void setYRot(float yRot) { state.yRot = yRot; }
    public void setXRot(float xRot) { state.xRot = Math.max(-90F, Math.min(90F, xRot)); }
    public float getViewYRot(float partial) { return Mth.lerp(partial, yRotO, state.yRot); }
    public float getViewXRot(float partial) { return Mth.lerp(partial, xRotO, state.xRot); }
    public Direction getDirection() { return Direction.fromYRot(state.yRot); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public Vec3 getViewVector(float partial) {
        return calculateViewVector(getViewXRot(partial), getViewYRot(partial));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosPitch = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * cosPitch, -Mth.sin(pitch), Mth.cos(yaw) * cosPitch);
    }

    public Vec3 getDeltaMovement() { return state.motion; }
    public void setDeltaMovement(Vec3 motion) { state.motion = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(state.motion.add(x, y, z));
        needsSync = true;
    }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = state.x - x, dy = state.y - y, dz = state.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- ticking and movement

    public void tick() { baseTick(); }

    /** Old position, tick count, fire, freezing and the void; a mirror only copies the plain fields of its source. */
    public void baseTick() {
        if (mirrorOf != null) {
            copyFieldsFrom(mirrorOf);
            return;
        }
        setOldPosAndRot();
        tickCount++;
        if (level.isClientSide()) {
            return;
        }
        ServerLevel server = (ServerLevel) level;
        // Lava sets fire-immune entities alight here too. Minecraft skips both the burning and the
        // lava damage for them; here the fire branch below burns their ticks off four at a time.
        if (isInLava()) {
            igniteForSeconds(15.0F);
            hurtServer(server, damageSources().lava(), 4.0F);
        }
        if (state.fireTicks > 0) {
            if (fireImmune()) {
                setRemainingFireTicks(Math.max(0, state.fireTicks - 4));
            } else {
                if (state.fireTicks % 20 == 0 && !isInLava()) {
                    hurtServer(server, damageSources().onFire(), 1.0F);
                }
                setRemainingFireTicks(state.fireTicks - 1);
            }
        }
        // Water only puts out fire here. In Minecraft water also resets the fall distance and
        // pushes entities along with the current.
        if (isInWater()) {
            clearFire();
        }
        if (state.y < level.getMinY() - 64) {
            onBelowWorld();
        }
    }

    protected void copyFieldsFrom(Entity source) {
        xo = source.xo;
        yo = source.yo;
        zo = source.zo;
        xOld = source.xOld;
        yOld = source.yOld;
        zOld = source.zOld;
        yRotO = source.yRotO;
        xRotO = source.xRotO;
        tickCount = source.tickCount;
        // a client keeps its own fall, as in the game: the server's resets of it don't reach the client
        fallDistance = onGround() ? 0.0 : fallDistance + Math.max(0.0, yOld - getY());
        invulnerableTime = source.invulnerableTime;
    }

    protected void onBelowWorld() { discard(); }

    public boolean isNoGravity() { return state.noGravity; }
    public void setNoGravity(boolean noGravity) { state.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(state.motion.add(0.0, -gravity, 0.0));
        }
    }

    /** Moves by the given amount, stopped by the boxes of the blocks in the way; updates on-ground and the fall. */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(state.x + delta.x, state.y + delta.y, state.z + delta.z);
            return;
        }
        // The mover type is ignored. The entity neither steps up onto low ledges nor collides with
        // other entities or the world border, all of which Minecraft's movement handles.
        Vec3 moved = collide(delta);
        setPos(state.x + moved.x, state.y + moved.y, state.z + moved.z);
        boolean stopX = Math.abs(delta.x - moved.x) > 1.0E-5, stopZ = Math.abs(delta.z - moved.z) > 1.0E-5;
        boolean stopY = delta.y != moved.y;
        boolean ground = stopY && delta.y < 0.0;
        setOnGround(ground);
        if (ground) {
            if (fallDistance > 0.0) {
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            resetFallDistance();
        } else if (moved.y < 0.0) {
            fallDistance -= moved.y;
        }
        Vec3 motion = state.motion;
        if (stopX || stopY || stopZ) {
            setDeltaMovement(stopX ? 0.0 : motion.x, stopY ? 0.0 : motion.y, stopZ ? 0.0 : motion.z);
        }
    }

    private Vec3 collide(Vec3 delta) {
        AABB box = state.box;
        List<AABB> blocks = blockBoxes(box.expandTowards(delta));
        if (blocks.isEmpty()) {
            return delta;
        }
        // The axes are always clipped in the order Y, X, Z. Minecraft clips Y first and then takes
        // whichever horizontal axis has the larger movement, so sliding into a corner can end
        // differently.
        double dy = clip(blocks, box, 1, delta.y);
        box = box.move(0, dy, 0);
        double dx = clip(blocks, box, 0, delta.x);
        box = box.move(dx, 0, 0);
        double dz = clip(blocks, box, 2, delta.z);
        return new Vec3(dx, dy, dz);
    }

    /** The collision boxes of the set blocks that meet the given box. */
    protected List<AABB> blockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(area.minX - 1.0E-7), Mth.floor(area.minY - 1.0E-7), Mth.floor(area.minZ - 1.0E-7),
                Mth.floor(area.maxX + 1.0E-7), Mth.floor(area.maxY + 1.0E-7), Mth.floor(area.maxZ + 1.0E-7))) {
            BlockState block = level.getBlockState(pos);
            if (block.isAir()) {
                continue;
            }
            for (AABB part : block.getCollisionShape(level, pos).toAabbs()) {
                AABB moved = part.move(pos.getX(), pos.getY(), pos.getZ());
                if (moved.intersects(area)) {
                    boxes.add(moved);
                }
            }
        }
        return boxes;
    }

    private static double clip(List<AABB> blocks, AABB box, int axis, double d) {
        if (d == 0.0) {
            return 0.0;
        }
        for (AABB b : blocks) {
            if (!overlaps(b, box, (axis + 1) % 3) || !overlaps(b, box, (axis + 2) % 3)) {
                continue;
            }
            if (d > 0 && min(b, axis) >= max(box, axis) - 1.0E-7) {
                d = Math.min(d, min(b, axis) - max(box, axis));
            } else if (d < 0 && max(b, axis) <= min(box, axis) + 1.0E-7) {
                d = Math.max(d, max(b, axis) - min(box, axis));
            }
        }
        return d;
    }

    private static boolean overlaps(AABB a, AABB b, int axis) {
        return min(a, axis) < max(b, axis) - 1.0E-7 && max(a, axis) > min(b, axis) + 1.0E-7;
    }

    private static double min(AABB b, int axis) { return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ; }
    private static double max(AABB b, int axis) { return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ; }

    public boolean onGround() { return state.onGround; }
    public void setOnGround(boolean onGround) { state.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0.0; }

    /** Called on landing with the distance fallen; living entities post LivingFallEvent and take the damage. */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }

    // ---- fluids, fire, freezing

    public boolean isInWater() { return touchesFluid(FluidTags.WATER); }
    public boolean isInLava() { return touchesFluid(FluidTags.LAVA); }
    public boolean isUnderWater() { return isEyeInFluid(FluidTags.WATER); }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(state.x, getEyeY(), state.z)).is(fluid);
    }

    private boolean touchesFluid(TagKey<Fluid> fluid) {
        AABB box = state.box.deflate(0.001);
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            if (level.getFluidState(pos).is(fluid)) {
                return true;
            }
        }
        return false;
    }

    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isOnFire() { return !fireImmune() && state.fireTicks > 0; }
    public int getRemainingFireTicks() { return state.fireTicks; }
    public void setRemainingFireTicks(int ticks) { state.fireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0F)); }

    public void igniteForTicks(int ticks) {
        if (state.fireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public void clearFire() { setRemainingFireTicks(0); }
    public int getTicksFrozen() { return state.frozenTicks; }
    public void setTicksFrozen(int ticks) { state.frozenTicks = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return state.frozenTicks >= getTicksRequiredToFreeze(); }
    public boolean canFreeze() { return true; }

    // ---- flags

    public boolean isShiftKeyDown() { return state.shift; }
    public void setShiftKeyDown(boolean shift) { state.shift = shift; }
    /**
     * Crouching here is just the shift key. In Minecraft it is true only while the entity is in
     * the crouching pose.
     */
    public boolean isCrouching() { return state.shift; }
    public boolean isSprinting() { return state.sprinting; }
    public void setSprinting(boolean sprinting) { state.sprinting = sprinting; }
    /** Nothing makes entities invisible here: the stand-in has no invisibility effect. */
    public boolean isInvisible() { return false; }
    public boolean isSpectator() { return false; }
    public void setGlowingTag(boolean glowing) { state.glowing = glowing; }
    public boolean isCurrentlyGlowing() { return state.glowing; }
    public boolean isPassenger() { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isPushedByFluid() { return true; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean shouldBeSaved() { return true; }
    public boolean isAlliedTo(Entity other) { return false; }

    // ---- removal

    public enum RemovalReason {
        KILLED, DISCARDED
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return state.removed != null; }
    @Nullable public RemovalReason getRemovalReason() { return state.removed; }
    /**
     * Removal only records the reason, and a later call overwrites an earlier one. Minecraft keeps
     * the first reason and also tells the level through its callback, so the entity leaves it.
     */
    public void remove(RemovalReason reason) { state.removed = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public void checkDespawn() { }

    // ---- damage and interaction

    /** Non-living entities take no damage here. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // There is no invulnerable flag and no fall-immunity check here. In Minecraft,
        // invulnerable entities and types immune to fall damage also refuse damage.
        return isRemoved() || fireImmune() && isFire(source);
    }

    /** The fire damage types (vanilla's is_fire tag, for the types the stand-in makes). */
    static boolean isFire(DamageSource source) {
        return source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA);
    }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** A player stands in this entity's reach (items and orbs are picked up here). */
    public void playerTouch(Player player) { }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    /** Struck by lightning: set alight and hurt. */
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        setRemainingFireTicks(state.fireTicks + 1);
        if (state.fireTicks == 0) {
            igniteForSeconds(8.0F);
        }
        hurtServer(level, damageSources().lightningBolt(), 5.0F);
    }
    public void handleEntityEvent(byte id) { }
    @Nullable public ItemStack getWeaponItem() { return null; }
    @Nullable public ItemStack getPickResult() { return null; }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, state.x, state.y, state.z, stack.copy());
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // There is no silent flag, so the sound always plays. Minecraft skips sounds for silent
        // entities.
        level.playSound(null, state.x, state.y, state.z, sound, getSoundSource(), volume, pitch);
    }

    // ---- saved and persistent data

    /** NeoForge's per-entity data that the mod keeps across calls. */
    public CompoundTag getPersistentData() {
        if (state.persistent == null) {
            state.persistent = new CompoundTag();
        }
        return state.persistent;
    }

    /**
     * Saving and loading pass through only the subclass data. Minecraft also writes and reads
     * position, motion, rotation, fall distance, fire and the UUID.
     */
    public void saveWithoutId(ValueOutput output) { addAdditionalSaveData(output); }
    public void load(ValueInput input) { readAdditionalSaveData(input); }
    protected void readAdditionalSaveData(ValueInput input) { }
    protected void addAdditionalSaveData(ValueOutput output) { }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + " at " + position() + "]";
    }
}
