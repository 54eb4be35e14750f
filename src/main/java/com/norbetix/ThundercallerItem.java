/*
 * Implements a bow whose arrows, when a server player with a usable chain ability fires them,
 * carry a compound tag of that ability's stats in their persistent data. customArrow builds the
 * tag and can also arm a storm strike when the player sneaks and fires a critical arrow while off
 * cooldown; shareCharge copies the tag onto extra arrows. onImpact turns a charged impact into a
 * queued Strike. onServerTick drains that queue on the next tick, where resolve runs chain or bolt
 * damage, the storm, and experience and metric credit on the held bow. The static lists PENDING
 * and TRAILS are shared by every instance and level, and nothing fires until register has added
 * both listeners.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Thundercaller — a bow with two abilities: <b>Chain Lightning</b> (arc to nearby hostiles after a hit)
 * and <b>Stormcall</b> (a sneaking critical shot calls a lightning strike at the impact point). Each fired
 * arrow carries the charge in its persistent data until impact.
 *
 * <p>Impacts are queued as pending strikes and resolved on the next server tick; the queue and the arrow
 * trails are cleared when the server stops.</p>
 */
public class ThundercallerItem extends BowItem implements ForsakenRelic {

    /**
     * Ability ids used both to build the spec and to look up abilities on the held stack, so they
     * must match in both places.
     */
    public static final String CHAIN = "chain_lightning";
    public static final String STORMCALL = "stormcall";

    /**
     * Key of the charge compound in an arrow's persistent data; its presence marks an arrow as
     * charged for the impact handler and the trail loop.
     */
    private static final String TAG = "forsaken_relics_thunder";
    private static final double STORM_RADIUS = 3.0;
    private static final int TRAIL_TICKS = 100;

    /**
     * Mode ids come from the spec's modes "arc" and "bolt", which upper-case to these constant
     * names.
     */
    enum Mode {
        ARC, BOLT;

        /**
         * Null or unknown ids fall back to ARC, so a bad mode string never throws: "bolt" gives
         * BOLT, while "storm" or null give ARC.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return ARC;
            }
            try {
                return Mode.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return ARC;
            }
        }
    }

    /**
     * The charge held here is a copy taken at impact, so later edits to the arrow's own tag do not
     * change a queued strike.
     */
    private record Strike(ServerLevel level, AbstractArrow arrow,
                          @Nullable net.minecraft.world.entity.LivingEntity victim, Vec3 at, CompoundTag charge) {}

    /**
     * Filled by onImpact and emptied once per server tick.
     */
    private static final List<Strike> PENDING = new ArrayList<>();
    /**
     * Arrows that get spark particles each tick until they stop, age out or lose their charge.
     */
    private static final List<AbstractArrow> TRAILS = new ArrayList<>();

    static {
        // Both lists are static and hold level and entity references, so they are emptied through
        // this hook, keeping them from carrying into a later server run.
        Forget.onStop(() -> {
            PENDING.clear();
            TRAILS.clear();
        });
    }

    /**
     * Built lazily on the first spec() call and then reused by this item instance.
     */
    private RelicSpec spec;

    public ThundercallerItem() {
        super(ForsakenRelicItem.identified(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .enchantable(1)));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Returning slotChanged means that edits to the stack while it stays in the same slot do
        // not replay the equip animation.
        return slotChanged;
    }

    @Override
    public RelicSpec spec() {
        if (spec == null) {
            spec = buildSpec();
        }
        return spec;
    }

    /**
     * The stat ids here ("jumps", "damage", "range", "cooldown") and the modifier ids are the
     * exact keys that customArrow reads through Ability, so renaming one here silently changes
     * what the arrow carries.
     */
    private RelicSpec buildSpec() {
        RelicSpec.StatSpec jumps = RelicSpec.StatSpec.builder("jumps")
                .initialValue(2, 3).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 8)
                .formatValue(ThundercallerItem::whole).build();
        RelicSpec.StatSpec damage = RelicSpec.StatSpec.builder("damage")
                .initialValue(3, 4).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 10)
                .formatValue(ThundercallerItem::oneDecimal).build();
        RelicSpec.StatSpec range = RelicSpec.StatSpec.builder("range")
                .initialValue(5, 6).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 12)
                .formatValue(ThundercallerItem::whole).build();
        RelicSpec.AbilitySpec chain = RelicSpec.AbilitySpec.builder(CHAIN)
                .modes("arc", "bolt")
                .rankModifier(1, "overcharge")
                .rankModifier(3, "storm_blessing")
                .rankModifier(5, "paralysis")
                .stat(jumps).stat(damage).stat(range)
                .experienceSources(RelicSpec.ExperienceSpec.builder().source("zap").build())
                .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("creatures_zapped")
                                .formatValue(ThundercallerItem::metric).build())
                        .metric(RelicSpec.MetricSpec.builder("longest_chain")
                                .formatValue(ThundercallerItem::metric)
                                .rankModifierVisibilityState("overcharge", RelicSpec.Visibility.OBFUSCATED)
                                .build())
                        .build())
                .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 14, 3).star(1, 7, 12).star(2, 15, 15).star(3, 8, 22).star(4, 12, 28)
                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4)
                        .build())
                .build();
        RelicSpec.StatSpec storm = RelicSpec.StatSpec.builder("damage")
                .initialValue(6, 8).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 20)
                .formatValue(ThundercallerItem::oneDecimal).build();
        RelicSpec.StatSpec stormCooldown = RelicSpec.StatSpec.builder("cooldown")
                .initialValue(30, 40).thresholdValue(5, Double.MAX_VALUE)
                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 8)
                .formatValue(ThundercallerItem::whole).build();
        RelicSpec.AbilitySpec stormcall = RelicSpec.AbilitySpec.builder(STORMCALL)
                .requiredLevel(5)
                .stat(storm).stat(stormCooldown)
                .experienceSources(RelicSpec.ExperienceSpec.builder().source("storm").build())
                .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("storms_called")
                                .formatValue(ThundercallerItem::metric).build())
                        .build())
                .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 3).star(1, 17, 13).star(2, 8, 16).star(3, 14, 26)
                        .link(0, 1).link(1, 2).link(2, 3)
                        .build())
                .build();
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder().ability(chain).ability(stormcall).build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.MOUNTAIN, LootPlace.PLAINS, LootPlace.SAVANNA, LootPlace.SWAMP)
                        .build())
                .build();
    }

    /**
     * Rounds to one decimal place: 3.46 becomes 34.6, rounds to 35, and is divided back to 3.5.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Metrics are shown as whole numbers in text, so 7.6 displays as "8".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    @Override
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        // Only arrows whose owner is a server player get a charge; any other arrow is returned
        // exactly as the superclass built it.
        AbstractArrow result = super.customArrow(arrow, projectileStack, weaponStack);
        if (!(result.getOwner() instanceof ServerPlayer player)) {
            return result;
        }
        Ability chain = ability(player, weaponStack, CHAIN);
        if (!chain.usable()) {
            return result;
        }
        CompoundTag charge = new CompoundTag();
        // The stat is rounded to whole jumps, so 2.6 becomes 3; with overcharge on a critical
        // arrow that becomes 5.
        int jumps = (int) Math.round(chain.stat("jumps"));
        if (chain.rank("overcharge") && result.isCritArrow()) {
            jumps += 2;
        }
        charge.putInt("jumps", jumps);
        charge.putFloat("damage", (float) chain.stat("damage"));
        charge.putDouble("range", chain.stat("range"));
        // Stored as the enum constant name so that resolve can use Mode.valueOf on it directly.
        charge.putString("mode", Mode.of(chain.mode()).name());
        charge.putBoolean("blessing", chain.rank("storm_blessing"));
        charge.putBoolean("paralysis", chain.rank("paralysis"));
        // The owner is saved by UUID rather than by reference, and resolve uses it to find the
        // player again at impact time.
        charge.store("owner", UUIDUtil.CODEC, player.getUUID());
        Ability storm = ability(player, weaponStack, STORMCALL);
        // The storm needs three things at once: sneaking, a critical arrow, and a usable stormcall
        // ability.
        if (player.isShiftKeyDown() && result.isCritArrow() && storm.usable()) {
            long left = SneakUseItem.Cooldowns.remaining(player, STORMCALL);
            if (left > 0) {
                // The remaining time is in ticks and is rounded up to whole seconds: 21 ticks
                // gives (21 + 19) / 20 = 2, so the message never shows 0 while time remains.
                player.sendOverlayMessage(Component.translatable("message.forsaken_relics.stormcall_cooldown",
                        (left + 19) / 20).withStyle(ChatFormatting.AQUA));
            } else {
                charge.putFloat("storm", (float) storm.stat("damage"));
                // The cooldown stat is in seconds and becomes ticks here: 30 gives 600. The
                // cooldown starts when the arrow is fired, even if it never hits.
                SneakUseItem.Cooldowns.start(player, STORMCALL, Math.round(storm.stat("cooldown") * 20));
            }
        }
        result.getPersistentData().put(TAG, charge);
        // The arrow is tracked for spark particles only once it actually carries a charge.
        TRAILS.add(result);
        return result;
    }

    /** Copies the charge onto another arrow, without the storm. */
    public static void shareCharge(AbstractArrow from, AbstractArrow to) {
        var data = from.getPersistentData();
        if (!data.contains(TAG)) {
            return;
        }
        // The compound is copied so the two arrows never share one tag, and the storm key is
        // dropped so only the original arrow can call the storm.
        CompoundTag charge = data.getCompoundOrEmpty(TAG).copy();
        charge.remove("storm");
        to.getPersistentData().put(TAG, charge);
        TRAILS.add(to);
    }

    /**
     * Must run once at setup; without it, charged arrows carry their tag but nothing ever
     * resolves.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ThundercallerItem::onImpact);
        NeoForge.EVENT_BUS.addListener(ThundercallerItem::onServerTick);
    }

    private static void onImpact(ProjectileImpactEvent event) {
        // Impacts on the client side, and from projectiles that are not arrows, are ignored.
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = arrow.getPersistentData();
        if (!data.contains(TAG)) {
            return;
        }
        // The copy keeps "storm" for the queued strike even after the key is removed from the
        // arrow below.
        CompoundTag charge = data.getCompoundOrEmpty(TAG).copy();
        HitResult hit = event.getRayTraceResult();
        LivingEntity victim = hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living
                ? living : null;
        // A block hit with no storm has nothing to resolve, so the charge is dropped. That also
        // ends the arrow's trail on the next tick.
        if (victim == null && !charge.contains("storm")) {
            data.remove(TAG);
            return;
        }
        // Strip the storm from the arrow so a later impact can't call it again.
        data.getCompoundOrEmpty(TAG).remove("storm");
        // A block hit that still had a storm consumes the whole charge; an entity hit keeps the
        // chain stats on the arrow but without the storm.
        if (victim == null) {
            data.remove(TAG);
        }
        PENDING.add(new Strike(level, arrow, victim, hit.getLocation(), charge));
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        if (!PENDING.isEmpty()) {
            // Draining a copy means any strike added while resolving waits for the next tick
            // instead of changing the list being looped over.
            List<Strike> now = new ArrayList<>(PENDING);
            PENDING.clear();
            for (Strike strike : now) {
                resolve(strike);
            }
        }
        Iterator<AbstractArrow> it = TRAILS.iterator();
        while (it.hasNext()) {
            AbstractArrow arrow = it.next();
            // A trail ends when the arrow is gone, older than 100 ticks, slower than 0.1 blocks
            // per tick (squared speed below 0.01), or no longer charged.
            if (arrow.isRemoved() || arrow.tickCount > TRAIL_TICKS
                    || arrow.getDeltaMovement().lengthSqr() < 0.01
                    || !arrow.getPersistentData().contains(TAG)) {
                it.remove();
                continue;
            }
            if (arrow.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, arrow.getX(), arrow.getY(), arrow.getZ(),
                        2, 0.05, 0.05, 0.05, 0.02);
            }
        }
    }

    private static void resolve(Strike strike) {
        ServerLevel level = strike.level();
        CompoundTag charge = strike.charge();
        // If the owner cannot be found through the strike's level by the stored UUID, the whole
        // strike, storm included, is skipped and no experience is given.
        if (!(charge.read("owner", UUIDUtil.CODEC).map(level::getPlayerByUUID).orElse(null) instanceof ServerPlayer owner)) {
            return;
        }
        // The rain check is made two blocks above the impact block. Blessing raises damage by
        // half, so 4 becomes 6, and in arc mode it also adds two jumps.
        boolean blessed = charge.getBooleanOr("blessing", false)
                && level.isRainingAt(BlockPos.containing(strike.at()).above(2));
        float damage = charge.getFloatOr("damage", 0) * (blessed ? 1.5f : 1f);
        int zapped = 0;
        // Chain and bolt run only when the hit entity is still alive a tick later; a storm still
        // fires at the impact point regardless.
        if (strike.victim() != null && strike.victim().isAlive()) {
            if (Mode.valueOf(charge.getStringOr("mode", Mode.ARC.name())) == Mode.BOLT) {
                zapped = bolt(level, owner, strike.victim(), damage, charge.getBooleanOr("paralysis", false));
            } else {
                int jumps = charge.getIntOr("jumps", 0) + (blessed ? 2 : 0);
                zapped = chain(level, owner, strike.victim(), damage, jumps, charge.getDoubleOr("range", 0),
                        charge.getBooleanOr("paralysis", false));
            }
        }
        if (charge.contains("storm")) {
            stormcall(level, owner, strike.at(), charge.getFloatOr("storm", 0));
            // Each storm gives 2 stormcall experience, while zaps give 0.5 each: a chain that
            // touches 4 creatures gives 2 chain experience.
            credit(owner, STORMCALL, "storm", 2, "storms_called", 1);
        }
        if (zapped > 0) {
            credit(owner, CHAIN, "zap", 0.5 * zapped, "creatures_zapped", zapped);
            recordChain(owner, zapped);
        }
    }

    /** Jump to the nearest visible live hostile in range, repeating. */
    private static int chain(ServerLevel level, ServerPlayer owner, net.minecraft.world.entity.LivingEntity first,
                             float damage, int jumps, double range, boolean paralysis) {
        // UUIDs already hit are excluded from later searches, so no creature is struck twice in
        // one chain.
        Set<UUID> touched = new HashSet<>();
        touched.add(first.getUUID());
        zap(level, owner, first, damage, paralysis);
        int zapped = 1;
        LivingEntity current = first;
        // Each jump searches around the creature hit last, not around the first one, so a chain
        // can travel well beyond range from the impact.
        for (int i = 0; i < jumps; i++) {
            var from = current;
            LivingEntity next = null;
            // The box is inflated by range on each axis, but starting best at range squared also
            // rejects corner candidates farther than range away in a straight line.
            double best = range * range;
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, from.getBoundingBox().inflate(range),
                    e -> e.isAlive() && !touched.contains(e.getUUID())
                            && !GlaiveTargets.isAlly(owner, e) && GlaiveTargets.isHostile(owner, e))) {
                double d = candidate.distanceToSqr(from);
                if (d < best && from.hasLineOfSight(candidate)) {
                    best = d;
                    next = candidate;
                }
            }
            // The chain stops early when no visible hostile is left, so the count returned ranges
            // from 1 up to jumps + 1.
            if (next == null) {
                break;
            }
            arc(level, from.getBoundingBox().getCenter(), next.getBoundingBox().getCenter());
            touched.add(next.getUUID());
            zap(level, owner, next, damage, paralysis);
            zapped++;
            current = next;
        }
        return zapped;
    }

    /** Single mighty strike — double damage, real lightning graphics — then lesser zaps on neighbours. */
    private static int bolt(ServerLevel level, ServerPlayer owner, net.minecraft.world.entity.LivingEntity victim,
                            float damage, boolean paralysis) {
        // Unlike chain, neighbours here are filtered only by the ally check, with no hostility or
        // line-of-sight test.
        visualBolt(level, owner, victim.position());
        // The victim takes double damage and four seconds of fire; each neighbour within 2.5
        // blocks of its box takes half damage, two seconds of fire and no paralysis.
        zap(level, owner, victim, damage * 2f, paralysis);
        victim.igniteForSeconds(4);
        int zapped = 1;
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, victim.getBoundingBox().inflate(2.5),
                e -> e != victim && e.isAlive() && !GlaiveTargets.isAlly(owner, e))) {
            zap(level, owner, near, damage * 0.5f, false);
            near.igniteForSeconds(2);
            zapped++;
        }
        return zapped;
    }

    private static void stormcall(ServerLevel level, ServerPlayer owner, Vec3 at, float damage) {
        LightningBolt bolt = visualBolt(level, owner, at);
        // The box around the impact block pre-filters candidates, and the squared-distance test of
        // 13.5 keeps only those within about 3.67 blocks of the exact impact point.
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, new AABB(BlockPos.containing(at)).inflate(STORM_RADIUS),
                e -> e.isAlive() && !GlaiveTargets.isAlly(owner, e)
                        && e.distanceToSqr(at) <= 13.5)) {
            // A creeper receives the vanilla lightning reaction from the visual bolt instead of
            // storm damage and fire; if no bolt was created, it is zapped like any other creature.
            if (near instanceof Creeper creeper && bolt != null) {
                creeper.thunderHit(level, bolt);
            } else {
                zap(level, owner, near, damage, false);
                near.igniteForSeconds(3);
            }
        }
    }

    @Nullable
    private static LightningBolt visualBolt(ServerLevel level, ServerPlayer owner, Vec3 at) {
        // Returns null when the bolt cannot be created, and callers carry on without the visuals.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt == null) {
            return null;
        }
        bolt.snapTo(at.x, at.y, at.z);
        // Visual-only, so the bolt itself does not damage anything; all damage comes from zap
        // calls with this mod's own amounts.
        bolt.setVisualOnly(true);
        bolt.setCause(owner);
        level.addFreshEntity(bolt);
        return bolt;
    }

    private static void zap(ServerLevel level, ServerPlayer owner, net.minecraft.world.entity.LivingEntity target,
                            float damage, boolean paralysis) {
        // Resetting the invulnerability window lets a creature hit moments ago, for example by the
        // arrow itself, still take the zap.
        target.invulnerableTime = 0; // don't let i-frames eat the chain
        // Uses the lightning damage type with no direct entity and the owner as the causing
        // entity.
        DamageSource source = new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(DamageTypes.LIGHTNING_BOLT), null, owner);
        Hurt.hurt(target, source, damage);
        if (paralysis) {
            // Paralysis is 30 ticks (1.5 seconds) of Slowness at amplifier 3 and Weakness at
            // amplifier 1.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 3), owner);
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 1), owner);
        }
        Vec3 c = target.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y, c.z, 14, 0.3, 0.5, 0.3, 0.15);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.LIGHTNING_BOLT_IMPACT, net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    /** A short randomised spark trail between two points — no vanilla entity, just particles. */
    private static void arc(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        // About four points per block, with at least four: a 2.5-block gap gives 10 steps and 11
        // points, with end-rod particles at points 0, 3, 6 and 9.
        int steps = Math.max(4, (int) (d.length() * 4));
        RandomSource random = level.getRandom();
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            // The sine envelope keeps jitter at zero at both ends and raises it to 0.35 at the
            // midpoint, so the arc stays pinned to both creatures.
            double jitter = Math.sin(t * Math.PI) * 0.35;
            Vec3 p = from.add(d.scale(t)).add(
                    (random.nextDouble() - 0.5) * jitter,
                    (random.nextDouble() - 0.5) * jitter,
                    (random.nextDouble() - 0.5) * jitter);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
        }
    }

    /** Credit the ability of the Thundercaller held in either hand. */
    private static void credit(ServerPlayer owner, String ability, String source, double amount,
                               String metricId, int count) {
        // The main hand is checked before the off hand, and only the first Thundercaller found is
        // credited; if neither hand holds one, nothing is recorded.
        for (var hand : InteractionHand.values()) {
            var stack = owner.getItemInHand(hand);
            if (stack.getItem() instanceof ThundercallerItem bow) {
                bow.ability(owner, stack, ability).experience(source, amount);
                bow.ability(owner, stack, ability).metric(metricId, count);
                return;
            }
        }
    }

    private static void recordChain(ServerPlayer owner, int zapped) {
        for (var hand : InteractionHand.values()) {
            var stack = owner.getItemInHand(hand);
            if (stack.getItem() instanceof ThundercallerItem bow) {
                Ability chain = bow.ability(owner, stack, CHAIN);
                // Only ever raises the stored record, so a shorter chain leaves the longest one in
                // place.
                if (zapped > chain.metricValue("longest_chain")) {
                    chain.setMetric("longest_chain", zapped);
                }
                return;
            }
        }
    }
}
