/*
 * Runs a chest companion that follows its owner and sweeps nearby item drops into storage held on
 * the owner's linked relic stack. Each server tick looks up the owner and the carried relic whose
 * link names this entity's UUID. If either is missing the chest is discarded, and if the companion
 * ability is unusable or the owner is too far away it is dismissed. Goals handle movement, with
 * foraging ranked above following, while tick gathers every 5 ticks and bites every 20. Chomps
 * reach clients as an entity event that starts a short lid countdown, and the entity is never
 * saved, so it lasts only while summoned.
 */
package com.norbetix;

import com.norbetix.relic.Ability;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LuggageEntity extends PathfinderMob {

    /** Entity event byte for the chomp: the lid gives one clack. */
    public static final byte EVENT_CHOMP = 60;
    /** Reach within which item drops are gathered. */
    private static final double PICKUP_REACH = 1.4;
    /** Past this gap a homing chest teleports to its owner. */
    private static final double HOMING_DISTANCE = 24.0;
    /** Past this gap the chest is lost and dismissed. */
    private static final double LOST_DISTANCE = 48.0;

    /**
     * Set only by create; a chest built through the constructor alone keeps null here, so owner()
     * returns null and the first server tick discards it.
     */
    @Nullable
    private UUID owner;
    /** Client-side countdown of the chomp lid animation. */
    public int lidTicks;

    public LuggageEntity(EntityType<? extends LuggageEntity> type, Level level) {
        super(type, level);
        // Conjured property never despawns.
        this.setPersistenceRequired();
    }

    /**
     * The 32-block follow range bounds how far pathfinding toward the owner may search.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Builds the entity but does not add it to the level: the caller must stamp the relic's link
     * and then call addFreshEntity. The chest faces the owner's yaw with zero pitch.
     */
    public static LuggageEntity create(ServerLevel level, Player owner, Vec3 at) {
        LuggageEntity chest = new LuggageEntity(ModRegistry.LUGGAGE_ENTITY.get(), level);
        chest.snapTo(at.x, at.y, at.z, owner.getYRot(), 0.0F);
        chest.owner = owner.getUUID();
        return chest;
    }

    /** The owner, if their player entity is still alive and online. */
    @Nullable
    private ServerPlayer owner() {
        // getPlayerByUUID searches only this level's players, so an owner who is in another
        // dimension also yields null.
        return owner != null && level() instanceof ServerLevel server
                && server.getPlayerByUUID(owner) instanceof ServerPlayer player
                && player.isAlive() ? player : null;
    }

    /**
     * Matches by this entity's UUID, so only the stack stamped at summon counts; once that relic
     * summons a new chest, this one no longer matches.
     */
    private ItemStack relic(Player owner) {
        return LuggageItem.findLinked(owner, getUUID());
    }

    /** Dismiss: lid click and a poof, then the chest is removed. */
    public void dismiss() {
        // A null player argument makes the sound reach every nearby client, the owner included.
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.CHEST_CLOSE, SoundSource.NEUTRAL, 0.7F, 1.3F);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.4, getZ(), 8, 0.3, 0.2, 0.3, 0.02);
        }
        // discard removes the entity without dying, so no death loot or death handling runs.
        discard();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so foraging pre-empts following whenever both want to move.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new ForageGoal());
        goalSelector.addGoal(2, new FollowGoal());
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only count down the lid animation; all ownership, distance and gathering logic
        // runs on the server.
        if (level().isClientSide()) {
            if (lidTicks > 0) {
                lidTicks--;
            }
            return;
        }

        // The owner and relic are looked up again each tick rather than cached, so a relic that is
        // dropped or stored away ends the chest on the next tick.
        ServerPlayer player = owner();
        ItemStack relic = player == null ? ItemStack.EMPTY : relic(player);
        if (player == null || relic.isEmpty() || player.level() != level()) {
            discard(); // owner offline or relic gone: no trail to follow
            return;
        }
        // The cast cannot fail: findLinked returns either a LuggageItem stack or EMPTY, and EMPTY
        // was handled above.
        LuggageItem item = (LuggageItem) relic.getItem();
        Ability companion = item.ability(player, relic, LuggageItem.COMPANION);
        if (!companion.usable()) {
            dismiss();
            return;
        }

        // Example: in follow mode with the homing rank, a gap of 30 teleports the chest 1.5 blocks
        // behind the owner's facing. Without homing, or in stay mode, it is dismissed once the gap
        // passes 48.
        double distance = distanceTo(player);
        boolean staying = item.mode(player, relic) == LuggageItem.Mode.STAY;
        if (!staying && distance > HOMING_DISTANCE && companion.rank("homing")) {
            // Homing: land just behind the owner.
            Vec3 behind = player.position().subtract(player.getLookAngle().multiply(1.5, 0.0, 1.5));
            teleportTo(behind.x, player.getY(), behind.z);
            // Stops the path that was computed from the old position.
            getNavigation().stop();
        } else if (distance > LOST_DISTANCE) {
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.luggage_lost"));
            dismiss();
            return;
        }

        // Gather nearby drops, unless the owner has the chest open.
        if (tickCount % 5 == 0 && !LuggageMenu.isOpen(player)) {
            gather(player, relic, item, companion);
        }
        // Bite rank: periodically nip a nearby hostile.
        if (tickCount % 20 == 0 && companion.rank("bite")) {
            bite(player, relic, item);
        }
    }

    /** Sweep nearby item drops into the relic; chomp if anything was eaten. */
    private void gather(ServerPlayer player, ItemStack relic, LuggageItem item, Ability companion) {
        // Drops still under pickup delay, such as ones just thrown, are left alone, and
        // LuggageContainer.accepts decides what the storage may hold.
        List<ItemEntity> items = level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(PICKUP_REACH), droplet ->
                droplet.isAlive() && !droplet.hasPickUpDelay() && LuggageContainer.accepts(droplet.getItem()));
        int gathered = 0;
        if (!items.isEmpty()) {
            // One container is built per sweep, with rows*9 slots and an always-true validity
            // check because no player is viewing it.
            LuggageContainer container = new LuggageContainer(relic, item.rows(player, relic) * 9, p -> true);
            for (ItemEntity droplet : items) {
                ItemStack stack = droplet.getItem();
                int before = stack.getCount();
                // A copy is inserted and only the remainder is read back. The droplet changes only
                // through discard or setItem, so a partial fit leaves the rest on the ground.
                ItemStack left = container.insert(stack.copy());
                gathered += before - left.getCount();
                if (left.isEmpty()) {
                    droplet.discard();
                } else {
                    droplet.setItem(left);
                }
            }
        }
        // Experience rank: pull nearby orbs to the owner.
        if (companion.rank("experience")) {
            // Orbs within 2.8 blocks are moved onto the owner, and each one counts as one gathered
            // unit even though nothing enters storage.
            for (ExperienceOrb orb : level().getEntitiesOfClass(ExperienceOrb.class, getBoundingBox().inflate(2.8))) {
                orb.teleportTo(player.getX(), player.getY() + 0.5, player.getZ());
                gathered++;
            }
        }
        if (gathered == 0) {
            return;
        }
        chomp();
        // Experience is capped per sweep.
        companion.experience("gather", Math.min(3.0, gathered * 0.1));
        companion.metric("items_gathered", gathered);
    }

    /** Nip the first hostile within reach of the box. */
    private void bite(ServerPlayer player, ItemStack relic, LuggageItem item) {
        List<LivingEntity> foes = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(1.5), entity ->
                entity instanceof Enemy && entity.isAlive());
        if (foes.isEmpty()) {
            return;
        }
        // Only the first entry of the query result is tried; if Hurt.hurt reports no damage, no
        // chomp, sound or experience follows.
        LivingEntity foe = foes.get(0);
        if (!Hurt.hurt(foe, damageSources().mobAttack(this), 5.0f)) {
            return;
        }
        chomp();
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.CHEST_CLOSE, SoundSource.NEUTRAL, 1.0f, 0.6f);
        Ability companion = item.ability(player, relic, LuggageItem.COMPANION);
        companion.experience("bite", 1.0);
        companion.metric("bites", 1.0);
    }

    /** Flash the lid open on clients and play the chomp sound. */
    private void chomp() {
        // The event byte goes to tracking clients, where handleEntityEvent starts the lid
        // countdown.
        level().broadcastEntityEvent(this, EVENT_CHOMP);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.CHEST_OPEN, SoundSource.NEUTRAL, 0.4f, 1.6f);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_CHOMP) {
            // The lid shows for 8 ticks, counted down in tick; every other byte goes to the
            // default handling.
            lidTicks = 8;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // On the client the interaction reports success without opening anything; the server opens
        // the menu.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // A null owner also fails this check, so nobody can open an ownerless chest.
        if (!player.getUUID().equals(owner)) {
            return InteractionResult.PASS;
        }
        ItemStack relic = relic(player);
        if (relic.isEmpty()) {
            return InteractionResult.PASS;
        }
        LuggageItem item = (LuggageItem) relic.getItem();
        // rows sizes both the container (rows*9 slots) and the menu type, so the two stay matched.
        // The validity check below compares relic(p) by reference, so only the same stack object
        // keeps the menu usable.
        int rows = item.rows(player, relic);
        // Valid while the chest lives, the player stays within 8 blocks and still carries this relic.
        LuggageContainer container = new LuggageContainer(relic, rows * 9, p ->
                isAlive() && p.distanceToSqr(this) < 64.0 && relic(p) == relic);
        serverPlayer.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new LuggageMenu(menu(rows), id, inventory, container, rows),
                relic.getHoverName()));
        // Opening plays the same lid event as a chomp, with a louder open sound.
        level().broadcastEntityEvent(this, EVENT_CHOMP);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.CHEST_OPEN, SoundSource.NEUTRAL, 0.6f, 1.0f);
        return InteractionResult.CONSUME;
    }

    private static MenuType<ChestMenu> menu(int rows) {
        // Any row count outside 4 to 6 falls back to 3; rows() clamps to 3 to 6, so each value it
        // returns has a grid.
        return switch (rows) {
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            case 6 -> MenuType.GENERIC_9x6;
            default -> MenuType.GENERIC_9x3;
        };
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Every damage source is refused except those tagged as bypassing invulnerability, such as
        // falling into the void.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean shouldBeSaved() {
        // The chest is never written to saves. After a reload the relic's link points at no
        // entity, so the next use summons a new one.
        return false;
    }

    @Override
    public void checkDespawn() {
        // Property never despawns.
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Conjured property: drops nothing.
    }

    /** Walk to the owner unless the relic is in stay mode; run when far behind. */
    private class FollowGoal extends Goal {

        FollowGoal() {
            // Claims LOOK as well as MOVE, so the look-around goals cannot turn the chest while it
            // follows.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            ServerPlayer player = owner();
            if (player == null || distanceToSqr(player) < 9.0) {
                return false;
            }
            ItemStack relic = relic(player);
            return !relic.isEmpty() && ((LuggageItem) relic.getItem()).mode(player, relic) != LuggageItem.Mode.STAY;
        }

        @Override
        public boolean canContinueToUse() {
            ServerPlayer player = owner();
            return player != null && distanceToSqr(player) > 4.0 && !getNavigation().isDone();
        }

        @Override
        public void start() {
            ServerPlayer player = owner();
            if (player != null) {
                // Moves at speed 1.4 beyond 8 blocks (squared 64) and 1.1 otherwise.
                getNavigation().moveTo(player, distanceToSqr(player) > 64.0 ? 1.4 : 1.1);
            }
        }

        @Override
        public void tick() {
            ServerPlayer player = owner();
            if (player == null) {
                return;
            }
            getLookControl().setLookAt(player, 10.0f, getMaxHeadXRot());
            // Repaths every 10 ticks because the owner keeps moving.
            if (tickCount % 10 == 0) {
                getNavigation().moveTo(player, distanceToSqr(player) > 64.0 ? 1.4 : 1.1);
            }
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }
    }

    /** Forage mode: walk to the nearest acceptable item drop within range. */
    private class ForageGoal extends Goal {

        @Nullable
        private ItemEntity target;

        ForageGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            ServerPlayer player = owner();
            // The limit of 16 blocks is squared to 256 to compare against distanceToSqr.
            if (player == null || distanceToSqr(player) > 16.0 * 16.0) {
                return false; // only forage near the owner
            }
            ItemStack relic = relic(player);
            if (relic.isEmpty()) {
                return false;
            }
            LuggageItem item = (LuggageItem) relic.getItem();
            if (item.mode(player, relic) != LuggageItem.Mode.FORAGE) {
                return false;
            }
            double range = item.ability(player, relic, LuggageItem.COMPANION).stat("range");
            // Picks the nearest accepted drop within the range stat. Unlike gather, it does not
            // check pickup delay, so it may walk to a drop it cannot take yet.
            target = level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(range), droplet ->
                            droplet.isAlive() && LuggageContainer.accepts(droplet.getItem())).stream()
                    .min((a, b) -> Double.compare(a.distanceToSqr(LuggageEntity.this), b.distanceToSqr(LuggageEntity.this)))
                    .orElse(null);
            return target != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the target is gone or the path finishes; the item is taken by tick's
            // sweep, not by this goal.
            return target != null && target.isAlive() && !getNavigation().isDone();
        }

        @Override
        public void start() {
            if (target != null) {
                getNavigation().moveTo(target, 1.2);
            }
        }

        @Override
        public void stop() {
            // Clearing the target makes the next canUse search again.
            target = null;
        }
    }
}
