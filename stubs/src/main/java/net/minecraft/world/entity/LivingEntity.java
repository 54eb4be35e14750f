// Stand-in for Minecraft's LivingEntity: health, effects, attributes, equipment, item use, hurt/death with NeoForge's events, falling and plain air/ground travel. No armour, shields, riding or AI movement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps health, effects, attributes, equipment and item use in a LivingState, which a mirror
 * shares with the entity it was made from. The stub leaves out several NeoForge events that the
 * real class posts (heal, effect, equipment, use start, knockback, damage Pre, experience drop).
 * It also replaces some block- and time-based rules with fixed ones.
 */
public abstract class LivingEntity extends Entity implements ItemOwner {
    /** The mutable living state; a client mirror shares it with the server entity. */
    protected static class LivingState {
        float health;
        float absorption;
        AttributeMap attributes;
        final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
        final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
        final Map<EquipmentSlot, ItemStack> applied = new EnumMap<>(EquipmentSlot.class);
        ItemStack useItem = ItemStack.EMPTY;
        int useItemRemaining;
        InteractionHand usedHand = InteractionHand.MAIN_HAND;
        boolean dead;
        float lastHurt;
        @Nullable DamageSource lastDamageSource;
        @Nullable LivingEntity lastHurtByMob;
        @Nullable Player lastHurtByPlayer;
    }

    /** Vanilla's climbable block tag; its contents come from the stand-in's tag tables. */
    private static final TagKey<Block> CLIMBABLE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("climbable"));
    protected final LivingState living;
    /** While dying, spawned items are collected for LivingDropsEvent instead of joining the level. */
    @Nullable private List<ItemEntity> captureDrops;
    public int deathTime, swingTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public boolean swinging;
    public final WalkAnimationState walkAnimation;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        living = new LivingState();
        living.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        living.health = getMaxHealth();
        walkAnimation = new WalkAnimationState();
    }

    protected LivingEntity(LivingEntity mirrorOf, Level level) {
        super(mirrorOf, level);
        living = mirrorOf.living;
        walkAnimation = mirrorOf.walkAnimation;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER);
    }

    // ---- attributes and health

    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return living.attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return living.attributes.getValue(attribute); }

    public float getHealth() { return living.health; }
    public void setHealth(float health) { living.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return living.health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && living.health > 0.0F; }
    public float getAbsorptionAmount() { return living.absorption; }
    public void setAbsorptionAmount(float amount) { living.absorption = Math.max(0.0F, amount); }

    /**
     * No LivingHealEvent is posted here, unlike NeoForge, so listeners cannot change or cancel
     * healing.
     */
    public void heal(float amount) {
        if (living.health > 0.0F) {
            setHealth(living.health + amount);
        }
    }

    // ---- effects

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /**
     * Neither MobEffectEvent.Applicable nor MobEffectEvent.Added is posted. canBeAffected always
     * returns true here, whereas Minecraft refuses some effects for some mobs.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) {
            return false;
        }
        MobEffectInstance old = living.effects.get(effect.getEffect());
        if (old == null) {
            living.effects.put(effect.getEffect(), effect);
            effect.getEffect().value().onEffectAdded(this, effect.getAmplifier());
            return true;
        }
        return old.update(effect);
    }

    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    @Override public boolean isCurrentlyGlowing() { return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING); }
    public boolean hasEffect(Holder<MobEffect> effect) { return living.effects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return living.effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return living.effects.values(); }

    /**
     * No MobEffectEvent.Remove is posted, unlike NeoForge.
     */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = living.effects.remove(effect);
        if (removed != null) {
            effect.value().onEffectRemoved(this, removed.getAmplifier());
        }
        return removed != null;
    }

    /** Applies each effect's tick and counts its duration down; expired ones are removed. */
    protected void tickEffects() {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        for (MobEffectInstance effect : new ArrayList<>(living.effects.values())) {
            if (!effect.tickServer(server, this) && living.effects.get(effect.getEffect()) == effect) {
                removeEffect(effect.getEffect());
            }
        }
    }

    // ---- equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) { return living.equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { living.equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * Always the right arm in this stub. In Minecraft the main arm depends on the entity, for
     * example a player's setting or a mob's left-handed flag.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override public ItemStack getWeaponItem() { return getMainHandItem(); }

    /** Moves the attribute modifiers of changed equipment from the old stack to the new one. */
    public void detectEquipmentUpdates() {
        // NeoForge posts a LivingEquipmentChangeEvent for each changed slot, but none is posted
        // here.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = living.applied.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(now, before)) {
                continue;
            }
            before.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.addTransientModifier(modifier);
            });
            living.applied.put(slot, now.copy());
        }
    }

    /**
     * The hand is ignored, so no swinging arm is recorded. Minecraft remembers which hand swung.
     */
    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    // ---- using items

    public void startUsingItem(InteractionHand hand) {
        // LivingEntityUseItemEvent.Start is not posted here, so listeners cannot cancel the use or
        // change its duration before it begins.
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        living.useItem = stack;
        living.useItemRemaining = stack.getUseDuration(this);
        living.usedHand = hand;
    }

    public boolean isUsingItem() { return !living.useItem.isEmpty(); }
    public ItemStack getUseItem() { return living.useItem; }
    public InteractionHand getUsedItemHand() { return living.usedHand; }

    /** Each tick of a use: Tick event, onUseTick, and on the last tick the finish; a changed hand item stops it. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        ItemStack held = getItemInHand(living.usedHand);
        if (!ItemStack.isSameItem(held, living.useItem)) {
            stopUsingItem();
            return;
        }
        living.useItem = held;
        LivingEntityUseItemEvent.Tick tick = new LivingEntityUseItemEvent.Tick(this, held, living.useItemRemaining);
        if (NeoForge.EVENT_BUS.post(tick).isCanceled()) {
            stopUsingItem();
            return;
        }
        living.useItemRemaining = tick.getDuration();
        if (living.useItemRemaining > 0) {
            held.onUseTick(level(), this, living.useItemRemaining);
        }
        if (--living.useItemRemaining <= 0 && !level().isClientSide()) {
            completeUsingItem();
        }
    }

    /** The item's finishUsingItem, then LivingEntityUseItemEvent.Finish with a copy of the stack as it was used. */
    protected void completeUsingItem() {
        InteractionHand hand = living.usedHand;
        ItemStack used = living.useItem;
        ItemStack before = used.copy();
        ItemStack result = used.finishUsingItem(level(), this);
        result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, before, living.useItemRemaining, result)).getResultStack();
        stopUsingItem();
        if (result != used) {
            setItemInHand(hand, result);
        }
    }

    /** Letting go of the use key: the item's releaseUsing with the ticks left. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            ItemStack used = living.useItem;
            int left = living.useItemRemaining;
            stopUsingItem();
            used.releaseUsing(level(), this, left);
        }
    }

    public void stopUsingItem() {
        living.useItem = ItemStack.EMPTY;
        living.useItemRemaining = 0;
    }

    // ---- ticking and travel

    @Override
    public void tick() {
        super.tick();
        if (mirrorOf != null) {
            return;
        }
        updatingUsingItem();
        aiStep();
        detectEquipmentUpdates();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        yBodyRot = yHeadRot = getYRot();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (mirrorOf != null) {
            return;
        }
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying() && level() instanceof ServerLevel) {
            if (++deathTime >= 20 && !isRemoved()) {
                remove(RemovalReason.KILLED);
            }
        }
        tickEffects();
    }

    @Override
    protected void copyFieldsFrom(Entity source) {
        super.copyFieldsFrom(source);
        LivingEntity from = (LivingEntity) source;
        deathTime = from.deathTime;
        yBodyRot = from.yBodyRot;
        yBodyRotO = from.yBodyRotO;
        yHeadRot = from.yHeadRot;
        yHeadRotO = from.yHeadRotO;
        swinging = from.swinging;
        swingTime = from.swingTime;
    }

    /** Freezing, then the move: gravity and friction in air, water or on the ground. */
    public void aiStep() {
        if (getTicksFrozen() > 0) {
            setTicksFrozen(Math.max(0, getTicksFrozen() - 2));
        }
        if (level() instanceof ServerLevel server && tickCount % 40 == 0 && isFullyFrozen() && canFreeze()) {
            hurtServer(server, damageSources().freeze(), 1.0F);
        }
        if (isDeadOrDying()) {
            return;
        }
        travel(Vec3.ZERO);
    }

    /**
     * The input is ignored and ground friction always uses a slipperiness of 0.6. Minecraft adds
     * the movement input and reads slipperiness from the block underfoot.
     */
    public void travel(Vec3 input) {
        double gravity = getGravity();
        if (getDeltaMovement().y <= 0.0 && hasEffect(MobEffects.SLOW_FALLING)) {
            gravity = Math.min(gravity, 0.01);
            resetFallDistance();
        }
        boolean water = isInWater(), lava = isInLava();
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        if (water || lava) {
            double drag = water ? 0.8 : 0.5;
            setDeltaMovement(m.x * drag, m.y * drag - gravity / 4.0, m.z * drag);
            resetFallDistance();
        } else {
            setDeltaMovement(m.x * friction, (m.y - gravity) * 0.98, m.z * friction);
        }
    }

    @Override
    protected double getDefaultGravity() { return 0.08; }

    public boolean onClimbable() {
        return !isSpectator() && level().getBlockState(blockPosition()).is(CLIMBABLE);
    }

    public boolean isFallFlying() { return false; }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, multiplier));
        if (event.isCanceled()) {
            return false;
        }
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        int damage = Mth.ceil((event.getDistance() - safe) * event.getDamageMultiplier() * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage > 0 && level() instanceof ServerLevel server) {
            hurtServer(server, source, damage);
            return true;
        }
        return false;
    }

    @Override
    protected void onBelowWorld() {
        if (level() instanceof ServerLevel server) {
            hurtServer(server, damageSources().fellOutOfWorld(), 4.0F);
        }
    }

    // ---- damage and death

    /** NeoForge's hurt: LivingIncomingDamageEvent, the cooldown window, the damage, LivingDamageEvent.Post, then death. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) {
            return false;
        }
        if (isFire(source) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) {
            return false;
        }
        amount = Math.max(0.0F, container.getNewDamage());
        boolean fresh = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= living.lastHurt) {
                return false;
            }
            container.setNewDamage(amount - living.lastHurt);
            actuallyHurt(level, source, container);
            living.lastHurt = amount;
            fresh = false;
        } else {
            living.lastHurt = amount;
            invulnerableTime = 20;
            container.setNewDamage(amount);
            actuallyHurt(level, source, container);
        }
        recordAttacker(source);
        if (fresh && source.getDirectEntity() != null) {
            Entity from = source.getDirectEntity();
            knockback(0.4, from.getX() - getX(), from.getZ() - getZ());
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    private void recordAttacker(DamageSource source) {
        living.lastDamageSource = source;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity mob) {
            living.lastHurtByMob = mob;
        }
        if (attacker instanceof Player player) {
            living.lastHurtByPlayer = player;
        }
    }

    /** Resistance and absorption, then the health; posts LivingDamageEvent.Post with what reached the health. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, DamageContainer container) {
        float amount = container.getNewDamage();
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        // Resistance is skipped here only for damage tagged bypasses_invulnerability. Minecraft
        // checks the bypasses_resistance tag instead. Armour and enchantment protection are not
        // applied.
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        }
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        container.setNewDamage(amount);
        if (amount > 0.0F) {
            setHealth(getHealth() - amount);
        }
        // Only the Post event is posted. NeoForge also posts LivingDamageEvent.Pre before the
        // health changes.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted, unlike NeoForge, which lets listeners change or
        // cancel knockback.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        hurtMarked = true;
        Vec3 m = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(m.x / 2.0 - push.x, onGround() ? Math.min(0.4, m.y / 2.0 + strength) : m.y, m.z / 2.0 - push.z);
    }

    /** LivingDeathEvent (cancelling keeps the entity alive), then the drops with LivingDropsEvent. */
    public void die(DamageSource source) {
        if (isRemoved() || living.dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (getHealth() <= 0.0F) {
                setHealth(1.0F);
            }
            return;
        }
        living.dead = true;
        if (level() instanceof ServerLevel server) {
            dropAllDeathLoot(server, source);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Any player hit ever counts as recent here. Minecraft only counts a player's hit for a
        // limited number of ticks after it lands.
        boolean recentlyHit = living.lastHurtByPlayer != null;
        List<ItemEntity> drops = new ArrayList<>();
        captureDrops = drops;
        try {
            dropCustomDeathLoot(level, source, recentlyHit);
            dropEquipment(level);
        } finally {
            captureDrops = null;
        }
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
        // No LivingExperienceDropEvent is posted, unlike NeoForge.
        int xp = recentlyHit ? getExperienceReward(level, source.getEntity()) : 0;
        if (xp > 0) {
            ExperienceOrb.award(level, position(), xp);
        }
    }

    @Override
    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack.copy());
        item.setDefaultPickUpDelay();
        addDrop(level, item);
        return item;
    }

    /** Adds a dropped item to the level, or to the drops of the death being handled. */
    protected void addDrop(ServerLevel level, ItemEntity item) {
        if (captureDrops != null) {
            captureDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) { }
    protected void dropEquipment(ServerLevel level) { }
    protected int getExperienceReward(ServerLevel level, @Nullable Entity killer) { return 0; }
    @Nullable public DamageSource getLastDamageSource() { return living.lastDamageSource; }
    @Nullable public LivingEntity getLastHurtByMob() { return living.lastHurtByMob; }

    // ---- sight

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        return to.distanceTo(from) <= 128.0 && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override public float getVisualRotationYInDegrees() { return yBodyRot; }
    @Override public LivingEntity asLivingEntity() { return this; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }
}
