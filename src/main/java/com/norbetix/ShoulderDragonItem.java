/*
 * Implements a worn relic whose breath ability strikes creatures with fire, ice or lightning, and
 * whose scales ability gives protection matched to the same element. The element comes from the
 * breath ability's current mode. Breaths start from an on-hit event listener or from the guardian
 * check in wornTick, and both routes go through breathe(). That method starts the shared
 * "dragon_breath" cooldown, draws the particle line, and applies damage once or twice plus an
 * optional half-damage sweep. A second listener cancels incoming lightning damage for
 * lightning-mode wearers. register() must be called for either listener to run.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

/** Shoulder Dragon: a worn dragon that breathes at whatever the wearer strikes, in fire, ice or lightning chosen by its mode.
 *
 *  - Dragon Breath: hitting a creature (directly or with a projectile) breathes on it when off cooldown. Fire ignites, ice
 *    freezes and slows, lightning slows heavily.
 *    • Guardian: the dragon breathes on its own at the nearest hostile in range.
 *    • Sweep: nearby creatures around the target take half damage.
 *    • Twin Breath: the breath lands twice.
 *  - Dragon Scales: fire grants fire resistance, ice clears freezing and slowness, lightning grants speed in a thunderstorm
 *    and blocks lightning damage. */
public class ShoulderDragonItem extends ForsakenRelicItem implements Wearable {

    /** The dragon's breath ability; its modes come from {@link Element}. */
    public static final String BREATH = "dragon_breath";
    /** The dragon's shielding ability. */
    public static final String SCALES = "dragon_scales";

    public enum Element {
        FIRE, ICE, LIGHTNING;

        /**
         * Matching ignores case through Locale.ROOT, so "ice" gives ICE in any system locale. A
         * null or unknown id falls back to FIRE.
         */
        public static Element of(@Nullable String id) {
            if (id == null) {
                return FIRE;
            }
            try {
                return Element.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return FIRE;
            }
        }

        ParticleOptions particle() {
            return switch (this) {
                case FIRE -> ParticleTypes.FLAME;
                case ICE -> ParticleTypes.SNOWFLAKE;
                case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            };
        }
    }

    /**
     * Used both to enlarge the search box and as a squared-distance limit, so the sweep reaches a
     * sphere of 2.5 blocks around the target.
     */
    private static final double SWEEP_RADIUS = 2.5;
    /**
     * Every breath hit carries this damage type, and onHit skips it, so breath damage cannot set
     * off another breath.
     */
    private static final ResourceKey<DamageType> BREATH_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, NorbeTix.id("dragon_breath"));

    public ShoulderDragonItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    @Override
    protected RelicSpec buildSpec() {
        // The mode ids parse through Element.of. The "guardian", "sweep" and "twin_breath"
        // modifier names, the "breath" and "shielded" experience sources, and the "breaths" metric
        // are the same strings this class queries later. The cooldown stat is in seconds, because
        // breathe() multiplies it by 20 to get ticks.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(BREATH)
                                .modes("fire", "ice", "lightning")
                                .rankModifier(1, "guardian").rankModifier(3, "sweep").rankModifier(5, "twin_breath")
                                .stat(RelicSpec.StatSpec.builder("damage")
                                        .initialValue(2.0, 3.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 8.0)
                                        .formatValue(ShoulderDragonItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(5.0, 4.0)
                                        .thresholdValue(0.5, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.0)
                                        .formatValue(ShoulderDragonItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("range")
                                        .initialValue(6.0, 8.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 16.0)
                                        .formatValue(ShoulderDragonItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("breath").build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("breaths")
                                                .formatValue(ShoulderDragonItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 4, 5).star(1, 11, 9).star(2, 18, 5).star(3, 11, 17).star(4, 5, 26).star(5, 17, 26)
                                        .link(0, 1).link(2, 1).link(1, 3).link(3, 4).link(3, 5)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(SCALES)
                                .requiredLevel(5)
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("shielded").build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 4).star(1, 18, 14).star(2, 15, 26).star(3, 7, 26).star(4, 4, 14)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4).link(4, 0)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100.0).step(150.0).build())
                .loot(RelicSpec.LootSpec.builder().entry(
                        LootPlace.MOUNTAIN, LootPlace.FROST, LootPlace.THE_NETHER, LootPlace.END_LIKE
                ).build())
                .build();
    }

    private static Double oneDecimal(Double value) {
        // Rounds to one decimal: 2.46 becomes 24.6, rounds to 25, then gives 2.5.
        return Math.round(value * 10.0) / 10.0;
    }

    private static Integer whole(Double value) {
        // Rounds half up, so 6.5 shows as 7.
        return (int) Math.round(value);
    }

    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    public Element element(LivingEntity wearer, ItemStack dragon) {
        return Element.of(ability(wearer, dragon, BREATH).mode());
    }

    @Override
    public void wornTick(LivingEntity wearer, ItemStack dragon) {
        // Only server players get effects or guardian breaths. Client calls and non-player wearers
        // do nothing.
        if (!(wearer instanceof ServerPlayer player)) {
            return;
        }
        Ability scales = ability(player, dragon, SCALES);
        Element element = element(player, dragon);
        if (scales.usable() && element == Element.ICE) {
            // Done every tick, ahead of the 10-tick gate, because freezing builds up each tick and
            // would grow between checks otherwise.
            player.setTicksFrozen(0);
        }
        if (player.tickCount % 10 != 0) {
            return;
        }
        // Effects last 40 ticks and are renewed every 10 ticks, so they are refreshed before they
        // run out while the relic is worn. They are ambient and show no particles.
        if (scales.usable()) {
            switch (element) {
                case FIRE -> player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, true, false, true));
                case ICE -> player.removeEffect(MobEffects.SLOWNESS);
                case LIGHTNING -> {
                    if (player.level().isThundering()) {
                        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 0, true, false, true));
                    }
                }
            }
        }
        // Guardian: when off cooldown the dragon breathes unbidden at the nearest hostile in range.
        Ability breath = ability(player, dragon, BREATH);
        if (!breath.usable() || !breath.rank("guardian") || !ready(player)) {
            return;
        }
        double range = breath.stat("range");
        // A box search followed by a squared-distance check limits targets to a sphere of the
        // range stat. Of the visible, non-allied hostiles, the nearest one is chosen.
        player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range),
                        e -> e.isAlive() && GlaiveTargets.isHostile(player, e) && !GlaiveTargets.isAlly(player, e)
                                && e.distanceToSqr(player) <= range * range && player.hasLineOfSight(e))
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
                .ifPresent(target -> breathe(player, dragon, breath, target));
    }

    private static boolean ready(ServerPlayer player) {
        // Guardian and on-hit breaths use this same cooldown key, so they share one cooldown.
        return SneakUseItem.Cooldowns.remaining(player, "dragon_breath") == 0L;
    }

    private static Vec3 shoulder(Player player) {
        // The offset of 0.4 uses (cos, sin) of the body yaw, which points sideways from the body's
        // facing, so the breath starts beside the head at 92% of the wearer's height.
        float yaw = player.yBodyRot * Mth.DEG_TO_RAD;
        return player.position().add(Mth.cos(yaw) * 0.4, player.getBbHeight() * 0.92, Mth.sin(yaw) * 0.4);
    }

    private void breathe(ServerPlayer player, ItemStack dragon, Ability breath, LivingEntity target) {
        ServerLevel level = player.level();
        Element element = element(player, dragon);
        // The cooldown starts before any damage is dealt, so ready() already reports false while
        // the hits below run.
        SneakUseItem.Cooldowns.start(player, "dragon_breath", Math.round(breath.stat("cooldown") * 20.0));

        Vec3 from = shoulder(player);
        Vec3 to = target.getBoundingBox().getCenter();
        Vec3 step = to.subtract(from);
        // About three particle puffs per block, with at least 6 steps. A 4-block gap gives 12
        // steps and 13 puffs, counting both ends.
        int points = Math.max(6, (int) (step.length() * 3.0));
        for (int i = 0; i <= points; i++) {
            Vec3 p = from.add(step.scale((double) i / points));
            level.sendParticles(element.particle(), p.x, p.y, p.z, 2, 0.08, 0.08, 0.08, 0.01);
        }
        level.playSound(null, from.x, from.y, from.z, switch (element) {
            case FIRE -> SoundEvents.BLAZE_SHOOT;
            case ICE -> SoundEvents.POWDER_SNOW_BREAK;
            case LIGHTNING -> SoundEvents.LIGHTNING_BOLT_IMPACT;
        }, SoundSource.PLAYERS, 0.5f, 1.8f);

        float damage = (float) breath.stat("damage");
        // Twin breath works only because scorch() clears the hurt-immunity timer. Otherwise the
        // second hit would land inside the first one's immunity window.
        int hits = breath.rank("twin_breath") ? 2 : 1;
        for (int i = 0; i < hits; i++) {
            scorch(player, target, element, damage);
        }
        if (breath.rank("sweep")) {
            // Each nearby living, non-allied creature other than the target takes half the breath
            // damage, once, even with twin breath.
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(SWEEP_RADIUS),
                    e -> e != target && e.isAlive() && !GlaiveTargets.isAlly(player, e)
                            && e.distanceToSqr(target) <= SWEEP_RADIUS * SWEEP_RADIUS)) {
                scorch(player, near, element, damage * 0.5f);
            }
        }
        // Experience and the metric are counted once per breath, however many creatures were hit.
        breath.experience("breath", 0.5);
        breath.metric("breaths", 1.0);
    }

    private static void scorch(ServerPlayer player, LivingEntity target, Element element, float damage) {
        ServerLevel level = player.level();
        // Cleared because on-hit breaths follow a hit that has just made the target immune.
        // Without this, the breath damage could be absorbed.
        target.invulnerableTime = 0;
        DamageSource source = level.damageSources().source(BREATH_DAMAGE, null, player);
        Hurt.hurt(target, source, damage);
        switch (element) {
            case FIRE -> target.igniteForSeconds(3.0f);
            case ICE -> {
                // Sets the frozen ticks 60 past the fully frozen point, but keeps a higher
                // existing value.
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 60));
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1), player);
            }
            // Amplifier 9 is Slowness X for one second, which nearly stops the target.
            case LIGHTNING -> target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 9), player);
        }
    }

    /** Hooks the breath trigger on hits and the lightning shield on incoming damage. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ShoulderDragonItem::onHit);
        NeoForge.EVENT_BUS.addListener(ShoulderDragonItem::onIncoming);
    }

    private static void onHit(LivingDamageEvent.Post event) {
        DamageSource source = event.getSource();
        // Post fires after damage has been applied. The attacker must be a server player, the
        // damage must be positive, and the source must not be breath damage.
        if (!(source.getEntity() instanceof ServerPlayer player) || event.getInflictedDamage() <= 0.0F
                || source.is(BREATH_DAMAGE)) {
            return;
        }
        // Only melee hits by the player or hits by projectiles count. Damage credited to the
        // player through any other direct entity is ignored.
        if (source.getDirectEntity() != player && !(source.getDirectEntity() instanceof Projectile)) {
            return;
        }
        if (!ready(player)) {
            return;
        }
        ItemStack dragon = Worn.find(player, ModRegistry.SHOULDER_DRAGON.get());
        if (dragon.isEmpty()) {
            return;
        }
        ShoulderDragonItem item = (ShoulderDragonItem) dragon.getItem();
        Ability breath = item.ability(player, dragon, BREATH);
        // A killing blow does not trigger a breath, because the target must still be alive.
        if (breath.usable() && event.getEntity().isAlive()) {
            item.breathe(player, dragon, breath, event.getEntity());
        }
    }

    private static void onIncoming(LivingIncomingDamageEvent event) {
        // Only lightning-tagged damage to server players is considered.
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.getSource().is(DamageTypeTags.IS_LIGHTNING)) {
            return;
        }
        ItemStack dragon = Worn.find(player, ModRegistry.SHOULDER_DRAGON.get());
        if (dragon.isEmpty()) {
            return;
        }
        ShoulderDragonItem item = (ShoulderDragonItem) dragon.getItem();
        if (item.element(player, dragon) == Element.LIGHTNING && item.ability(player, dragon, SCALES).usable()) {
            // Cancelling the incoming event stops the hit before it is applied. Each blocked hit
            // grants the scales ability 0.5 experience.
            event.setCanceled(true);
            item.ability(player, dragon, SCALES).experience("shielded", 0.5);
        }
    }
}
