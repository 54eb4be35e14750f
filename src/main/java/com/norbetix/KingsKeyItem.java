/*
 * Turns the King's Key into two server-side blade attacks. While the use button is held, onUseTick
 * runs every tick and strikes on an interval derived from the "rate" stat. Each strike checks
 * hunger, finds a target with aim, picks a spawn spot by mode, and hands off to summon. Sneak use
 * goes through wantsSneakUse and sneakUse instead: it checks a cooldown, places a ring of blades
 * around the aimed point, and then starts the cooldown. Both paths spawn through summon, which
 * advances a per-wielder count in the static SUMMONED map.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * King's Key — a relic with two abilities.
 *
 * <p>Hold RMB: "Royal Arsenal" — summons blades at "rate" per second, behind the
 * wielder (or above the strike point in rain mode), each flying at the aimed point.
 * Rank 1 piercing, rank 3 Royal Decree (every 5th blade is golden), rank 5
 * Treasury (two blades per strike).
 *
 * <p>Sneak RMB: "Royal Judgement" — a ring of blades around the aimed point, all
 * launched at it, followed by a cooldown.
 */
public class KingsKeyItem extends ForsakenRelicItem implements SneakUseItem {

    /**
     * These ids key the abilities in buildSpec and in every ability(...) lookup, and JUDGEMENT is
     * also the cooldown key in sneakUse.
     */
    public static final String ARSENAL = "royal_arsenal";
    public static final String JUDGEMENT = "royal_judgement";

    /**
     * Maximum length in blocks of the sight line that aim clips against blocks and searches for
     * entities.
     */
    private static final double RANGE = 48;
    /** Hang ticks passed to each Royal Arsenal blade. */
    private static final int HANG_TICKS = 6;
    /** Hang ticks passed to each Royal Judgement blade. */
    private static final int JUDGEMENT_HANG_TICKS = 16;
    /**
     * Food exhaustion per blade, so a Treasury strike of two blades costs 0.6.
     */
    private static final float EXHAUSTION = 0.3f;
    /**
     * Striking stops once the food level falls to this value or below, except in creative.
     */
    private static final int MIN_FOOD = 6;

    /** Royal Arsenal modes. */
    enum Mode {

        /** Blades from behind the wielder at the aimed point. */
        VOLLEY,
        /** Blades from behind the wielder, seeking the mark near the sight line. */
        SEEKING,
        /** Blades from above the strike point, scattered around it when there is no mark. */
        RAIN;

        /**
         * A null or unknown id falls back to VOLLEY. Upper-casing with Locale.ROOT maps "rain" to
         * RAIN whatever the default locale is.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return VOLLEY;
            }
            try {
                return Mode.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return VOLLEY;
            }
        }
    }

    /** What the wielder is looking at: where to aim, and the mark when a creature is it. */
    private record Aim(Vec3 point, @Nullable LivingEntity target) {

        @Nullable
        public LivingEntity target() {
            return target;
        }
    }

    /** Server-side counts of each wielder's blades summoned, for Royal Decree's every fifth golden blade. */
    private static final Map<UUID, Integer> SUMMONED = new HashMap<>();

    static {
        // Hands SUMMONED::remove to Forget.onLeave and SUMMONED::clear to Forget.onStop; nothing
        // else in this class ever shrinks the map.
        Forget.onLeave(SUMMONED::remove);
        Forget.onStop(SUMMONED::clear);
    }

    /**
     * A single, fire-resistant, epic-rarity stack.
     */
    public KingsKeyItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    /**
     * The strings used here must match those used elsewhere in this class. These are the rank
     * modifiers "piercing", "royal_decree" and "treasury" checked in onUseTick and summon, the
     * metrics passed to metric(...), and the "judgement" experience source credited in sneakUse.
     */
    @Override
    protected RelicSpec buildSpec() {
        return RelicSpec.builder()
            .abilities(RelicSpec.AbilitiesSpec.builder()
                .ability(RelicSpec.AbilitySpec.builder(ARSENAL)
                    .modes("volley", "seeking", "rain")
                    .rankModifier(1, "piercing")
                    .rankModifier(3, "royal_decree")
                    .rankModifier(5, "treasury")
                    .stat(RelicSpec.StatSpec.builder("damage")
                        .initialValue(4.0, 5.0)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 14.0)
                        .formatValue(KingsKeyItem::oneDecimal)
                        .build())
                    .stat(RelicSpec.StatSpec.builder("rate")
                        .initialValue(2.0, 2.5)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 6.0)
                        .formatValue(KingsKeyItem::oneDecimal)
                        .build())
                    .experienceSources(RelicSpec.ExperienceSpec.builder().source("strike").build())
                    .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("blades_summoned").formatValue(KingsKeyItem::metric).build())
                        .metric(
                            RelicSpec.MetricSpec.builder("golden_blades")
                                .formatValue(KingsKeyItem::metric)
                                .rankModifierVisibilityState("royal_decree", RelicSpec.Visibility.OBFUSCATED)
                                .build()
                        )
                        .build())
                    .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 3).star(1, 4, 12).star(2, 18, 12).star(3, 11, 16).star(4, 11, 28)
                        .link(0, 3).link(1, 3).link(2, 3).link(3, 4).link(0, 1).link(0, 2)
                        .build())
                    .build())
                .ability(RelicSpec.AbilitySpec.builder(JUDGEMENT)
                    .requiredLevel(5)
                    .stat(RelicSpec.StatSpec.builder("blades")
                        .initialValue(6.0, 8.0)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 16.0)
                        .formatValue(KingsKeyItem::whole)
                        .build())
                    .stat(RelicSpec.StatSpec.builder("cooldown")
                        .initialValue(40.0, 50.0)
                        .thresholdValue(8.0, Double.MAX_VALUE)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 12.0)
                        .formatValue(KingsKeyItem::whole)
                        .build())
                    .experienceSources(RelicSpec.ExperienceSpec.builder().source("judgement").build())
                    .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("judgements").formatValue(KingsKeyItem::metric).build())
                        .build())
                    .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 4).star(1, 19, 11).star(2, 16, 25).star(3, 6, 25).star(4, 3, 11)
                        .link(0, 2).link(2, 4).link(4, 1).link(1, 3).link(3, 0)
                        .build())
                    .build())
                .build())
            .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
            .loot(RelicSpec.LootSpec.builder()
                .entry(LootPlace.THE_END, LootPlace.END_LIKE, LootPlace.BASTION, LootPlace.DESERT)
                .build())
            .build();
    }

    /**
     * Rounds to one decimal place, e.g. 4.37 becomes 43.7, rounds to 44, and returns 4.4.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10) / 10.0;
    }

    /**
     * Rounds half up to an int, e.g. 6.5 gives 7.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Shows a metric as a whole number, e.g. 12.6 becomes "13".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /** Credits a Royal Arsenal experience source on the King's Key the player holds in either hand. */
    static void credit(ServerPlayer player, String source, double amount) {
        // Checks the main hand before the off hand and credits only the first King's Key it finds;
        // with no key in either hand, nothing is credited.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof KingsKeyItem key) {
                key.ability(player, stack, ARSENAL).experience(source, amount);
                return;
            }
        }
    }

    // ---- Royal Arsenal: hold RMB to strike ----

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Refusing here means onUseTick never starts. Otherwise startUsingItem keeps onUseTick
        // firing each tick for as long as the button is held.
        if (!ability(player, stack, ARSENAL).usable()) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Long enough that holding is never cut short; onUseTick subtracts remaining from this to
        // get elapsed ticks.
        return 72_000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Blade spawning, stats and hunger are all handled on the server only.
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        Ability arsenal = ability(player, stack, ARSENAL);
        if (!arsenal.usable()) {
            // Ends the hold as soon as the ability stops being usable partway through.
            player.stopUsingItem();
            return;
        }
        int used = getUseDuration(stack, entity) - remaining;
        // Ticks between strikes. A rate of 2.5 gives 20/2.5 = 8 ticks, and 6 gives 3.33, which
        // rounds to 3. The floor of 2 caps striking at 10 strikes per second however high the rate
        // goes.
        int interval = Math.max(2, (int) Math.round(20.0 / arsenal.stat("rate")));
        if (used % interval != 0) {
            return;
        }

        // too hungry to summon: stop, unless in creative
        if (!player.getAbilities().instabuild && player.getFoodData().getFoodLevel() <= MIN_FOOD) {
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.kings_key_hungry")
                .withStyle(ChatFormatting.GOLD));
            player.stopUsingItem();
            return;
        }

        Mode mode = Mode.of(arsenal.mode());
        Aim aim = aim(player, mode == Mode.SEEKING);
        // Treasury makes two passes, and each blade gets its own portal and, in rain without a
        // mark, its own scattered point.
        int count = arsenal.rank("treasury") ? 2 : 1;
        for (int i = 0; i < count; i++) {
            Vec3 portal = mode == Mode.RAIN ? rainPortal(player, aim) : portalBehind(player);
            // In rain mode without a creature mark, each blade lands within ±1.5 blocks in x and z
            // of the aimed point.
            Vec3 point = mode == Mode.RAIN && aim.target() == null
                ? aim.point().add((player.getRandom().nextDouble() - 0.5) * 3, 0,
                    (player.getRandom().nextDouble() - 0.5) * 3)
                : aim.point();
            summon(player, stack, arsenal, portal, point, aim.target(), mode == Mode.SEEKING, HANG_TICKS);
        }
        // Exhaustion scales with the number of blades actually summoned in this strike.
        player.causeFoodExhaustion(EXHAUSTION * count);
    }

    private void summon(ServerPlayer player, ItemStack stack, Ability arsenal,
            Vec3 portal, Vec3 point, @Nullable LivingEntity target, boolean seeking, int hang) {
        // The per-wielder count starts at 1 and grows with every blade from either ability, even
        // before Royal Decree is ranked. Golden blades are therefore the 5th, 10th, 15th and so on
        // of that running total.
        int n = SUMMONED.merge(player.getUUID(), 1, Integer::sum);
        boolean golden = arsenal.rank("royal_decree") && n % 5 == 0;
        // Piercing rank passes a pierce value of 2 to the blade, otherwise 0.
        int pierce = arsenal.rank("piercing") ? 2 : 0;
        RoyalBladeEntity.summon(player, portal, point, target,
            (float) arsenal.stat("damage"), pierce, seeking, golden, hang);
        // Judgement blades also land in these Arsenal metrics, because sneakUse passes the Arsenal
        // ability.
        arsenal.metric("blades_summoned", 1);
        if (golden) {
            arsenal.metric("golden_blades", 1);
        }
    }

    /**
     * Server-side aim: the block along the sight line, the first attackable entity on it,
     * and when seeking, the best hostile mark within a cone around it.
     */
    private static Aim aim(ServerPlayer player, boolean seeking) {
        Level level = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.scale(RANGE));

        BlockHitResult block = level.clip(new ClipContext(
            eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Fluids are ignored. With no block hit, the reach is the full 48-block end point.
        Vec3 reach = block.getType() == HitResult.Type.MISS ? end : block.getLocation();

        // Searches the segment from the eyes to the reach point for a living, non-ally entity,
        // using a box inflated by 1.5 and a 0.5 margin around each entity. A hit aims at the
        // centre of its bounding box.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
            level, player, eye, reach,
            new AABB(eye, reach).inflate(1.5),
            e -> e instanceof LivingEntity living
                && living.isAlive()
                && !GlaiveTargets.isAlly(player, e),
            0.5f);
        if (hit != null && hit.getEntity() instanceof LivingEntity living) {
            return new Aim(living.getBoundingBox().getCenter(), living);
        }

        // seeking blades take a visible hostile near the sight line, preferring small angle, then distance
        if (seeking) {
            LivingEntity best = null;
            double bestScore = Double.MAX_VALUE;
            // Candidates come only from 32 blocks around the player, so a seeking mark can be
            // nearer than RANGE but never beyond this box.
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(32),
                    e -> e.isAlive() && !GlaiveTargets.isAlly(player, e)
                        && GlaiveTargets.isHostile(player, e))) {
                Vec3 to = candidate.getBoundingBox().getCenter().subtract(eye);
                // Clamping the dot product keeps acos from returning NaN when rounding pushes it
                // slightly past ±1.
                double angle = Math.acos(Math.max(-1.0, Math.min(1.0, to.normalize().dot(look))));
                if (angle > Math.toRadians(25) || !player.hasLineOfSight(candidate)) {
                    continue;
                }
                // Angle in radians dominates the score. A mark at 10° and 20 blocks scores 1.75 +
                // 1.0 = 2.75, which beats one at 5° and 40 blocks with 0.87 + 2.0 = 2.87.
                double score = angle * 10 + to.length() * 0.05;
                if (score < bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
            if (best != null) {
                return new Aim(best.getBoundingBox().getCenter(), best);
            }
        }
        // With no creature found, blades fly to the block or range end, and there is no mark.
        return new Aim(reach, null);
    }

    /** A free spot behind and above the player, falling back to just above the eyes. */
    private static Vec3 portalBehind(ServerPlayer player) {
        RandomSource random = player.getRandom();
        // Built from yaw alone, so forward stays horizontal and right (forward crossed with up)
        // points to the wielder's right.
        Vec3 forward = Vec3.directionFromRotation(0, player.getYRot());
        Vec3 right = forward.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 base = player.position().add(0, player.getBbHeight() * 0.75, 0);
        for (int attempt = 0; attempt < 4; attempt++) {
            // Each try lands up to 2.6 blocks to either side, 0.5 to 2.3 blocks above
            // three-quarter body height, and 0.6 to 1.4 blocks behind.
            double side = (random.nextDouble() * 2 - 1) * 2.6;
            Vec3 pos = base.add(right.scale(side))
                .add(0, 0.5 + random.nextDouble() * 1.8, 0)
                .subtract(forward.scale(0.6 + random.nextDouble() * 0.8));
            if (free(player.level(), pos)) {
                return pos;
            }
        }
        // After four blocked tries, the spot above the eyes is used without a collision check.
        return player.getEyePosition().add(0, 0.9, 0);
    }

    /** A free spot high above the strike point with a clear line down to it. */
    private static Vec3 rainPortal(ServerPlayer player, Aim aim) {
        RandomSource random = player.getRandom();
        for (int attempt = 0; attempt < 4; attempt++) {
            // Tries within ±2.5 blocks horizontally and 6 to 8.5 blocks above the strike point. A
            // try counts only if the spot is open and the clip down to the point hits no block.
            Vec3 pos = aim.point().add(
                (random.nextDouble() * 2 - 1) * 2.5,
                6 + random.nextDouble() * 2.5,
                (random.nextDouble() * 2 - 1) * 2.5);
            if (!free(player.level(), pos)) {
                continue;
            }
            BlockHitResult sky = player.level().clip(new ClipContext(
                pos, aim.point(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (sky.getType() == HitResult.Type.MISS) {
                return pos;
            }
        }
        // After four failed tries, rain falls back to a portal behind the wielder.
        return portalBehind(player);
    }

    private static boolean free(Level level, Vec3 pos) {
        // The spot counts as free when a 0.6-block box centred on it collides with nothing.
        return level.noCollision(new AABB(pos, pos).inflate(0.3));
    }

    // ---- Royal Judgement: sneak to loose the ring ----

    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        // Sneak use is claimed only while Royal Judgement is usable, e.g. not below its required
        // level.
        return ability(player, stack, JUDGEMENT).usable();
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability judgement = ability(player, stack, JUDGEMENT);
        if (!judgement.usable()) {
            return;
        }
        // The remaining cooldown is shown rounded up to whole seconds, e.g. 21 ticks gives (21 +
        // 19) / 20 = 2.
        long left = SneakUseItem.Cooldowns.remaining(player, JUDGEMENT);
        if (left > 0) {
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.judgement_cooldown",
                (left + 19) / 20).withStyle(ChatFormatting.GOLD));
            return;
        }

        // Judgement always aims as seeking, so it can lock onto a hostile near the sight line.
        Aim aim = aim(player, true);
        Ability arsenal = ability(player, stack, ARSENAL);
        int blades = (int) Math.round(judgement.stat("blades"));
        ServerLevel level = player.level();
        // A random fraction of a turn rotates the whole ring, so the blade angles differ on each
        // cast.
        double turn = player.getRandom().nextDouble();
        for (int i = 0; i < blades; i++) {
            // Angles are evenly spaced. With 8 blades, i = 2 and turn = 0.25, theta = (0.25 +
            // 0.25) × 2π = π.
            double theta = (i / (double) blades + turn) * Math.PI * 2;
            // The ring has radius 3.5, with heights alternating between 3.0 and 3.8. If that spot
            // is blocked, a tighter ring at radius 2 and height 1.2 is tried, then a spot behind
            // the wielder.
            Vec3 pos = aim.point().add(Math.cos(theta) * 3.5, 3.0 + (i % 2) * 0.8, Math.sin(theta) * 3.5);
            if (!free(level, pos)) {
                pos = aim.point().add(Math.cos(theta) * 2.0, 1.2, Math.sin(theta) * 2.0);
            }
            if (!free(level, pos)) {
                pos = portalBehind(player);
            }
            // Blades home only when there is a mark. Damage, pierce and Royal Decree come from the
            // Arsenal ability.
            summon(player, stack, arsenal, pos, aim.point(), aim.target(), aim.target() != null, JUDGEMENT_HANG_TICKS);
        }

        Vec3 at = aim.point();
        level.sendParticles(RoyalBladeEntity.PORTAL_GOLD, at.x, at.y + 0.2, at.z, 40, 1.5, 0.1, 1.5, 0.0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6f, 1.6f);

        // The cooldown stat is in seconds and is converted to ticks, e.g. 40 becomes 800. It
        // starts only after every blade has been summoned.
        SneakUseItem.Cooldowns.start(player, JUDGEMENT, Math.round(judgement.stat("cooldown") * 20));
        ability(player, stack, JUDGEMENT).experience("judgement", 2.0);
        ability(player, stack, JUDGEMENT).metric("judgements", 1);
    }
}
