/*
 * Runs a relic staff with three actions: held flight and a single leap, both drawn from a Wind
 * reserve stored on the item stack, and a sneak-planted cyclone. Wind lives in the CHARGES and
 * MAX_CHARGES components; inventoryTick refills it, use spends 20 for a leap or starts a held use
 * whose onUseTick spends one per tick while steering the player. Take-off can add the player to a
 * static cushion set that onFall consumes and inventoryTick clears on landing. sneakUse appends a
 * Cyclone to a static list that the server tick handler spins each tick and releases once its end
 * time passes. Both handlers run only after register is called.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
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
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Wind Staff: a mobility relic. Hold <b>right-click</b> to jet — steerable
 * flight that drains a Wind reserve, which refills on the ground. {@code leap}
 * spends Wind for a single surge in the look direction. {@code cyclone} (L5,
 * sneak) plants a spinning column that lifts hostiles and flings them clear
 * when it fades.
 */
public class WindStaffItem extends ForsakenRelicItem implements SneakUseItem {
    /**
     * Ability id used to look up the jet ability and its stats. Flight and leap are both modes of
     * this one ability.
     */
    public static final String JET = "wind_jet";
    public static final String CYCLONE = "cyclone";

    enum Mode {
        JET, LEAP;
        /**
         * Matches the stored mode name case-insensitively. Null or unknown names fall back to JET,
         * e.g. "leap" gives LEAP but "dash" gives JET.
         */
        static Mode of(@Nullable String s) {
            if (s == null) return JET;
            try { return Mode.valueOf(s.toUpperCase(java.util.Locale.ROOT)); }
            catch (IllegalArgumentException e) { return JET; }
        }
    }

    /**
     * Horizontal pull radius. It is also the half-width of the search box in spin.
     */
    private static final double CYCLONE_RADIUS = 5.0;
    /**
     * Longest ray, in blocks, used to pick the planting spot.
     */
    private static final double CYCLONE_REACH = 20.0;
    /**
     * Wind spent per leap. The ceiling is never below 20, so even the smallest full reserve pays
     * for exactly one leap.
     */
    private static final int LEAP_COST = 20;

    /** A planted column — caught creatures are remembered so each counts once and the release can fling them. */
    private static final class Cyclone {
        final ServerLevel level;
        final Vec3 centre;
        final UUID owner;
        /**
         * Game time, in ticks, at which the column is released.
         */
        final long end;
        /**
         * Kept as a list, so the membership check in spin is linear in the number already caught.
         */
        final List<Mob> caught = new ArrayList<>();

        Cyclone(ServerLevel level, Vec3 centre, UUID owner, long end) {
            this.level = level;
            this.centre = centre;
            this.owner = owner;
            this.end = end;
        }
    }

    /**
     * Live columns across every level, shared by all staves. The server tick handler is the only
     * place that prunes it.
     */
    private static final List<Cyclone> CYCLONES = new ArrayList<>();

    /** Players whose next landing is cushioned (soft landing). Server-side, cleared on landing/leave. */
    private static final Set<UUID> CUSHIONED = new HashSet<>();

    static {
        // Drops a leaving player's cushion so a stale entry cannot cancel a later fall.
        Forget.onLeave(CUSHIONED::remove);
        // On server stop, live columns and cushions are discarded without the release fling.
        Forget.onStop(() -> {
            CYCLONES.clear();
            CUSHIONED.clear();
        });
    }

    public WindStaffItem() {
        // One staff per stack, so the Wind components belong to a single item.
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // Speed is in blocks per tick and is shown ×20. Wind is scaled ×20 into the reserve
        // ceiling. Gather is the seconds a full refill takes, floored at 0.5. Cyclone duration and
        // cooldown are in seconds, and the cooldown is floored at 5. The mode names "jet" and
        // "leap" must match Mode constants once uppercased.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(JET)
                                .modes("jet", "leap")
                                .rankModifier(1, "soft_landing")
                                .rankModifier(3, "backdraft")
                                .rankModifier(5, "second_wind")
                                .stat(RelicSpec.StatSpec.builder("speed")
                                        .initialValue(0.8, 1.0).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.8)
                                        .formatValue(WindStaffItem::blocksPerSecond)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("wind")
                                        .initialValue(2.0, 3.0).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 8.0)
                                        .formatValue(WindStaffItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("gather")
                                        .initialValue(4.0, 3.5).thresholdValue(0.5, Double.MAX_VALUE).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.5)
                                        .formatValue(WindStaffItem::oneDecimal)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("flight").build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("seconds_flown").formatValue(WindStaffItem::metric).build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 4, 26)
                                        .star(1, 9, 19)
                                        .star(2, 13, 13)
                                        .star(3, 17, 7)
                                        .star(4, 20, 3)
                                        .star(5, 5, 12)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4).link(1, 5)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(CYCLONE)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("duration")
                                        .initialValue(4.0, 5.0).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 12.0).formatValue(WindStaffItem::oneDecimal).build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(30.0, 25.0).thresholdValue(5.0, Double.MAX_VALUE).targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 10.0).formatValue(WindStaffItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder().source("caught").build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("creatures_caught").formatValue(WindStaffItem::metric).build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 3)
                                        .star(1, 17, 10)
                                        .star(2, 14, 18)
                                        .star(3, 8, 18)
                                        .star(4, 5, 10)
                                        .star(5, 11, 27)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4).link(4, 0).link(2, 5).link(3, 5)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100.0).step(150.0).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.MOUNTAIN, LootPlace.PLAINS, LootPlace.SAVANNA, LootPlace.DESERT).build())
                .build();
    }

    /** Display formatters for the stats and metrics. */
    private static Double oneDecimal(Double value) { return Math.round(value.doubleValue() * 10.0) / 10.0; }

    /**
     * Rounds half up, e.g. a cooldown of 12.5 displays as 13.
     */
    private static Integer whole(Double value) { return (int) Math.round(value.doubleValue()); }

    /**
     * Converts a per-tick speed to per-second, e.g. 0.8 × 20 = 16.
     */
    private static Integer blocksPerSecond(Double perTick) { return (int) Math.round(perTick.doubleValue() * 20.0); }

    /**
     * Shows running totals as whole numbers.
     */
    private static String metric(Double value) { return Long.toString(Math.round(value.doubleValue())); }

    // --- The Wind reserve, kept in the shared charges components -------------------------
    //
    // The ceiling is the `wind` stat × 20, never below 20.

    private int maxWind(Player player, ItemStack stack) {
        // For example, a wind stat of 2.5 gives 50. A stat of 0.5 would give 10, which is raised
        // to 20.
        return Math.max(20,
                (int) Math.round(ability(player, stack, JET).stat("wind") * 20));
    }

    private static int wind(ItemStack stack, int max) {
        // A stack never written to reads as full. The clamp trims a stored value above a lowered
        // ceiling, e.g. 60 stored with max 50 reads as 50.
        return Mth.clamp(stack.getOrDefault(ModRegistry.CHARGES.get(), max), 0, max);
    }

    private static void setWind(ItemStack stack, int wind, int max) {
        // Both values are written together, so the durability bar can compute its fraction without
        // looking up the ability.
        stack.set(ModRegistry.CHARGES.get(), wind);
        stack.set(ModRegistry.MAX_CHARGES.get(), max);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar appears only while the reserve is below its stored ceiling. A stack with no
        // CHARGES component shows no bar.
        return stack.has(ModRegistry.CHARGES.get())
                && stack.getOrDefault(ModRegistry.CHARGES.get(), 0) < stack.getOrDefault(ModRegistry.MAX_CHARGES.get(), 0);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Floored at 1 so the division below cannot be by zero.
        int max = Math.max(1, stack.getOrDefault(ModRegistry.MAX_CHARGES.get(), 1));
        // Fills 13 pixels in proportion, e.g. 30 of 60 gives 6.5, which rounds to 7.
        return Math.round(13f * Mth.clamp((float) stack.getOrDefault(ModRegistry.CHARGES.get(), 0) / max, 0f, 1f));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x8AE8F0;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // Landing clears the soft-landing cushion (not at take-off: while jetting or just after a leap).
        if (player.onGround() && player.getUseItem() != stack && !player.getCooldowns().isOnCooldown(stack)
                || player.isInWater()) CUSHIONED.remove(player.getUUID());
        // Wind refills on the ground, in water or while flying; with second_wind
        // it also refills aloft at half rate.
        if (player.isUsingItem() && player.getUseItem() == stack) return;
        // Reached only when the staff is not being held for flight, so Wind never refills mid-jet.
        Ability ability = ability(player, stack, JET);
        if (!ability.usable()) return;
        int max = maxWind(player, stack);
        int wind = wind(stack, max);
        // Skips only when the reserve is full and the stored ceiling already matches. A changed
        // ceiling, e.g. after a stat rise, falls through so setWind records the new max.
        if (wind >= max && stack.getOrDefault(ModRegistry.MAX_CHARGES.get(), 0) == max) return;
        // Creative flight counts as not airborne, so it refills at the full ground rate.
        boolean airborne = !player.onGround() && !player.isInWater() && !player.getAbilities().flying;
        // The ground, water and creative flight always refill. True airborne time refills only
        // with second_wind.
        if (!airborne || ability.rank("second_wind")) {
            // `gather` is the seconds a full refill takes.
            double perTick = max / (ability.stat("gather") * 20);
            // Aloft, Wind is only gathered every other tick.
            if (airborne && player.tickCount % 2 == 0) return;
            // Whole Wind per gathering tick; the fraction carries over to the next.
            long gathering = airborne ? player.tickCount / 2 : player.tickCount;
            // The difference of truncated running totals spreads the fraction across ticks. With
            // max 60 and gather 4, perTick is 0.75: tick 10 gives 8 − 7 = 1, tick 11 gives 9 − 8 =
            // 1, tick 12 gives 9 − 9 = 0. Aloft, only odd ticks pass and tickCount/2 advances once
            // per two ticks, which halves the rate.
            int whole = (int) (perTick * (gathering + 1)) - (int) (perTick * gathering);
            // Capped so the last step cannot overshoot the ceiling.
            setWind(stack, Math.min(max, wind + whole), max);
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Ability ability = ability(player, stack, JET);
        // FAIL stops the use before any Wind or motion is applied.
        if (!ability.usable()) return InteractionResult.FAIL;
        int max = maxWind(player, stack);
        int wind = wind(stack, max);
        // Motion is set on both sides for prediction. Wind spending, the cooldown and experience
        // happen only on the server.
        if (Mode.of(ability.mode()) == Mode.LEAP) {
            if (wind < LEAP_COST) return InteractionResult.FAIL;
            // A single surge along the look direction.
            Vec3 look = player.getLookAngle();
            // For example, speed 1.0 looking level gives 1.6 blocks per tick forward, plus 0.25
            // upward.
            double speed = ability.stat("speed") * 1.6;
            player.setDeltaMovement(look.scale(speed).add(0, 0.25, 0));
            // Clears accumulated fall so a leap started while falling does not carry that fall
            // into the landing.
            player.resetFallDistance();
            if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                setWind(stack, wind - LEAP_COST, max);
                takeOff(sp, ability);
                puff(sp, 4);
                // Half-second cooldown between leaps.
                sp.getCooldowns().addCooldown(getDefaultInstance(), 10);
                // A flat experience grant per leap, separate from the per-second flight grant.
                ability.experience("flight", 0.2);
            }
            // CONSUME reports the leap as handled without starting a held use.
            return InteractionResult.CONSUME;
        }
        // Jet is held flight.
        if (wind <= 0) return InteractionResult.FAIL;
        // Starting the use makes onUseTick run every tick until release or until the reserve is
        // empty.
        player.startUsingItem(hand);
        // Runs once per press, so the cushion and backdraft trigger at take-off only.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) takeOff(sp, ability);
        return InteractionResult.CONSUME;
    }

    /**
     * The long duration lets onUseTick, not a timer, decide when flight ends.
     */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Effectively infinite — ends on release or when the reserve runs out.
        return 72_000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        // No hand animation plays during flight.
        return ItemUseAnimation.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity living, ItemStack stack, int remaining) {
        // Only players carry a reserve and a look direction to steer by.
        if (!(living instanceof Player player)) return;
        Ability ability = ability(player, stack, JET);
        int max = maxWind(player, stack);
        int wind = wind(stack, max);
        // Ending the use here lets inventoryTick start refilling on the next tick.
        if (!ability.usable() || wind <= 0) {
            player.stopUsingItem();
            return;
        }
        Vec3 look = player.getLookAngle();
        double top = ability.stat("speed");
        // Approach the look direction — fly up into the sky or dive by aiming —
        // rather than overwriting momentum outright. Cap at the jet's top speed.
        Vec3 dv = player.getDeltaMovement().scale(0.82).add(look.scale(top * 0.3));
        // Without the cap, velocity would settle at 0.3·top / 0.18 ≈ 1.67 × top along the look, so
        // the cap always binds. From rest at top 1.0, the speed runs 0.3, 0.546, 0.748 and so on
        // until it clamps at 1.0.
        if (dv.length() > top) dv = dv.normalize().scale(top);
        player.setDeltaMovement(dv);
        // Resetting every tick means a long flight never builds fall damage.
        player.resetFallDistance();
        // The client only predicts motion. Wind and effects are handled by the server.
        if (level.isClientSide()) return;
        // One Wind per tick, so a 60 reserve gives three seconds of flight.
        setWind(stack, wind - 1, max);
        ServerPlayer sp = (ServerPlayer) player;
        // Exhaust every third tick keeps the particle count low.
        if (player.tickCount % 3 == 0) puff(sp, 1);
        if (player.tickCount % 12 == 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BREEZE_IDLE_AIR,
                    SoundSource.PLAYERS, 0.6f, 1.3f);
        }
        // Flight experience and seconds flown, banked every 20 ticks.
        if (player.tickCount % 20 == 0) {
            // Granted once per 20 ticks of use, i.e. per second flown.
            ability.experience("flight", 0.1);
            ability.metric("seconds_flown", 1);
        }
    }

    /** Take off: optional cushion, launch sound, and the backdraft shove. */
    private static void takeOff(ServerPlayer player, Ability ability) {
        // The cushion is re-armed on every take-off while soft_landing is ranked.
        if (ability.rank("soft_landing")) CUSHIONED.add(player.getUUID());
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.7f, 1.2f);
        // Without backdraft, take-off ends after the sound and the gust is not shown.
        if (!ability.rank("backdraft")) return;
        // Shoves living non-allied mobs within 3 blocks of the player's box.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(3), m -> m.isAlive() && !GlaiveTargets.isAlly(player, m))) {
            // Horizontal only. A mob standing on the player's exact position is pushed along +x.
            Vec3 away = mob.position().subtract(player.position()).multiply(1, 0, 1);
            away = away.lengthSqr() > 1.0E-4 ? away.normalize() : new Vec3(1, 0, 0);
            mob.setDeltaMovement(away.scale(1.2).add(0, 0.35, 0));
            // Marks the mob so its new velocity is sent to clients.
            mob.hurtMarked = true;
        }
        player.level().sendParticles(ParticleTypes.GUST, player.getX(), player.getY() + 0.3, player.getZ(), 1, 0, 0, 0, 0);
    }

    /** Thrust exhaust: a short puff behind the player, opposite the look. */
    private static void puff(ServerPlayer player, int count) {
        // The puff appears 2.2 blocks behind along the look line, just above the feet.
        Vec3 back = player.position().add(0, 0.1, 0).subtract(player.getLookAngle().scale(2.2));
        player.level().sendParticles(ParticleTypes.SMALL_GUST, back.x, back.y, back.z, count, 0.2, 0.1, 0.2, 0);
    }

    /**
     * remove returns true only if a cushion was set, so each take-off absorbs at most one fall.
     */
    private static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (CUSHIONED.remove(player.getUUID())) {
            // Cancelling the event removes the fall's damage.
            event.setDistance(0);
            event.setCanceled(true);
        }
    }

    // --- Cyclone: sneak plants a spinning column at the aimed spot -----------------------

    @Override
    public boolean wantsSneakUse(net.minecraft.world.entity.player.Player player, ItemStack stack) {
        // Sneak use is claimed only once the cyclone ability is usable, i.e. from level 5.
        return ability(player, stack, CYCLONE).usable();
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability ability = ability(player, stack, CYCLONE);
        if (!ability.usable()) return;
        // Remaining cooldown in ticks. The message rounds up to whole seconds, e.g. 21 ticks shows
        // 2.
        long remaining = Cooldowns.remaining(player, CYCLONE);
        if (remaining > 0) {
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.cyclone_cooldown",
                    (remaining + 19) / 20).withStyle(ChatFormatting.AQUA));
            return;
        }
        ServerLevel level = player.level();
        // Plant at the aimed point (at most CYCLONE_REACH away), dropped up to 8 blocks to the ground.
        Vec3 eye = player.getEyePosition();
        // Traces against block collision shapes, ignoring fluids. A miss yields the ray's end
        // point, so an aim at open air plants 20 blocks away and then drops.
        HitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(CYCLONE_REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 spot = hit.getLocation();
        BlockPos foot = BlockPos.containing(spot);
        // Steps down while the block below has no collision shape, at most 8 blocks. A column over
        // a deeper drop stays in midair.
        for (int i = 0; i < 8 && level.getBlockState(foot.below()).getCollisionShape(level, foot.below()).isEmpty(); i++) {
            foot = foot.below();
        }
        // Keeps the exact hit x and z but snaps the height to the block floor.
        Vec3 centre = new Vec3(spot.x, foot.getY(), spot.z);
        // End time is now plus duration × 20, e.g. 4.5 seconds ends 90 ticks later.
        CYCLONES.add(new Cyclone(level, centre, player.getUUID(),
                level.getGameTime() + Math.round(ability.stat("duration") * 20)));
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.BREEZE_WHIRL, SoundSource.PLAYERS, 1.5f, 0.7f);
        // The cooldown starts as soon as the column is planted, not when it fades.
        Cooldowns.start(player, CYCLONE, Math.round(ability.stat("cooldown") * 20));
    }

    public static void register() {
        // Both handlers are static, so one registration serves every staff.
        NeoForge.EVENT_BUS.addListener(WindStaffItem::onServerTick);
        NeoForge.EVENT_BUS.addListener(WindStaffItem::onFall);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Skips building an iterator on the usual tick with no columns.
        if (CYCLONES.isEmpty()) return;
        Iterator<Cyclone> it = CYCLONES.iterator();
        while (it.hasNext()) {
            Cyclone cyclone = it.next();
            ServerLevel level = cyclone.level;
            // Removed without a release if its level is no longer the server's live instance for
            // that dimension.
            if (event.getServer().getLevel(level.dimension()) != level) { it.remove(); continue; }
            long now = level.getGameTime();
            // At the end tick the column flings its catches and is removed instead of spinning.
            if (now >= cyclone.end) {
                release(cyclone);
                it.remove();
                continue;
            }
            spin(cyclone, now);
        }
    }

    private static void spin(Cyclone cyclone, long now) {
        ServerLevel level = cyclone.level;
        Vec3 c = cyclone.centre;
        // A spiralling column: dots climbing and orbiting.
        for (int i = 0; i < 14; i++) {
            // Each of the 14 dots climbs from 0 to 7 blocks and wraps, offset by half a block
            // each.
            double h = (now * 0.25 + i * 0.5) % 7.0;
            // The radius widens with height, from 0.3 at the base to 3.1 at the top, forming a
            // funnel.
            double r = 0.3 + h * 0.4;
            double a = now * 0.6 + i * 2.4 + h * 0.8;
            level.sendParticles(ParticleTypes.CLOUD,
                    c.x + Math.cos(a) * r, c.y + h, c.z + Math.sin(a) * r, 1, 0, 0.02, 0, 0);
        }
        if (now % 4 == 0) level.sendParticles(ParticleTypes.POOF, c.x, c.y + 0.2, c.z, 3, 0.5, 0.05, 0.5, 0.02);
        // The whirl sound repeats every 30 ticks while the column lasts.
        if (now % 30 == 0) level.playSound(null, c.x, c.y, c.z, SoundEvents.BREEZE_WHIRL, SoundSource.PLAYERS, 1.0f, 0.8f);

        // Looked up each tick, so it is null while the owner is offline. The hostility and ally
        // filters receive that value as it is.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(cyclone.owner);
        // The box spans 1 below to 7 above the centre. The distance check below trims its corners
        // to a circle.
        AABB box = new AABB(c.x - CYCLONE_RADIUS, c.y - 1, c.z - CYCLONE_RADIUS,
                c.x + CYCLONE_RADIUS, c.y + 2.0 + CYCLONE_RADIUS, c.z + CYCLONE_RADIUS);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && GlaiveTargets.isHostile(owner, m) && !GlaiveTargets.isAlly(owner, m))) {
            Vec3 to = new Vec3(c.x - mob.getX(), 0, c.z - mob.getZ());
            double d = to.length();
            if (d > CYCLONE_RADIUS) continue;
            // Pull inward, orbit sideways, and lift — capped so they climb, not fly.
            Vec3 in = d > 0.01 ? to.scale(1.0 / d) : Vec3.ZERO;
            Vec3 around = new Vec3(-in.z, 0, in.x);
            double height = mob.getY() - c.y;
            // Lifts until 4.5 blocks above the base, then sinks slightly, so caught mobs hover
            // near that height.
            double lift = height < 4.5 ? 0.18 : -0.02;
            // The inward pull grows with distance up to one block, e.g. d = 0.5 gives 0.06 and d =
            // 3 gives 0.12, while the fixed sideways push keeps the mob orbiting.
            mob.setDeltaMovement(in.scale(0.12 * Math.min(1.0, d)).add(around.scale(0.35)).add(0, lift, 0));
            mob.hurtMarked = true;
            mob.resetFallDistance();
            // Experience and the count are granted only the first time a mob is caught by this
            // column.
            if (!cyclone.caught.contains(mob)) {
                cyclone.caught.add(mob);
                // Each newly caught creature gives a little experience and is counted.
                ItemStack held = owner == null ? ItemStack.EMPTY : held(owner);
                if (!held.isEmpty()) {
                    Ability ability = ((WindStaffItem) held.getItem()).ability(owner, held, CYCLONE);
                    ability.experience("caught", 0.5);
                    ability.metric("creatures_caught", 1);
                }
            }
        }
    }

    /** The staff held by the caster, to send experience to (empty if they no longer hold one). */
    private static ItemStack held(Player player) {
        // Checks the main hand before the off hand, so the main-hand staff wins when both hold
        // one.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).getItem() instanceof WindStaffItem) return player.getItemInHand(hand);
        }
        return ItemStack.EMPTY;
    }

    /** Fade: fling the lifted creatures clear of the column. */
    private static void release(Cyclone cyclone) {
        Vec3 c = cyclone.centre;
        for (Mob mob : cyclone.caught) {
            // Skips mobs that died or changed level while caught.
            if (!mob.isAlive() || mob.level() != cyclone.level) continue;
            Vec3 out = new Vec3(mob.getX() - c.x, 0, mob.getZ() - c.z);
            out = out.lengthSqr() > 1.0E-4 ? out.normalize() : new Vec3(1, 0, 0);
            // Flung horizontally outward with a small hop. A mob at the exact centre goes along
            // +x.
            mob.setDeltaMovement(out.scale(1.1).add(0, 0.4, 0));
            mob.hurtMarked = true;
        }
        cyclone.level.sendParticles(ParticleTypes.GUST, c.x, c.y + 1.5, c.z, 6, 1.5, 1.0, 1.5, 0);
        cyclone.level.playSound(null, c.x, c.y, c.z, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 1.2f, 0.6f);
    }
}
