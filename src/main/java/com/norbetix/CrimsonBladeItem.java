/*
 * Defines a relic sword whose melee blows can curse the target and whose sneak-use trades the
 * wielder's health for Strength and Speed. register() attaches four static listeners. The
 * incoming-damage listener scales blows from a badly hurt wielder, and the post-damage listener
 * heals and rolls the curse. The server-tick listener bleeds cursed entities and drops lapsed
 * curses, and the death listener spreads a dead victim's curse to nearby non-allies. These
 * listeners share the static CURSED map keyed by target UUID. All stats, ranks, experience and
 * metrics go through ability(...) lookups against the spec that buildSpec declares.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Crimson Blade: a relic weapon with two abilities.
 *
 * <ul>
 *   <li><b>{@value #RITE}</b> - every melee blow has a chance to drive a chosen affliction (Bleed,
 *       Weakness or Wither) into the struck foe; higher ranks add lifesteal, Hemorrhage (the curse
 *       spreads when a cursed foe dies) and Cultists' Fury (extra damage while the wielder is badly hurt).</li>
 *   <li><b>{@value #OFFERING}</b> - sneak + use spends some of the wielder's own health for a
 *       Strength/Speed surge.</li>
 * </ul>
 */
public class CrimsonBladeItem extends ForsakenRelicItem implements SneakUseItem {

    /**
     * Ability ids used both when declaring the spec and in every ability(...) lookup, so both
     * places must use these same constants.
     */
    public static final String RITE = "blood_rite";
    public static final String OFFERING = "blood_offering";

    /**
     * Health points removed by one offering, applied with setHealth rather than as damage.
     */
    private static final float OFFERING_COST = 4f;
    /**
     * Fraction of max health below which Cultists' Fury applies; with 20 max health, 6.9 qualifies
     * but 7 does not.
     */
    private static final float FURY_THRESHOLD = 0.35f;
    /**
     * Multiplier on the incoming amount; a 10-damage blow becomes 13.5.
     */
    private static final float FURY_BONUS = 1.35f;
    /**
     * Fraction of the landed damage returned as healing; 10 landed heals 1.2 before the
     * missing-health cap.
     */
    private static final float LIFESTEAL = 0.12f;
    /**
     * Used twice, to inflate the search box and as the squared limit (16) of the spherical
     * distance filter.
     */
    private static final double HEMORRHAGE_RADIUS = 4;
    /**
     * One particle shared by the curse, bleed, hemorrhage and offering visuals.
     */
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(0x9E050F, 1.2f);                // deep crimson

    /** The affliction a rite inflicts. Default bleeds. */
    enum Mode {
        /**
         * Names must match the spec's mode strings case-insensitively, because of() resolves them
         * through valueOf.
         */
        WEAKNESS, WITHER, BLEED;

        /**
         * Null or unrecognised ids fall back to BLEED instead of throwing. Locale.ROOT keeps
         * "wither" from uppercasing to a non-matching name under locales such as Turkish.
         */
        static Mode of(@Nullable String id) {
            if (id == null) return BLEED;
            try {
                return valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return BLEED;
            }
        }
    }

    /** An in-flight curse: server tick bleeding for the Bleed mode, expiry for everything else. */
    private record Curse(ServerLevel level, UUID owner, Mode mode, float potency, long until) {}

    /** Live curses, keyed by the cursed entity's UUID. Server-side state. */
    private static final Map<UUID, Curse> CURSED = new HashMap<>();

    static {
        // Each Curse holds a ServerLevel and the map is static, so its clear method is handed to
        // Forget.onStop.
        Forget.onStop(CURSED::clear);
    }

    public CrimsonBladeItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .attributes(Weapons.attributes(7.0f, -2.4f)));
    }

    @Override
    protected RelicSpec buildSpec() {
        // Mode strings, rank-modifier names and stat names declared here are the exact keys read
        // back through rite.mode(), rite.rank(...) and rite.stat(...). Renaming one here without
        // the handlers silently disables that behaviour.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(RITE)
                                .modes("bleed", "weakness", "wither")
                                .rankModifier(1, "lifesteal")
                                .rankModifier(3, "hemorrhage")
                                .rankModifier(5, "cultist_fury")
                                .stat(RelicSpec.StatSpec.builder("chance")
                                        .initialValue(0.30, 0.40).thresholdValue(0, 1)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 1)
                                        .formatValue(CrimsonBladeItem::percent).build())
                                .stat(RelicSpec.StatSpec.builder("duration")
                                        .initialValue(3, 4).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 10)
                                        .formatValue(CrimsonBladeItem::whole).build())
                                .stat(RelicSpec.StatSpec.builder("potency")
                                        .initialValue(1.0, 1.5).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 3)
                                        .formatValue(CrimsonBladeItem::oneDecimal).build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("afflict")
                                        .source(RelicSpec.ExperienceSourceSpec.builder("hemorrhage")
                                                .rankModifierVisibilityState("hemorrhage", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("afflictions")
                                                .formatValue(CrimsonBladeItem::metric).build())
                                        .metric(RelicSpec.MetricSpec.builder("health_drained")
                                                .formatValue(CrimsonBladeItem::metric)
                                                .rankModifierVisibilityState("lifesteal", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 3).star(1, 18, 11).star(2, 15, 24).star(3, 7, 24).star(4, 4, 11)
                                        .star(5, 11, 15)
                                        .link(0, 5).link(1, 5).link(2, 5).link(3, 5).link(4, 5)
                                        .link(0, 1).link(3, 4).build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(OFFERING)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("duration")
                                        .initialValue(8, 12).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 30)
                                        .formatValue(CrimsonBladeItem::whole).build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(60, 75).thresholdValue(10, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 20)
                                        .formatValue(CrimsonBladeItem::whole).build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("offering").build())
                                .statistic(RelicSpec.StatisticSpec.builder().metric(RelicSpec.MetricSpec
                                        .builder("offerings").formatValue(CrimsonBladeItem::metric).build()).build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 5).star(1, 18, 18).star(2, 4, 18).star(3, 11, 27)
                                        .link(0, 1).link(1, 3).link(3, 2).link(2, 0).link(0, 3).build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.THE_NETHER, LootPlace.NETHER_LIKE, LootPlace.SCULK).build())
                .build();
    }

    /**
     * Rounds to one decimal place: 1.26 gives Math.round(12.6) = 13, then 1.3.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10) / 10.0;
    }

    /**
     * Math.round rounds halves up, so 3.5 shows as 4.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Turns a fraction into a whole percent: 0.35 shows as 35.
     */
    private static Long percent(Double value) {
        return Math.round(value * 100);
    }

    /**
     * Metrics display as whole numbers; 1.2 health drained shows as "1".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * Only the main hand counts, so a blade carried in the off hand triggers none of the rite's
     * listeners.
     */
    private static ItemStack held(Player player) {
        ItemStack stack = player.getMainHandItem();
        return stack.getItem() instanceof CrimsonBladeItem ? stack : ItemStack.EMPTY;
    }

    /** Registers the rite's melee-hit, kill and curse-ticking listeners. */
    public static void register() {
        // Each listener's event type is taken from its method's parameter type.
        NeoForge.EVENT_BUS.addListener(CrimsonBladeItem::onIncoming);
        NeoForge.EVENT_BUS.addListener(CrimsonBladeItem::onDamaged);
        NeoForge.EVENT_BUS.addListener(CrimsonBladeItem::onDeath);
        NeoForge.EVENT_BUS.addListener(CrimsonBladeItem::tickCurses);
    }

    /** The wielder dealing direct, non-magic melee damage - null for anything else. */
    @Nullable
    private static ServerPlayer meleeAttacker(DamageSource source) {
        // The damage must be owned by a server-side player.
        if (!(source.getEntity() instanceof ServerPlayer player)) return null;
        // Requiring the player to be the direct entity excludes anything the player threw or shot.
        if (source.getDirectEntity() != player) return null;     // projectile hits are none of our business
        // Sources carrying either tag are also rejected, so tagged magic-like and projectile
        // damage never counts as a melee blow.
        if (source.is(DamageTypeTags.IS_PROJECTILE)
                || source.is(DamageTypeTags.WITCH_RESISTANT_TO)) return null;
        return player;
    }

    // --- Cultists' Fury: a badly wounded wielder hits harder ----------------------------------

    private static void onIncoming(LivingIncomingDamageEvent event) {
        ServerPlayer player = meleeAttacker(event.getSource());
        if (player == null) return;
        ItemStack stack = held(player);
        if (stack.isEmpty()) return;
        CrimsonBladeItem blade = (CrimsonBladeItem) stack.getItem();
        Ability rite = blade.ability(player, stack, RITE);
        // Requires the rank-5 modifier as well as a usable rite.
        if (!rite.usable() || !rite.rank("cultist_fury")) return;
        // Strict comparison: a wielder at exactly 35% of max health gets no bonus.
        if (player.getHealth() >= player.getMaxHealth() * FURY_THRESHOLD) return;
        event.setAmount(event.getAmount() * FURY_BONUS);
    }

    // --- The rite itself: afflict on hit, leech drinks what lands -----------------------------

    private static void onDamaged(LivingDamageEvent.Post event) {
        ServerPlayer player = meleeAttacker(event.getSource());
        // Uses the damage actually inflicted after reductions; blows that landed nothing neither
        // heal nor roll a curse.
        if (player == null || event.getInflictedDamage() <= 0.0f) return;
        ItemStack stack = held(player);
        if (stack.isEmpty()) return;
        CrimsonBladeItem blade = (CrimsonBladeItem) stack.getItem();
        Ability rite = blade.ability(player, stack, RITE);
        if (!rite.usable()) return;
        LivingEntity target = event.getEntity();

        // Lifesteal: heal a fraction of what the blow actually landed.
        if (rite.rank("lifesteal") && player.getHealth() < player.getMaxHealth()) {
            // Capped at missing health. At 18/20 health, a 20-damage hit offers 2.4 but heals only
            // 2, and only 2 goes into the metric.
            float heal = Math.min(player.getMaxHealth() - player.getHealth(),
                    event.getInflictedDamage() * LIFESTEAL);
            player.heal(heal);
            // Lifesteal is applied before the chance roll, so it works whether or not the curse
            // triggers.
            blade.ability(player, stack, RITE).metric("health_drained", heal);
        }

        // nextDouble is in [0, 1), so a chance of 0.30 succeeds on values below 0.30, about 30% of
        // hits.
        if (player.getRandom().nextDouble() >= rite.stat("chance")) return;
        Mode mode = Mode.of(rite.mode());
        curse(player, target, mode, (float) rite.stat("potency"),
                (int) Math.round(rite.stat("duration") * 20));
        // Experience and the affliction metric are credited only when the roll succeeds.
        blade.ability(player, stack, RITE).experience("afflict", 1d);
        blade.ability(player, stack, RITE).metric("afflictions", 1d);
    }

    /** Inflicts an affliction for {@code ticks}: the vanilla effect plus the server-side curse. */
    private static void curse(ServerPlayer owner, LivingEntity target, Mode mode, float potency, int ticks) {
        // Potency 1.0 to 1.99 gives amplifier 0 (level I) and 2.0 to 2.99 gives amplifier 1. Bleed
        // instead uses potency directly as damage per tear.
        int amplifier = Math.max(0, (int) Math.floor(potency) - 1);
        switch (mode) {
            case WEAKNESS -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, amplifier), owner);
            case WITHER -> target.addEffect(new MobEffectInstance(MobEffects.WITHER, ticks, amplifier), owner);
            default -> { }                          // Bleed's pain is the curse's own tick below
        }
        ServerLevel level = owner.level();
        // put replaces any curse already on the target, so a fresh affliction resets mode, owner,
        // potency and expiry. The expiry is an absolute game time, now plus ticks.
        CURSED.put(target.getUUID(), new Curse(level, owner.getUUID(), mode, potency,
                level.getGameTime() + ticks));
        level.sendParticles(BLOOD, target.getX(), target.getY(0.6), target.getZ(),
                10, 0.25, 0.3, 0.25, 0);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.PLAYERS, 0.6f, 0.7f);
    }

    // --- Bleeding wounds tear once a second until the affliction lapses -----------------------

    private static void tickCurses(ServerTickEvent.Post event) {
        if (CURSED.isEmpty()) return;
        // A copy: a bleed that kills runs the death handler, which takes from and adds to the map.
        Iterator<Map.Entry<UUID, Curse>> it = new HashMap<>(CURSED).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Curse> entry = it.next();
            Curse curse = entry.getValue();
            ServerLevel level = curse.level();
            Entity entity = level.getEntity(entry.getKey());
            // A target that is missing from the stored level, dead or past its expiry has its
            // curse dropped.
            if (!(entity instanceof LivingEntity target) || !target.isAlive()
                    || level.getGameTime() >= curse.until()) {
                // The two-argument remove only deletes if the map still holds this same record, so
                // a curse replaced during this pass survives.
                CURSED.remove(entry.getKey(), curse);
                continue;
            }
            // Tears fall on game times divisible by 20, not counted from when the curse began, so
            // the first tear can arrive anywhere within the first second. Potency 1.5 over 60
            // ticks deals about three tears of 1.5.
            if (curse.mode() == Mode.BLEED && level.getGameTime() % 20 == 0) {
                Player owner = level.getPlayerByUUID(curse.owner());
                // With the owner offline, generic magic damage is used and the kill is not
                // attributed to a player.
                DamageSource source = owner != null
                        ? level.damageSources().indirectMagic(owner, owner)
                        : level.damageSources().magic();
                target.invulnerableTime = 0;                // bleeding ignores i-frames
                // Deals the curse's potency as damage on each tear.
                Hurt.hurt(target, source, curse.potency());
                level.sendParticles(BLOOD, target.getX(), target.getY(0.5), target.getZ(),
                        6, 0.2, 0.35, 0.2, 0);
            }
        }
    }

    // --- Hemorrhage: dying bleeders welcome company -------------------------------------------

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // The curse is removed on every death, whether or not Hemorrhage then fires.
        Curse curse = CURSED.remove(victim.getUUID());
        // The owner must be a server player found in the curse's level at the moment the victim
        // dies.
        if (curse == null || !(curse.level().getPlayerByUUID(curse.owner()) instanceof ServerPlayer owner)) {
            return;
        }
        // The owner must still hold the blade in the main hand when the victim dies.
        ItemStack stack = held(owner);
        if (stack.isEmpty()) return;
        CrimsonBladeItem blade = (CrimsonBladeItem) stack.getItem();
        Ability rite = blade.ability(owner, stack, RITE);
        // Hemorrhage needs the rank-3 modifier.
        if (!rite.usable() || !rite.rank("hemorrhage")) return;

        ServerLevel level = curse.level();
        level.sendParticles(BLOOD, victim.getX(), victim.getY(0.5), victim.getZ(),
                40, 0.8, 0.6, 0.8, 0);
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0f, 0.5f);
        // Spread curses take the owner's current duration stat but keep the dead curse's mode and
        // potency.
        int ticks = (int) Math.round(rite.stat("duration") * 20);
        int spread = 0;
        // The box around the victim's block is only a coarse query; the predicate then keeps
        // living, non-allied entities other than the victim within 4 blocks.
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(victim.blockPosition()).inflate(HEMORRHAGE_RADIUS),
                e -> e != victim && e.isAlive()
                        && !GlaiveTargets.isAlly(owner, e)
                        && e.distanceToSqr(victim) <= HEMORRHAGE_RADIUS * HEMORRHAGE_RADIUS)) {
            // The new curse is recorded before the 2 damage lands, so if that damage kills a
            // neighbour its death re-enters onDeath and can spread the curse again.
            curse(owner, near, curse.mode(), curse.potency(), ticks);
            Hurt.hurt(near, level.damageSources().indirectMagic(owner, owner), 2f);
            spread++;
        }
        // Experience equals the number of entities reached; five neighbours give 5.
        if (spread > 0) {
            blade.ability(owner, stack, RITE).experience("hemorrhage", spread);
        }
    }

    // --- Blood Offering: pay in blood for strength and speed ----------------------------------

    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        // Only asks whether the ability is usable; cooldown and health are checked later in
        // sneakUse.
        return ability(player, stack, OFFERING).usable();
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability offering = ability(player, stack, OFFERING);
        // Rechecked on the server, since usability may differ from when the client asked.
        if (!offering.usable()) return;

        long left = Cooldowns.remaining(player, OFFERING);
        if (left > 0) {
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.offering_cooldown",
                    (left + 19) / 20).withStyle(ChatFormatting.DARK_RED));
            return;
        }
        // At 5 or less the offering is refused; above it, the 4-point cost leaves more than 1
        // health, for example 5.5 drops to 1.5.
        if (player.getHealth() <= 5f) {             // the offering must not kill the wielder
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.offering_too_weak")
                    .withStyle(ChatFormatting.DARK_RED));
            return;
        }
        // setHealth bypasses armor, absorption and damage events.
        player.setHealth(player.getHealth() - OFFERING_COST);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0f, 0.8f);

        // A duration of 8 seconds lasts 160 ticks.
        int ticks = (int) Math.round(offering.stat("duration") * 20);
        // Amplifier 1 gives Strength II; Speed below uses amplifier 0, Speed I.
        player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, ticks, 1));
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, ticks, 0));

        ServerLevel level = player.level();
        level.sendParticles(BLOOD, player.getX(), player.getY(1), player.getZ(),
                30, 0.4, 0.6, 0.4, 0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.5f, 0.6f);
        // The cooldown starts only after a successful offering; 60 seconds becomes 1200 ticks.
        Cooldowns.start(player, OFFERING, Math.round(offering.stat("cooldown") * 20));
        // Each offering grants 2 experience and counts once in the offerings metric.
        ability(player, stack, OFFERING).experience("offering", 2d);
        ability(player, stack, OFFERING).metric("offerings", 1d);
    }
}
