/*
 * Defines a relic sword with two abilities: a right-click whirlwind that damages and knocks back
 * nearby living entities, and a sneak-use guard that deflects incoming projectiles for a number of
 * ticks. buildSpec declares the stats, modes, rank modifiers, experience sources, metrics,
 * research graph, leveling and loot, and the runtime methods read them back through
 * ability(player, stack, id). use checks that the whirlwind is usable and not on cooldown, runs
 * spin, then starts a cooldown taken from the cooldown stat. Guard state lives only in the stack's
 * GUARD_TICKS component: sneakUse sets it, the tempest rank in spin raises it, and inventoryTick
 * counts it down while deflecting projectiles.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ZephyrBladeItem extends ForsakenRelicItem implements SneakUseItem {
    /**
     * These ids are used both when building the spec and in every ability lookup, so a renamed id
     * must change in both places.
     */
    public static final String WHIRLWIND = "whirlwind";
    public static final String GUARD = "wind_guard";

    private enum Mode {
        SWEEP, LIFT, GUST;
        /**
         * A null or unknown id falls back to SWEEP; otherwise the id is upper-cased with
         * Locale.ROOT so the mode strings in the spec map onto constants whatever the default
         * locale is, for example "gust" becomes GUST.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return SWEEP;
            }
            try {
                return Mode.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return SWEEP;
            }
        }
    }

    public ZephyrBladeItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
                .attributes(Weapons.attributes(6.0F, -2.4F)));
    }

    @Override
    protected RelicSpec buildSpec() {
        // The mode strings here match the Mode constants once upper-cased, and the rank modifier
        // names are the ones spin tests with rank(). The cooldown stat is in seconds and use turns
        // it into ticks, and the GUARD duration stat is read the same way by sneakUse.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(WHIRLWIND)
                                .modes("sweep", "lift", "gust")
                                .rankModifier(1, "updraft")
                                .rankModifier(3, "vacuum")
                                .rankModifier(5, "tempest")
                                .stat(RelicSpec.StatSpec.builder("damage")
                                        .initialValue(3.0, 6.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 18.0)
                                        .formatValue(ZephyrBladeItem::oneDecimal).build())
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(3.0, 5.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 7.0)
                                        .formatValue(ZephyrBladeItem::oneDecimal).build())
                                .stat(RelicSpec.StatSpec.builder("force")
                                        .initialValue(0.8, 1.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 2.4)
                                        .formatValue(ZephyrBladeItem::oneDecimal).build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(6.0, 6.0)
                                        .thresholdValue(1.0, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.5)
                                        .formatValue(ZephyrBladeItem::oneDecimal).build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("hit")
                                        .source(RelicSpec.ExperienceSourceSpec.builder("vacuum")
                                                .rankModifierVisibilityState("vacuum", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("spins").formatValue(ZephyrBladeItem::metric).build())
                                        .metric(RelicSpec.MetricSpec.builder("targets_hit").formatValue(ZephyrBladeItem::metric).build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 12, 3).star(1, 21, 11).star(2, 17, 24).star(3, 7, 24).star(4, 3, 11)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4).link(4, 0).build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(GUARD)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("duration")
                                        .initialValue(3.0, 5.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 10.0)
                                        .formatValue(ZephyrBladeItem::oneDecimal).build())
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(2.5, 4.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 5.0)
                                        .formatValue(ZephyrBladeItem::oneDecimal).build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("deflect").build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("deflected").formatValue(ZephyrBladeItem::metric).build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 12, 4).star(1, 20, 14).star(2, 12, 25).star(3, 4, 14)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0).link(0, 2).build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100.0).step(150.0).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.MOUNTAIN, LootPlace.FROST, LootPlace.TROPIC)
                        .build())
                .build();
    }

    /**
     * Rounds to one decimal place by scaling by ten, rounding to the nearest whole number and
     * scaling back, so 3.14 gives 31.4, then 31, then 3.1.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10.0) / 10.0;
    }

    /**
     * Shows a metric as a whole number with no decimal point, so 12.6 is rounded to 13 and printed
     * as "13".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * A stack without the component reads as 0, which isGuarding treats as not guarding.
     */
    private static int guardTicks(ItemStack stack) {
        Integer ticks = stack.get(ModRegistry.GUARD_TICKS.get());
        return ticks == null ? 0 : ticks;
    }

    public static boolean isGuarding(ItemStack stack) {
        return guardTicks(stack) > 0;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All of the gameplay work runs on the server; the client branch only returns CONSUME.
        if (level instanceof ServerLevel server) {
            Ability whirlwind = ability(player, stack, WHIRLWIND);
            // PASS rather than FAIL, so the use is not claimed when the ability cannot be used
            // yet.
            if (!whirlwind.usable()) {
                return InteractionResult.PASS;
            }
            // The cooldown is keyed by this item's default instance, so every stack of this item
            // shares one cooldown.
            if (player.getCooldowns().isOnCooldown(this.getDefaultInstance())) {
                return InteractionResult.FAIL;
            }
            spin(server, player, stack, whirlwind);
            // Converts seconds to ticks at 20 per second, so a cooldown of 6.0 gives 120 ticks.
            player.getCooldowns().addCooldown(this.getDefaultInstance(),
                    (int) Math.round(whirlwind.stat("cooldown") * 20.0));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }

    private void spin(ServerLevel level, Player player, ItemStack stack, Ability whirlwind) {
        Mode mode = Mode.of(whirlwind.mode());
        double radius = whirlwind.stat("radius");
        // GUST trades damage for knockback: a damage stat of 10 becomes 6 in that mode.
        double damage = whirlwind.stat("damage") * (mode == Mode.GUST ? 0.6 : 1.0);
        double force = whirlwind.stat("force");
        boolean vacuum = whirlwind.rank("vacuum");

        // The box is grown by radius around the player's block, and the squared-distance test then
        // trims it to a sphere. The player, dead entities and allies are left out.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(radius),
                candidate -> candidate != player && candidate.isAlive()
                        && !GlaiveTargets.isAlly(player, candidate)
                        && candidate.distanceToSqr(player) <= radius * radius);
        int hits = 0;
        for (LivingEntity target : targets) {
            // The vacuum pull comes before the damage: 0.35 horizontally toward the player plus a
            // small lift.
            if (vacuum) {
                Vec3 pull = player.position().subtract(target.position()).normalize().scale(0.35);
                target.push(pull.x, 0.1, pull.z);
            }
            // Clearing the hit-immunity window before the hit lets the spin land even on a target
            // that was just hurt. Clearing it again afterwards stops this hit from blocking the
            // next damage.
            target.invulnerableTime = 0;
            // A target that the hurt call rejects gets no knockback and is not counted in hits.
            if (!Hurt.hurt(target, level.damageSources().playerAttack(player), (float) damage)) {
                continue;
            }
            target.invulnerableTime = 0;
            hits++;
            // The knockback depends on the mode. With force 1.0, SWEEP pushes 0.4 outward plus
            // 0.15 up, LIFT pushes 0.8 straight up, and GUST pushes 1.0 outward plus 0.35 up.
            switch (mode) {
                case SWEEP -> {
                    Vec3 away = target.position().subtract(player.position()).normalize().scale(force * 0.4);
                    target.push(away.x, 0.15, away.z);
                }
                case LIFT -> target.push(0.0, force * 0.8, 0.0);
                case GUST -> {
                    Vec3 away = target.position().subtract(player.position()).normalize().scale(force);
                    target.push(away.x, force * 0.35, away.z);
                }
            }
            // Marks the entity so its new velocity is sent to clients.
            target.hurtMarked = true;
        }

        // Updraft launches the player upward and resets the fall distance, so the jump itself
        // costs no fall damage.
        if (whirlwind.rank("updraft")) {
            player.push(0.0, 0.55, 0.0);
            player.hurtMarked = true;
            player.resetFallDistance();
        }
        // Math.max keeps a longer guard that is already running. The 60 ticks here are three
        // seconds.
        if (whirlwind.rank("tempest")) {
            // Rank 5: the tempest lingers as a brief guard of its own.
            stack.set(ModRegistry.GUARD_TICKS.get(), Math.max(guardTicks(stack), 60));
        }

        // A spin is counted even when it hits nothing. Experience and targets_hit scale with hits,
        // and vacuum adds half a point per hit, so 4 hits give 2.0 vacuum experience.
        ability(player, stack, WHIRLWIND).metric("spins", 1.0);
        if (hits > 0) {
            ability(player, stack, WHIRLWIND).experience("hit", hits);
            ability(player, stack, WHIRLWIND).metric("targets_hit", hits);
            if (vacuum) {
                ability(player, stack, WHIRLWIND).experience("vacuum", hits * 0.5);
            }
        }
        effects(level, player, radius, mode);
    }

    private static void effects(ServerLevel level, Player player, double radius, Mode mode) {
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.9F, 0.7F + player.getRandom().nextFloat() * 0.2F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ELYTRA_FLYING,
                SoundSource.PLAYERS, 0.5F, 1.4F);
        // Draws two full turns of a spiral whose radius grows from 40% to 100% of the ability
        // radius, with about five particles per block of radius, so radius 5 gives 25 clouds. LIFT
        // makes the spiral climb higher and drift upward.
        int steps = (int) Math.round(radius * 5.0);
        for (int i = 0; i < steps; i++) {
            double t = (double) i / steps;
            double angle = t * Math.PI * 4.0;
            double r = radius * (0.4 + 0.6 * t);
            double x = Math.cos(angle) * r;
            double z = Math.sin(angle) * r;
            double y = 0.2 + t * (mode == Mode.LIFT ? 2.2 : 0.9);
            // With a count of 0, the three offset values act as the particle's motion direction,
            // scaled by the speed of 1.0, instead of as a random spread.
            level.sendParticles(ParticleTypes.CLOUD, player.getX() + x, player.getY() + y, player.getZ() + z,
                    0, x * 0.08, mode == Mode.LIFT ? 0.25 : 0.03, z * 0.08, 1.0);
        }
        // Two sweep particles are scattered over a quarter of the radius at chest height.
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, player.getX(), player.getY() + 1.0, player.getZ(),
                2, radius * 0.25, 0.1, radius * 0.25, 0.0);
    }

    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        // Only checks usability; sneakUse checks again and also refuses while a guard is active.
        return ability(player, stack, GUARD).usable();
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability guard = ability(player, stack, GUARD);
        // A running guard cannot be restarted or extended by sneak-use.
        if (!guard.usable() || isGuarding(stack)) {
            return;
        }
        // The duration is in seconds, so 3.0 gives 60 ticks of guard.
        stack.set(ModRegistry.GUARD_TICKS.get(), (int) Math.round(guard.stat("duration") * 20.0));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity,
                              @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        int ticks = guardTicks(stack);
        // The countdown only advances while the stack ticks for a server player; in any other
        // holder the remaining ticks stay unchanged.
        if (ticks <= 0 || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // The count is lowered before the work, so a stack at 1 deflects on this tick and reads 0
        // on the next.
        stack.set(ModRegistry.GUARD_TICKS.get(), ticks - 1);
        Ability guard = ability(player, stack, GUARD);
        double radius = guard.stat("radius");
        ServerLevel server = player.level();
        // On every other tick, one cloud particle circles at 70% of the guard radius, moving 0.6
        // radians per tick of the player's age.
        if (player.tickCount % 2 == 0) {
            double angle = player.tickCount * 0.6;
            server.sendParticles(ParticleTypes.CLOUD, player.getX() + Math.cos(angle) * radius * 0.7,
                    player.getY() + 1.0, player.getZ() + Math.sin(angle) * radius * 0.7,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        int deflected = 0;
        for (Projectile projectile : server.getEntitiesOfClass(Projectile.class,
                new AABB(player.blockPosition()).inflate(radius))) {
            // A squared speed under 0.01 means a speed under 0.1. A positive dot product between
            // the velocity and the offset from the player means the projectile is already moving
            // away.
            if (projectile.getOwner() == player || projectile.getDeltaMovement().lengthSqr() < 0.01
                    || projectile.getDeltaMovement().dot(projectile.position().subtract(player.position())) > 0) {
                continue; // its own, spent, or already bent away
            }
            // Bend the projectile away from the player at its current speed and take it over where allowed.
            Vec3 away = projectile.position().subtract(player.position()).normalize()
                    .scale(projectile.getDeltaMovement().length());
            projectile.setDeltaMovement(away.x, Math.abs(away.y) + 0.1, away.z);
            // The projectile is bent either way, but only a projectile that mayTakeOver allows
            // changes owner.
            if (mayTakeOver(projectile)) {
                projectile.setOwner(player);
            }
            projectile.hurtMarked = true;
            deflected++;

        }
        // With nothing deflected, no experience, metric or sound is given.
        if (deflected == 0) {
            return;
        }
        ability(player, stack, GUARD).experience("deflect", deflected);
        ability(player, stack, GUARD).metric("deflected", deflected);
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARROW_HIT, SoundSource.PLAYERS, 0.7F, 1.8F);
    }

    /**
     * Projectiles owned by a player are never taken over. The last test compares the namespace of
     * the projectile's entity type registry key with "forsaken_relics".
     */
    private static boolean mayTakeOver(Projectile projectile) {
        if (projectile.getOwner() instanceof Player) {
            return false;
        }
        // Tridents, ender pearls, fishing hooks and this mod's own projectiles keep their owner.
        return !(projectile instanceof ThrownTrident || projectile instanceof ThrownEnderpearl
                || projectile instanceof FishingHook)
                && !BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType()).getNamespace()
                .equals("forsaken_relics");
    }
}
