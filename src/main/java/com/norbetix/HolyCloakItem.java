/*
 * Gives a wearable relic two abilities, Grace and Sanctuary. Grace keeps per-player charges in the
 * static CHARGES map: wornTick adds a charge once the Grace cooldown has run out, and onIncoming
 * spends one to answer a hit in the chosen mode before restarting that cooldown. Sanctuary fires
 * from the post-damage event when health drops to a quarter of max or less, with its own cooldown.
 * register must be called before either listener receives any events.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jetbrains.annotations.Nullable;

public class HolyCloakItem extends ForsakenRelicItem implements Wearable {
    /**
     * Used as the ability id, the cooldown key and the experience source name, so all three must
     * stay in step.
     */
    public static final String GRACE = "grace";
    public static final String SANCTUARY = "sanctuary";
    /**
     * Fraction of max health: with 20 max health, Sanctuary fires at 5 health or below.
     */
    private static final float SANCTUARY_THRESHOLD = 0.25F;
    /**
     * Inflates the bounding box and has no distance filter, so the reach along a box diagonal is
     * longer than this value.
     */
    private static final double SANCTUARY_RADIUS = 5.0;
    private static final DustParticleOptions HOLY = new DustParticleOptions(0xFFF5B8, 1.3F);
    private static final DustParticleOptions SIN = new DustParticleOptions(0x8C0D1A, 1.3F);

    /**
     * The lowercase forms of these constants are the mode ids declared in buildSpec, which is how
     * Mode.of resolves them.
     */
    enum Mode {
        VIRTUE,
        SIN,
        BALANCE;

        /**
         * A null or unknown id falls back to VIRTUE instead of throwing. Locale.ROOT keeps "sin"
         * mapping to SIN under locales with special casing rules.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return VIRTUE;
            }
            try {
                return valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return VIRTUE;
            }
        }

        /**
         * Share of the cooldown stat that is used: a 20 second cooldown in SIN becomes 8 seconds,
         * or 160 ticks.
         */
        double cooldownShare() {
            return this == VIRTUE ? 1.0 : 0.4;
        }
    }

    // Remaining grace charges per player, dropped when the player leaves or the server stops.
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();

    static {
        Forget.onLeave(CHARGES::remove);
        Forget.onStop(CHARGES::clear);
    }

    public HolyCloakItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // The cooldown and duration stats are in seconds, and callers multiply by 20 to get ticks.
        // Sanctuary can only be used from level 5.
        return RelicSpec.builder()
            .abilities(RelicSpec.AbilitiesSpec.builder()
                .ability(RelicSpec.AbilitySpec.builder(GRACE)
                    .modes("virtue", "sin", "balance")
                    .rankModifier(1, "radiance")
                    .rankModifier(3, "repel")
                    .rankModifier(5, "second_charge")
                    .stat(RelicSpec.StatSpec.builder("cooldown")
                        .initialValue(24.0, 20.0).thresholdValue(3.0, Double.MAX_VALUE)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 6.0)
                        .formatValue(HolyCloakItem::oneDecimal).build())
                    .stat(RelicSpec.StatSpec.builder("retaliation")
                        .initialValue(3.0, 4.0)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 12.0)
                        .formatValue(HolyCloakItem::oneDecimal).build())
                    .stat(RelicSpec.StatSpec.builder("radius")
                        .initialValue(4.0, 5.0)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 9.0)
                        .formatValue(HolyCloakItem::whole).build())
                    .experienceSources(RelicSpec.ExperienceSpec.builder()
                        .source(GRACE).build())
                    .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("hits_answered")
                            .formatValue(HolyCloakItem::metric).build())
                        .metric(RelicSpec.MetricSpec.builder("damage_prevented")
                            .formatValue(HolyCloakItem::metric).build())
                        .build())
                    .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 3).star(1, 4, 10).star(2, 18, 10)
                        .star(3, 11, 16).star(4, 6, 26).star(5, 16, 26)
                        .link(0, 1).link(0, 2).link(1, 3)
                        .link(2, 3).link(3, 4).link(3, 5)
                        .build())
                    .build())
                .ability(RelicSpec.AbilitySpec.builder(SANCTUARY)
                    .requiredLevel(5)
                    .stat(RelicSpec.StatSpec.builder("duration")
                        .initialValue(3.0, 4.0)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 8.0)
                        .formatValue(HolyCloakItem::whole).build())
                    .stat(RelicSpec.StatSpec.builder("cooldown")
                        .initialValue(150.0, 120.0).thresholdValue(20.0, Double.MAX_VALUE)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 45.0)
                        .formatValue(HolyCloakItem::whole).build())
                    .experienceSources(RelicSpec.ExperienceSpec.builder()
                        .source(SANCTUARY).build())
                    .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("sanctuaries")
                            .formatValue(HolyCloakItem::metric).build())
                        .build())
                    .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 4).star(1, 17, 14).star(2, 11, 26).star(3, 5, 14)
                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0).link(0, 2)
                        .build())
                    .build())
                .build())
            .leveling(RelicSpec.LevelingSpec.builder().initialCost(100.0).step(150.0).build())
            .loot(RelicSpec.LootSpec.builder()
                .entry(LootPlace.VILLAGE, LootPlace.SCULK, LootPlace.THE_NETHER, LootPlace.END_LIKE)
                .build())
            .build();
    }

    /**
     * Rounds half-up to one decimal: 12.345 becomes 123.45, then 123, then 12.3.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10) / 10.0;
    }

    /**
     * Math.round rounds half-up, so 4.5 gives 5.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Shows the metric as a whole number with no decimal point.
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * The second_charge rank raises the charge cap from 1 to 2.
     */
    private static int maxCharges(Ability grace) {
        return grace.rank("second_charge") ? 2 : 1;
    }

    /**
     * Returns 0 for players with no entry, which covers anyone whose charges have not been seeded
     * yet.
     */
    public static int charges(LivingEntity wearer) {
        return CHARGES.getOrDefault(wearer.getUUID(), 0);
    }

    @Override
    public void wornTick(LivingEntity wearer, ItemStack stack) {
        // Runs only on server players and only every fifth tick.
        if (!(wearer instanceof ServerPlayer player) || player.tickCount % 5 != 0) {
            return;
        }
        Ability grace = ability(player, stack, GRACE);
        if (!grace.usable()) {
            return;
        }
        int max = maxCharges(grace);
        // The first pass seeds a full set of charges.
        int charges = CHARGES.computeIfAbsent(player.getUUID(), id -> max);
        // Adds one charge per expired cooldown. If the count is still below the cap, the timer
        // restarts: with a cap of 2 and 0 charges, the count goes to 1 and recharging goes on;
        // from 1 it goes to 2 and stops.
        if (charges < max && SneakUseItem.Cooldowns.remaining(player, GRACE) <= 0) {
            CHARGES.put(player.getUUID(), charges + 1);
            if (charges + 1 < max) {
                startRecharge(player, grace);
            }
            player.level().sendParticles(HOLY, player.getX(), player.getY(1.0), player.getZ(),
                8, 0.3, 0.5, 0.3, 0.0);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.4F, 1.6F);
        }
    }

    /**
     * Converts seconds to ticks and scales by mode: 24 × 0.4 × 20 gives 192 ticks.
     */
    private static void startRecharge(ServerPlayer player, Ability grace) {
        Mode mode = Mode.of(grace.mode());
        SneakUseItem.Cooldowns.start(player, GRACE,
            Math.round(grace.stat("cooldown") * mode.cooldownShare() * 20));
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(HolyCloakItem::onIncoming);
        NeoForge.EVENT_BUS.addListener(HolyCloakItem::onDamaged);
    }

    private static void onIncoming(LivingIncomingDamageEvent event) {
        // Ignores non-players and hits with no damage.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F) {
            return;
        }
        DamageSource source = event.getSource();
        // Damage that bypasses invulnerability is never answered and uses up no charge.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        // Hits that land while more than 10 invulnerability ticks remain are skipped unless they
        // bypass the cooldown, so rapid repeat hits do not drain charges.
        if (player.invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            return;
        }
        ItemStack stack = Worn.find(player, ModRegistry.HOLY_CLOAK.get());
        if (stack.isEmpty()) {
            return;
        }
        // This cast holds because Worn.find was asked for the cloak item.
        HolyCloakItem cloak = (HolyCloakItem) stack.getItem();
        Ability grace = cloak.ability(player, stack, GRACE);
        if (!grace.usable()) {
            return;
        }
        // Seeds charges here too, in case the first hit comes before the first wornTick.
        int charges = CHARGES.computeIfAbsent(player.getUUID(), id -> maxCharges(grace));
        if (charges <= 0) {
            return;
        }
        ServerLevel level = player.level();
        Mode mode = Mode.of(grace.mode());
        float prevented = 0.0F;
        // VIRTUE cancels the whole hit, SIN lets it through in full but strikes back, and BALANCE
        // halves it.
        switch (mode) {
            case VIRTUE -> {
                prevented = event.getAmount();
                event.setCanceled(true);
                level.sendParticles(HOLY, player.getX(), player.getY(1.0), player.getZ(),
                    30, 0.5, 0.7, 0.5, 0.0);
                level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY(1.0),
                    player.getZ(), 8, 0.3, 0.5, 0.3, 0.05);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 0.7F, 1.8F);
            }
            case SIN -> {
                float damage = (float) grace.stat("retaliation");
                double radius = grace.stat("radius");
                // The inflated box is only a broad pass, and the distanceToSqr check cuts the
                // result to a true sphere. Non-allies are hit if they are hostile or are the
                // entity that caused the hit.
                for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(radius),
                    e -> e != player && e.isAlive() && !GlaiveTargets.isAlly(player, e)
                        && (GlaiveTargets.isHostile(player, e) || e == source.getEntity())
                        && e.distanceToSqr(player) <= radius * radius)) {
                    // The player is both direct and indirect source, so the damage is credited to
                    // the wearer.
                    Hurt.hurt(foe, level.damageSources().indirectMagic(player, player), damage);
                    foe.igniteForSeconds(2.0F);
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, foe.getX(), foe.getY(0.6),
                        foe.getZ(), 10, 0.25, 0.4, 0.25, 0.02);
                }
                level.sendParticles(SIN, player.getX(), player.getY(1.0), player.getZ(),
                    30, radius * 0.3, 0.5, radius * 0.3, 0.0);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.6F, 0.6F);
            }
            case BALANCE -> {
                // An 8 damage hit becomes 4 prevented and 4 applied.
                prevented = event.getAmount() * 0.5F;
                event.setAmount(event.getAmount() - prevented);
                level.sendParticles(HOLY, player.getX(), player.getY(1.0), player.getZ(),
                    12, 0.4, 0.6, 0.4, 0.0);
                level.sendParticles(SIN, player.getX(), player.getY(1.0), player.getZ(),
                    12, 0.4, 0.6, 0.4, 0.0);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.8F, 1.0F);
            }
        }
        if (grace.rank("radiance")) {
            // Regeneration II for 3 seconds (60 ticks, amplifier 1).
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 1));
        }
        if (grace.rank("repel") && source.getEntity() instanceof LivingEntity attacker
            && attacker != player) {
            // knockback pushes opposite to the vector it is given, so passing the negated
            // direction drives the attacker away from the player. An attacker at the exact same
            // position gives a zero vector and is not pushed.
            Vec3 away = attacker.position().subtract(player.position()).normalize();
            attacker.knockback(1.2, -away.x, -away.z);
        }
        // Restarting the recharge resets any timer already running, even when a second charge
        // remains.
        CHARGES.put(player.getUUID(), charges - 1);
        startRecharge(player, grace);
        grace.experience(GRACE, 1.0);
        grace.metric("hits_answered", 1.0);
        // SIN leaves prevented at 0, so it never adds to damage_prevented.
        if (prevented > 0.0F) {
            grace.metric("damage_prevented", prevented);
        }
    }

    private static void onDamaged(LivingDamageEvent.Post event) {
        // The Post event runs after damage has been applied, so getHealth already reflects this
        // hit.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive()
            || player.getHealth() > player.getMaxHealth() * SANCTUARY_THRESHOLD) {
            return;
        }
        ItemStack stack = Worn.find(player, ModRegistry.HOLY_CLOAK.get());
        if (stack.isEmpty()) {
            return;
        }
        HolyCloakItem cloak = (HolyCloakItem) stack.getItem();
        Ability sanctuary = cloak.ability(player, stack, SANCTUARY);
        if (!sanctuary.usable() || SneakUseItem.Cooldowns.remaining(player, SANCTUARY) > 0) {
            return;
        }
        ServerLevel level = player.level();
        // Duration in seconds becomes ticks: 4 seconds gives 80 ticks. Amplifier 2 is Resistance
        // III.
        int ticks = (int) Math.round(sanctuary.stat("duration") * 20);
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, ticks, 2));
        // Every living non-ally in the box is pushed, not only hostile ones.
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
            player.getBoundingBox().inflate(SANCTUARY_RADIUS),
            e -> e != player && e.isAlive() && !GlaiveTargets.isAlly(player, e))) {
            Vec3 away = foe.position().subtract(player.position()).normalize();
            foe.knockback(1.6, -away.x, -away.z);
        }
        level.sendParticles(HOLY, player.getX(), player.getY(0.5), player.getZ(),
            60, 1.6, 0.4, 1.6, 0.0);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
            player.getX(), player.getY(1.0), player.getZ(), 1, 0, 0, 0, 0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.4F);
        // Cooldown in seconds becomes ticks: 150 seconds gives 3000 ticks.
        SneakUseItem.Cooldowns.start(player, SANCTUARY, Math.round(sanctuary.stat("cooldown") * 20));
        sanctuary.experience(SANCTUARY, 2.0);
        sanctuary.metric("sanctuaries", 1.0);
    }

    /**
     * Works for any living entity, not only players.
     */
    public static boolean wears(Entity entity) {
        return entity instanceof LivingEntity living
            && !Worn.find(living, ModRegistry.HOLY_CLOAK.get()).isEmpty();
    }
}
