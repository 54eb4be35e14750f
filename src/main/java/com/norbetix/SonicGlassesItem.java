/*
 * Runs two sensing abilities for a server player wearing the glasses, both driven from wornTick
 * and set up by buildSpec, whose stat, experience-source and metric names are the strings wornTick
 * reads and reports. Echolocation fires every 100 player ticks and counts hostile mobs in range
 * that the player cannot see. Danger sense runs every 5 ticks and counts mobs that threatens
 * judges about to attack. Its warnings are de-duplicated per mob through the static WARNED map,
 * which every wearer shares, so a mob counted for one player within 100 game ticks is skipped for
 * all other players too.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;

/**
 * Worn glasses that sense hostile mobs out of sight (echolocation) and mobs about to attack (danger sense).
 */
public class SonicGlassesItem extends ForsakenRelicItem implements Wearable {

    /**
     * Ability ids passed to ability(...) in wornTick; they must match the ids registered in
     * buildSpec.
     */
    public static final String ECHOLOCATION = "echolocation";
    public static final String DANGER_SENSE = "danger_sense";

    /** Mob → the last game time a warning was counted for it. Shared across all players. */
    private static final Map<UUID, Long> WARNED = new HashMap<>();

    static {
        // WARNED is emptied by the callback registered with Forget.onStop, alongside the
        // size-based pruning in wornTick.
        Forget.onStop(WARNED::clear);
    }

    public SonicGlassesItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // The "radius" and "reach" stats, the "unseen" and "warned" experience sources and the
        // "unseen_foes" and "warnings" metrics declared here are the exact keys wornTick uses.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                .ability(RelicSpec.AbilitySpec.builder(ECHOLOCATION).modes("all", "creatures", "hostile")
                .rankModifier(1, "subtitles").rankModifier(3, "lingering").rankModifier(5, "all_around")
                .stat(RelicSpec.StatSpec.builder("radius")
                .initialValue(12, 16)
                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 40).formatValue(SonicGlassesItem::whole).build())
                .experienceSources(RelicSpec.ExperienceSpec.builder().source("unseen").build())
                .statistic(RelicSpec.StatisticSpec.builder()
                .metric(RelicSpec.MetricSpec.builder("unseen_foes").formatValue(SonicGlassesItem::metric).build()).build())
                .research(RelicSpec.ResearchSpec.builder().star(0, 11, 14).star(1, 4, 6).star(2, 18, 6).star(3, 4, 22)
                .star(4, 18, 22)
                .link(0, 1).link(0, 2).link(0, 3).link(0, 4).build()).build())
                .ability(RelicSpec.AbilitySpec.builder(DANGER_SENSE).requiredLevel(5)
                .stat(RelicSpec.StatSpec.builder("reach")
                .initialValue(10, 14)
                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 32).formatValue(SonicGlassesItem::whole).build())
                .experienceSources(RelicSpec.ExperienceSpec.builder().source("warned").build())
                .statistic(RelicSpec.StatisticSpec.builder()
                .metric(RelicSpec.MetricSpec.builder("warnings").formatValue(SonicGlassesItem::metric).build()).build())
                .research(RelicSpec.ResearchSpec.builder().star(0, 11, 3).star(1, 4, 25).star(2, 18, 25).star(3, 11, 17)
                .link(0, 1).link(1, 2).link(2, 0).link(0, 3).build()).build()).build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder().entry(LootPlace.CAVE, LootPlace.SCULK,
                        LootPlace.MINESHAFT, LootPlace.VILLAGE)
                .build()).build();
    }

    /**
     * Rounds a stat for display, e.g. 15.6 becomes 16.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * Is this mob about to attack? A swelling creeper, a charging ghast, or a hostile mob drawing a ranged
     * weapon while facing the player.
     */
    public static boolean threatens(LivingEntity mob, LivingEntity player) {
        // A creeper counts as threatening once it is swelling up (positive swell direction) or
        // already more than 0.05 swollen at partial tick 1.
        if (mob instanceof Creeper creeper) {
            return creeper.getSwellDir() > 0 || creeper.getSwelling(1f) > 0.05f;
        }
        if (mob instanceof Ghast ghast) {
            return ghast.isCharging();
        }
        // Only Enemy mobs actively using a ProjectileWeaponItem reach the aim test; any other mob
        // falls through to false.
        if (mob instanceof Enemy && mob.isUsingItem() && mob.getUseItem().getItem() instanceof ProjectileWeaponItem) {
            // Drawing a ranged weapon: only a threat while aimed roughly at the player.
            Vec3 look = mob.getViewVector(1f);
            // Unit vector from the mob's eyes to the player's eyes, compared with the mob's unit
            // look vector.
            Vec3 to = player.getEyePosition().subtract(mob.getEyePosition()).normalize();
            // A dot product above 0.9 means the look direction is within about 25.8 degrees of the
            // player.
            return look.dot(to) > 0.9;
        }
        return false;
    }

    @Override
    public void wornTick(LivingEntity wearer, ItemStack glasses) {
        // Only server players are handled, so abilities and counters run server-side only.
        if (!(wearer instanceof ServerPlayer player)) {
            return;
        }

        Ability echo = ability(player, glasses, ECHOLOCATION);
        // Every 100 player ticks, i.e. every 5 seconds at 20 ticks per second.
        if (echo.usable() && player.tickCount % 100 == 0) {
            // The search box is inflated by radius on every axis, so it reaches further along
            // diagonals than straight out.
            double radius = echo.stat("radius");
            // Hostile mobs in range but out of sight, counted up to five.
            long unseen = player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius),
                    m -> m instanceof Enemy && m.isAlive() && !player.hasLineOfSight(m)).stream().limit(5)
                    .count();
            // Experience is 0.1 per mob, capped by limit(5): three unseen mobs give 0.3, and ten
            // still give only 0.5.
            if (unseen > 0) {
                echo.experience("unseen", 0.1 * unseen);
                echo.metric("unseen_foes", unseen);
            }
        }

        Ability danger = ability(player, glasses, DANGER_SENSE);
        if (!danger.usable() || player.tickCount % 5 != 0) {
            return;
        }
        // Warning times use the level's game time rather than the player's tickCount, so entries
        // compare across all players.
        long now = player.level().getGameTime();
        double reach = danger.stat("reach");
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(reach),
                m -> m.isAlive() && threatens(m, player))) {
            Long last = WARNED.get(mob.getUUID());
            // With a warning at 1000, a threat seen at 1080 is skipped and one at 1100 is counted
            // again.
            if (last != null && now - last < 100) {
                continue; // Already warned about this one recently.
            }
            WARNED.put(mob.getUUID(), now);
            // Each counted warning gives 0.5 experience and adds 1 to the warnings metric.
            danger.experience("warned", 0.5);
            danger.metric("warnings", 1);
        }
        // Drop stale entries so the map cannot grow without bound.
        if (WARNED.size() > 256) {
            // Pruning only starts past 256 entries and then drops mobs last warned more than 200
            // game ticks ago.
            WARNED.values().removeIf(t -> now - t > 200);
        }
    }
}
