/*
 * Keeps a server player topped up through two abilities run from one tick routine, which fires
 * both when the stone is worn and when it sits in the inventory and is held to one run per player
 * tick by LAST_TICK. Vitality, on its own timed schedule, restores health or food depending on its
 * mode, can switch mode when the chosen stat is already full, doubles the pulse when the player is
 * low, and passes half of it to nearby players and owned pets. Purity waits one full interval
 * after a harmful effect appears, then removes the one with the longest remaining duration each
 * later interval. Schedules live in static maps keyed by player UUID and are read on the level's
 * game clock.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the holder alive.
 *
 * <p>Vitality restores health in its soul mode and hunger in its body mode, in timed pulses. Purity removes the
 * harmful effect with the longest remaining duration, on its own interval.
 */
public class SoulBodyStoneItem extends ForsakenRelicItem implements Wearable {

    /**
     * Ability ids for ability(...); they must match the ids registered in buildSpec.
     */
    public static final String VITALITY = "vitality";
    public static final String PURITY = "purity";

    /** Who else a share pulse reaches. */
    private static final double SHARE_RADIUS = 6;

    /**
     * Desperation thresholds: below 30% of max health (under 6 with 20 max health), or food at 6
     * or less; MAX_FOOD is the food cap used to measure what is missing.
     */
    private static final float DESPERATE_HEALTH = 0.3f;
    private static final int DESPERATE_FOOD = 6;
    private static final int MAX_FOOD = 20;

    /** Which half of the stone is acting. */
    enum Mode {
        SOUL, BODY;

        /**
         * Null or any unrecognised id falls back to SOUL; matching upper-cases with Locale.ROOT,
         * so the spec's "soul" and "body" map to SOUL and BODY.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return SOUL;
            }
            try {
                return Mode.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return SOUL;
            }
        }
    }

    /** Next healing pulse, per player, on the game clock. */
    private static final Map<UUID, Long> NEXT_PULSE = new HashMap<>();
    /** Next cleanse, per player. */
    private static final Map<UUID, Long> NEXT_CLEANSE = new HashMap<>();
    /** Last tick count each player was ticked at, so the stone acts at most once per player tick. */
    private static final Map<UUID, Integer> LAST_TICK = new HashMap<>();

    static {
        // NEXT_PULSE and NEXT_CLEANSE are emptied only by the onStop callback, while LAST_TICK
        // also drops a single player through onLeave.
        Forget.onLeave(LAST_TICK::remove);
        Forget.onStop(() -> {
            NEXT_PULSE.clear();
            NEXT_CLEANSE.clear();
            LAST_TICK.clear();
        });
    }

    public SoulBodyStoneItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // The stat names "heal", "food" and "interval", the rank modifiers "sharing",
        // "desperation" and "overflow", and the experience and metric names declared here are the
        // keys the tick code reads.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                .ability(RelicSpec.AbilitySpec.builder(VITALITY).modes("soul", "body")
                .rankModifier(1, "sharing")
                .rankModifier(3, "desperation")
                .rankModifier(5, "overflow")
                .stat(RelicSpec.StatSpec.builder("heal")
                .initialValue(1.0, 1.5)
                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 4)
                .formatValue(SoulBodyStoneItem::oneDecimal).build())
                .stat(RelicSpec.StatSpec.builder("food")
                .initialValue(1.0, 1.5)
                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 4)
                .formatValue(SoulBodyStoneItem::whole).build())
                .stat(RelicSpec.StatSpec.builder("interval")
                .initialValue(5, 6) // seconds between pulses
                .thresholdValue(1.0, Double.MAX_VALUE)
                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.5)
                .formatValue(SoulBodyStoneItem::oneDecimal).build())
                .experienceSources(RelicSpec.ExperienceSpec.builder()
                .source("restore")
                .source(RelicSpec.ExperienceSourceSpec.builder("shared")
                .rankModifierVisibilityState("sharing", RelicSpec.Visibility.OBFUSCATED)
                .build()).build())
                .statistic(RelicSpec.StatisticSpec.builder()
                .metric(RelicSpec.MetricSpec.builder("health_restored").formatValue(SoulBodyStoneItem::metric).build())
                .metric(RelicSpec.MetricSpec.builder("food_restored").formatValue(SoulBodyStoneItem::metric).build())
                .build())
                .research(RelicSpec.ResearchSpec.builder().star(0, 11, 3).star(1, 18, 9).star(2, 18, 21)
                .star(3, 11, 27).star(4, 4, 21).star(5, 4, 9).star(6, 11, 15)
                .link(0, 6).link(1, 6).link(2, 6).link(3, 6).link(4, 6).link(5, 6)
                .link(0, 3).build()).build())
                .ability(RelicSpec.AbilitySpec.builder(PURITY).requiredLevel(5)
                .stat(RelicSpec.StatSpec.builder("interval")
                .initialValue(25, 30).thresholdValue(3.0, Double.MAX_VALUE)
                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 6)
                .formatValue(SoulBodyStoneItem::whole).build())
                .experienceSources(RelicSpec.ExperienceSpec.builder().source("cleanse").build())
                .statistic(RelicSpec.StatisticSpec.builder()
                .metric(RelicSpec.MetricSpec.builder("effects_cleansed").formatValue(SoulBodyStoneItem::metric).build()).build())
                .research(RelicSpec.ResearchSpec.builder().star(0, 11, 4).star(1, 18, 15).star(2, 11, 26)
                .star(3, 4, 15)
                .link(0, 1).link(1, 2).link(2, 3).link(3, 0).build()).build()).build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder().entry(LootPlace.CAVE, LootPlace.SCULK,
                        LootPlace.FOREST)
                .build()).build();
    }

    /**
     * Rounds to one decimal place for display, e.g. 1.26 becomes 12.6, rounds to 13, and shows as
     * 1.3.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Metric values are shown as rounded whole numbers, e.g. 2.5 becomes "3".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }
    @Override
    public void wornTick(LivingEntity wearer, ItemStack stack) {
        if (!(wearer instanceof ServerPlayer player)) {
            return;
        }
        tick(player, stack);
    }

    /** Also acts while carried in the inventory. */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity,
                              @Nullable EquipmentSlot slot) {
        // Runs the inherited inventory handling before the stone's own tick.
        super.inventoryTick(stack, level, entity, slot);
        if (entity instanceof ServerPlayer player) {
            tick(player, stack);
        }
    }

    private void tick(ServerPlayer player, ItemStack stack) {
        // Once per player per tick, however many stones or tick sources there are.
        Integer last = LAST_TICK.put(player.getUUID(), player.tickCount);
        if (last != null && last == player.tickCount) {
            return;
        }
        // The tick is recorded before this check, so a dead or spectating player still counts as
        // ticked for this tick.
        if (player.isSpectator() || !player.isAlive()) {
            return;
        }

        // Both schedules read the same game time so a pulse and a cleanse in one tick compare
        // against one clock.
        long now = player.level().getGameTime();
        vitality(player, stack, now);
        purity(player, stack, now);
    }

    /** Throttle on the level's game clock; true (and reschedules) when the interval has passed. */
    private static boolean due(Map<UUID, Long> schedule, ServerPlayer player, long now, double seconds) {
        // Interval in ticks is seconds times 20, floored at 20: 5.5 s gives 110 ticks and 0.5 s
        // gives 20.
        Long next = schedule.get(player.getUUID());
        // Floor at one second.
        long interval = Math.max(20, Math.round(seconds * 20));
        // A scheduled time further away than one interval is treated as stale and ignored.
        if (next != null && now < next && next - now <= interval) {
            return false;
        }
        schedule.put(player.getUUID(), now + interval);
        return true;
    }

    private void vitality(ServerPlayer player, ItemStack stack, long now) {
        Ability vitality = ability(player, stack, VITALITY);
        if (!vitality.usable()) {
            return;
        }
        if (!due(NEXT_PULSE, player, now, vitality.stat("interval"))) {
            return;
        }

        // The player's chosen mode is kept separately from effective, the mode this pulse actually
        // uses.
        Mode mode = Mode.of(vitality.mode());
        double heal = vitality.stat("heal");
        int food = (int) Math.round(vitality.stat("food"));

        boolean desperation = vitality.rank("desperation");
        boolean overflow = vitality.rank("overflow");

        // Overflow switches to the other mode when the chosen one has nothing left to restore.
        Mode effective = mode;
        // With overflow, a SOUL pulse at full health feeds instead, and a BODY pulse at 20 food
        // heals instead.
        if (overflow && mode == Mode.SOUL && player.getHealth() >= player.getMaxHealth()) {
            effective = Mode.BODY;
        } else if (overflow && mode == Mode.BODY && player.getFoodData().getFoodLevel() >= MAX_FOOD) {
            effective = Mode.SOUL;
        }

        double restoredHealth = 0;
        int restoredFood = 0;
        if (effective == Mode.SOUL) {
            // The doubled heal also carries into sharing, which passes on half of it.
            if (desperation && player.getHealth() < player.getMaxHealth() * DESPERATE_HEALTH) {
                heal *= 2;
            }
            // Only the amount actually restored is kept, e.g. 18.5 of 20 health with heal 4
            // restores 1.5.
            restoredHealth = healEntity(player, heal);
        } else {
            if (desperation && player.getFoodData().getFoodLevel() <= DESPERATE_FOOD) {
                food *= 2;
            }
            restoredFood = feed(player, food);
        }

        Ability statistics = ability(player, stack, VITALITY);
        // Experience is 0.25 per health or food point restored, so restoring 3 food gives 0.75; a
        // pulse on a full stat gives none and spawns no particles.
        if (restoredHealth > 0 || restoredFood > 0) {
            // Experience only for what was actually restored.
            ability(player, stack, VITALITY).experience("restore", restoredHealth * 0.25 + restoredFood * 0.25);
            if (restoredHealth > 0) {
                statistics.metric("health_restored", restoredHealth);
            }
            if (restoredFood > 0) {
                statistics.metric("food_restored", restoredFood);
            }
            // Soul pulses show one heart particle, body pulses four composter particles.
            player.level().sendParticles(effective == Mode.SOUL ? ParticleTypes.HEART : ParticleTypes.COMPOSTER,
                    player.getX(), player.getY() + 1.2, player.getZ(), effective == Mode.SOUL ? 1 : 4,
                    0.3, 0.3, 0.3, 0.0);
        }

        // Sharing runs whether or not the holder gained anything; others get half the heal and
        // half the food, rounded down but at least 1.
        if (vitality.rank("sharing")) {
            share(player, stack, effective, heal * 0.5, Math.max(1, food / 2));
        }
    }

    /** Heal short of full; returns how much was actually restored. */
    private static double healEntity(LivingEntity entity, double amount) {
        // Returns 0 at full health, otherwise the smaller of the missing health and the amount.
        double missing = entity.getMaxHealth() - entity.getHealth();
        if (missing <= 0) {
            return 0;
        }
        double restored = Math.min(missing, amount);
        entity.heal((float) restored);
        return restored;
    }

    /** Feed short of full; returns how much was actually restored. */
    private static int feed(Player player, int amount) {
        FoodData data = player.getFoodData();
        // Restores at most up to MAX_FOOD, e.g. food 17 with amount 6 restores 3, passed to eat
        // with saturation modifier 0.3.
        int missing = MAX_FOOD - data.getFoodLevel();
        if (missing <= 0) {
            return 0;
        }
        int restored = Math.min(missing, amount);
        data.eat(restored, 0.3f);
        return restored;
    }

    /**
     * Passes part of a pulse to nearby players and to pets the holder owns.
     */
    private void share(ServerPlayer player, ItemStack stack, Mode mode, double heal, int food) {
        int helped = 0;
        // Looks at living entities in the holder's box inflated by SHARE_RADIUS, excluding the
        // holder and dead ones.
        for (LivingEntity other : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SHARE_RADIUS), e -> e != player && e.isAlive())) {
            double restored;
            // Non-spectator players get the pulse in its own mode; owned pets get healed; every
            // other entity is skipped.
            if (other instanceof Player ally && !ally.isSpectator()) {
                restored = mode == Mode.SOUL ? healEntity(ally, heal) : feed(ally, food);
            } else if (other instanceof OwnableEntity pet && Owners.owns(player, pet)) {
                // Pets are always healed, whatever the mode.
                restored = healEntity(other, heal);
            } else {
                continue;
            }
            // Only entities that actually gained something count toward helped.
            if (restored > 0) {
                helped++;
            }
        }
        if (helped > 0) {
            // Each helped entity gives 0.5 experience, e.g. three helped give 1.5.
            ability(player, stack, VITALITY).experience("shared", helped * 0.5);
        }
    }

    private void purity(ServerPlayer player, ItemStack stack, long now) {
        Ability purity = ability(player, stack, PURITY);
        if (!purity.usable()) {
            return;
        }

        // The harmful effect with the longest remaining duration.
        MobEffectInstance worst = player.getActiveEffects().stream()
                .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                .max(Comparator.comparingInt(MobEffectInstance::getDuration))
                .orElse(null);
        // Clearing the entry makes the next harmful effect start a fresh full wait instead of
        // reusing an old schedule.
        if (worst == null) {
            // Nothing to cleanse: drop the schedule so the next affliction waits a full interval.
            NEXT_CLEANSE.remove(player.getUUID());
            return;
        }

        // First sight of an affliction: schedule the cleanse one full interval from now.
        if (!NEXT_CLEANSE.containsKey(player.getUUID())) {
            // With a 25-second interval and an effect first seen at game time 1000, the cleanse is
            // due at 1500; this first wait uses plain rounding without the 20-tick floor applied
            // in due.
            NEXT_CLEANSE.put(player.getUUID(), now + Math.round(purity.stat("interval") * 20));
            return;
        }
        // Once due, due reschedules the next cleanse one interval later, so a player with several
        // harmful effects loses one per interval.
        if (!due(NEXT_CLEANSE, player, now, purity.stat("interval"))) {
            return;
        }

        // Removes the whole effect with the longest remaining duration, not just part of its time.
        player.removeEffect(worst.getEffect());
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.4f);
        player.level().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1,
                player.getZ(), 6, 0.3, 0.5, 0.3, 0.02);
        // Each cleanse gives 1 experience and adds 1 to effects_cleansed.
        ability(player, stack, PURITY).experience("cleanse", 1.0);
        ability(player, stack, PURITY).metric("effects_cleansed", 1);
    }
}
