// Stand-in for Minecraft's Player: inventory, food, experience, cooldowns, abilities and game mode in a shareable holder;
// ticks items, picks up what it touches, attacks with its attack damage, finds ammunition, posts PlayerTickEvent.Post.
package net.minecraft.world.entity.player;

import com.mojang.logging.LogUtils;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public abstract class Player extends Avatar {
    /** The mutable player state; the client's LocalPlayer shares it with the server player. */
    protected static class PlayerState {
        final String name;
        Inventory inventory;
        final FoodData foodData = new FoodData();
        final ItemCooldowns cooldowns = new ItemCooldowns();
        final Abilities abilities = new Abilities();
        GameType gameType = GameType.SURVIVAL;
        @Nullable GlobalPos lastDeath;
        int attackStrengthTicker;

        PlayerState(String name) { this.name = name; }
    }

    private static final Logger LOGGER = LogUtils.getLogger();
    protected final PlayerState player;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel, totalExperience, takeXpDelay;
    public float experienceProgress;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        player = new PlayerState(name);
        player.inventory = new Inventory(this);
        inventoryMenu = new InventoryMenu(player.inventory, !level.isClientSide(), this);
        containerMenu = inventoryMenu;
    }

    /** A mirror of another player (the client's LocalPlayer of the server player): same inventory, food, experience and state. */
    protected Player(Player mirrorOf, Level level) {
        super(mirrorOf, level);
        player = mirrorOf.player;
        inventoryMenu = mirrorOf.inventoryMenu;
        containerMenu = mirrorOf.containerMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.MINING_EFFICIENCY)
                .add(Attributes.SUBMERGED_MINING_SPEED);
    }

    @Override public float getEyeHeight() { return isCrouching() ? 1.27F : 1.62F; }
    public Inventory getInventory() { return player.inventory; }
    public FoodData getFoodData() { return player.foodData; }
    public ItemCooldowns getCooldowns() { return player.cooldowns; }
    public Abilities getAbilities() { return player.abilities; }
    public void onUpdateAbilities() { }
    @Override public Component getName() { return Component.literal(player.name); }
    public String getScoreboardName() { return player.name; }
    public boolean isLocalPlayer() { return false; }
    @Override public boolean isSpectator() { return player.gameType == GameType.SPECTATOR; }
    public boolean isCreative() { return player.gameType == GameType.CREATIVE; }
    protected GameType gameType() { return player.gameType; }

    /** Sets the game mode and the abilities that come with it. */
    protected void setGameType(GameType type) {
        player.gameType = type;
        Abilities abilities = player.abilities;
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.invulnerable = abilities.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.flying = type == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = !type.isBlockPlacingRestricted();
    }

    public boolean hasInfiniteMaterials() { return player.abilities.instabuild; }
    public Optional<GlobalPos> getLastDeathLocation() { return Optional.ofNullable(player.lastDeath); }
    public boolean mayBuild() { return player.abilities.mayBuild; }
    /**
     * Ignores the position, face and stack; Minecraft also lets a player who may not build use a
     * stack whose can-place-on rule matches the block.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return player.abilities.mayBuild; }

    /** Right click on an entity: the entity's own interaction. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // NeoForge's player first posts an entity interact event, and Minecraft then tries the
        // held stack on a living target when the entity passes; this stub does neither.
        return isSpectator() ? InteractionResult.PASS : target.interact(this, hand);
    }

    public boolean mayInteract(ServerLevel level, BlockPos pos) { return !isSpectator(); }

    /** Messages shown above the hotbar; the stand-in has no screen for them, so they are logged. */
    public void sendOverlayMessage(Component message) {
        LOGGER.info("[{} overlay] {}", player.name, message.getString());
    }

    // ---- equipment lives in the inventory

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return player.inventory.getEquipped(slot); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { player.inventory.setEquipped(slot, stack); }

    // ---- ticking

    /** The player tick, then PlayerTickEvent.Post; a mirror only copies its source and posts the event on its side. */
    @Override
    public void tick() {
        // Only the Post event is posted; NeoForge's player also posts PlayerTickEvent.Pre before
        // the tick.
        super.tick();
        if (mirrorOf == null) {
            if (takeXpDelay > 0) takeXpDelay--;
            // Keeps counting when the main-hand item changes; Minecraft resets the attack strength
            // when a different item is taken in hand.
            player.attackStrengthTicker++;
            player.cooldowns.tick();
            if (this instanceof ServerPlayer self && isAlive()) {
                player.foodData.tick(self);
            }
            if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
                closeContainer();
            }
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    protected void copyFieldsFrom(Entity source) {
        super.copyFieldsFrom(source);
        Player from = (Player) source;
        experienceLevel = from.experienceLevel;
        totalExperience = from.totalExperience;
        experienceProgress = from.experienceProgress;
        takeXpDelay = from.takeXpDelay;
        containerMenu = from.containerMenu;
    }

    /** Moves (as in the game, where the client's move reaches the server before its tick), ticks the carried items, then touches the item entities and orbs it stands in. */
    @Override
    public void aiStep() {
        super.aiStep();
        player.inventory.tick();
        if (isAlive() && !isSpectator() && !level().isClientSide()) {
            // Touches every entity in reach, orbs included; Minecraft touches only one random
            // experience orb per tick.
            for (Entity touched : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                touched.playerTouch(this);
            }
        }
    }

    @Override
    public void travel(Vec3 input) {
        if (!player.abilities.flying) {
            super.travel(input);
            return;
        }
        // Ignores the input while flying and only coasts on the current motion; Minecraft's flight
        // still steers by the input.
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * 0.91, m.y * 0.6, m.z * 0.91);
        resetFallDistance();
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- damage

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Ignores the drowning, fall, fire and freeze damage game rules that Minecraft's player
        // checks here.
        return super.isInvulnerableTo(level, source)
                || player.abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return !player.abilities.mayfly && super.causeFallDamage(fallDistance, multiplier, source);
    }

    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, DamageContainer container) {
        super.actuallyHurt(level, source, container);
        causeFoodExhaustion(source.getFoodExhaustion());
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (isDeadOrDying() && level() instanceof ServerLevel server) {
            player.lastDeath = GlobalPos.of(server.dimension(), blockPosition());
        }
    }

    /**
     * Drops everything; Minecraft keeps it all under the keepInventory game rule and destroys
     * curse-of-vanishing items first.
     */
    @Override
    protected void dropEquipment(ServerLevel level) { player.inventory.dropAll(); }

    // ---- attacking

    /** The melee hit: attack damage (with the held item's modifiers), enchantments, cooldown and critical hits. */
    public void attack(Entity target) {
        // Posts no AttackEntityEvent and makes no sweep attack; NeoForge's player posts that event
        // first and stops when it is canceled.
        if (!(level() instanceof ServerLevel server) || !target.isAlive() || target == this) {
            return;
        }
        detectEquipmentUpdates();
        ItemStack weapon = getMainHandItem();
        DamageSource source = damageSources().playerAttack(this);
        float base = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float bonus = (weapon.isEmpty() ? base : EnchantmentHelper.modifyDamage(server, weapon, target, source, base)) - base;
        float strength = getAttackStrengthScale(0.5F);
        float damage = base * (0.2F + strength * strength * 0.8F);
        bonus *= strength;
        // Blindness does not prevent a critical hit here and no CriticalHitEvent is posted; in
        // Minecraft blindness does, and NeoForge lets that event decide.
        boolean critical = strength > 0.9F && fallDistance > 0.0 && !onGround() && !onClimbable() && !isInWater()
                && !isPassenger() && target instanceof LivingEntity && !isSprinting();
        if (critical) {
            damage *= 1.5F;
        }
        player.attackStrengthTicker = 0;
        if (!target.hurtServer(server, source, damage + bonus)) {
            return;
        }
        if (isSprinting() && target instanceof LivingEntity living) {
            // Knockback is only the sprint's 0.5, at any attack strength; Minecraft adds the
            // knockback attribute and enchantments and needs above 0.9 strength for the sprint
            // bonus.
            living.knockback(0.5, Mth.sin(getYRot() * Mth.DEG_TO_RAD), -Mth.cos(getYRot() * Mth.DEG_TO_RAD));
            setSprinting(false);
        }
        if (target instanceof LivingEntity living && !weapon.isEmpty()) {
            weapon.hurtEnemy(living, this);
            weapon.postHurtEnemy(living, this);
        }
        causeFoodExhaustion(0.1F);
    }

    public float getCurrentItemAttackStrengthDelay() { return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED)); }

    public float getAttackStrengthScale(float partial) {
        return Mth.clamp((player.attackStrengthTicker + partial) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    // ---- mining

    /** NeoForge's dig speed: the tool's speed with the mining attributes and haste, then PlayerEvent.BreakSpeed. */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        float speed = player.inventory.getSelectedItem().getDestroySpeed(state);
        if (speed > 1.0F) {
            speed += (float) getAttributeValue(Attributes.MINING_EFFICIENCY);
        }
        // Only haste counts; Minecraft also treats conduit power as haste and slows mining under
        // mining fatigue.
        MobEffectInstance haste = getEffect(MobEffects.HASTE);
        if (haste != null) {
            speed *= 1.0F + (haste.getAmplifier() + 1) * 0.2F;
        }
        speed *= (float) getAttributeValue(Attributes.BLOCK_BREAK_SPEED);
        if (isEyeInFluid(FluidTags.WATER)) {
            speed *= (float) getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
        }
        if (!onGround()) {
            speed /= 5.0F;
        }
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    public float getDestroySpeed(BlockState state) { return getDigSpeed(state, null); }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || player.inventory.getSelectedItem().isCorrectToolForDrops(state);
    }

    // ---- food and experience

    public boolean canEat(boolean ignoreHunger) { return player.abilities.invulnerable || ignoreHunger || player.foodData.needsFood(); }

    public void causeFoodExhaustion(float amount) {
        if (!player.abilities.invulnerable && !level().isClientSide()) {
            player.foodData.addExhaustion(amount);
        }
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /**
     * Posts no PlayerXpEvent.XpChange; NeoForge's player lets that event cancel or change the
     * amount first.
     */
    public void giveExperiencePoints(int amount) {
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = Mth.clamp(totalExperience + amount, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float points = experienceProgress * getXpNeededForNextLevel();
            boolean hadLevel = experienceLevel > 0;
            giveExperienceLevels(-1);
            experienceProgress = hadLevel ? 1.0F + points / getXpNeededForNextLevel() : 0.0F;
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- items

    /** The ammunition for a ranged weapon: a held one, else the first in the inventory, passed through LivingGetProjectileEvent. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem ranged)) {
            return ItemStack.EMPTY;
        }
        Predicate<ItemStack> held = ranged.getSupportedHeldProjectiles(weapon);
        ItemStack found = held.test(getOffhandItem()) ? getOffhandItem() : held.test(getMainHandItem()) ? getMainHandItem() : ItemStack.EMPTY;
        if (found.isEmpty()) {
            Predicate<ItemStack> all = ranged.getAllSupportedProjectiles(weapon);
            for (int i = 0; i < player.inventory.getContainerSize() && found.isEmpty(); i++) {
                ItemStack stack = player.inventory.getItem(i);
                if (all.test(stack)) found = stack;
            }
            if (found.isEmpty() && hasInfiniteMaterials()) found = new ItemStack(Items.ARROW);
        }
        return NeoForge.EVENT_BUS.post(new LivingGetProjectileEvent(this, weapon, found)).getProjectileItemStack();
    }

    /** Throws a stack out in front of the player (or around it); it joins the level unless a death is collecting drops. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel server)) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack.copy());
        item.setPickUpDelay(40);
        if (throwRandomly) {
            float speed = random.nextFloat() * 0.5F, angle = random.nextFloat() * Mth.PI * 2.0F;
            item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
        } else {
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        }
        stack.setCount(0);
        addDrop(server, item);
        return item;
    }
}
