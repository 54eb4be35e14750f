/*
 * Turns a worn or carried relic into a glider that steers the local player's motion on the client
 * and keeps per-player flight bookkeeping on the server. Both tick entry points pass through
 * tick(), which lets each player act at most once per game tick. The client side rewrites the
 * player's velocity each tick through glideClient. The server side keeps a Flight per player UUID
 * in a static map and sends a GlideState packet when a glide opens and when it ends. It also
 * resets fall distance, pays experience and metrics each second, spreads Tailwind every half
 * second, and on landing after a sneaking descent damages and knocks back entities nearby.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Wind Sail: glide on the relic kite. You sink slowly, drift forward in the
 * direction you face, ride warm vents (fire, lava, magma and lit campfires)
 * for the Thermal, and nose-dive to strike whatever stands around where you land.
 * Signature: Tailwind gives nearby airborne allies slow falling.
 */
public class WindSailItem extends ForsakenRelicItem implements Wearable {

    /**
     * Ability ids looked up through ability(). GLIDE is also passed as the experience source id
     * "glide" in glideServer.
     */
    public static final String GLIDE = "glide";
    public static final String TAILWIND = "tailwind";

    /** Free fall, then the sail opens. */
    private static final double OPEN_DROP = 1.2;
    /**
     * Number of blocks heatBelow checks under the player, starting one block below the player's
     * own block.
     */
    private static final int HEAT_DEPTH = 10;
    /** Vanilla horizontal air drag per tick. */
    private static final double AIR_FRICTION = 0.91;
    /** A dive trades glide for forward speed and a rushed descent. */
    private static final double DIVE_PUSH = 2.0;
    /**
     * Multiplies the descent rate while sneaking, so a 0.085 per-tick sink becomes 0.34.
     */
    private static final double DIVE_DESCENT = 4.0;

    /** How the kite is flown: cruising forward, or held in place. */
    enum Mode {
        CRUISE,
        HOVER;

        /**
         * Case-insensitive lookup, so "hover" gives HOVER. A null or unknown id falls back to
         * CRUISE instead of throwing.
         */
        static Mode of(@Nullable String id) {
            if (id == null) return CRUISE;
            try {
                return valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return CRUISE;
            }
        }
    }

    /**
     * Server-side state from a player's first airborne tick until end(). peakY is the highest Y
     * seen and lastY is the Y from the previous tick. diveDrop adds up descent while sneaking.
     * glideTicks counts open-sail ticks, and announced records whether the start packet went out,
     * so end() sends a stop only if it did.
     */
    private static final class Flight {
        double peakY;
        double lastY;
        double diveDrop;
        int glideTicks;
        boolean announced;
    }

    /**
     * Entries are created in glideServer and removed by end() and by the hooks in the static
     * block.
     */
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();
    /** Last client tick a glide was pushed, so it moves once per game tick. */
    private static int lastClientTick = -1;
    /** Last server tick the sail was ticked, per player. */
    private static final Map<UUID, Integer> LAST_SERVER_TICK = new HashMap<>();

    static {
        // Drops a player's flight and tick record when they leave, and clears both maps on stop,
        // so stale entries never carry into a later session.
        Forget.onLeave(id -> { FLIGHTS.remove(id); LAST_SERVER_TICK.remove(id); });
        Forget.onStop(() -> { FLIGHTS.clear(); LAST_SERVER_TICK.clear(); });
    }

    /** Is this player's Wind Sail pushing them along right now, on their own client? */
    public static boolean clientGlidingNow(Player player) {
        // The flag goes stale if glideClient stops running, for example when the kite is taken
        // off. If more than one tick has passed since the last push (lastClientTick 100, tickCount
        // 102), it is cleared and false is returned.
        if (clientGliding && player.tickCount - lastClientTick > 1) clientGliding = false;
        return clientGliding;
    }

    /**
     * Set and cleared by glideClient for the local player. While it is true, the fall-distance
     * gate for opening is skipped and kickoff does not fire again.
     */
    public static boolean clientGliding;

    public WindSailItem() {
        // A single unstackable epic item.
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // Descent has a threshold floor of 0.030. Tailwind needs level 5. The rank modifiers at
        // ranks 1, 3 and 5 are the kickoff, thermals and dive_bomb checks made through glide.rank.
        // The format functions below only turn stored per-tick values into display numbers.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(GLIDE)
                                .modes("cruise", "hover")
                                .rankModifier(1, "kickoff")
                                .rankModifier(3, "thermals")
                                .rankModifier(5, "dive_bomb")
                                .stat(RelicSpec.StatSpec.builder("descent")
                                        .initialValue(0.085, 0.100).thresholdValue(0.030, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 0.045)
                                        .formatValue(WindSailItem::perSecond).build())
                                .stat(RelicSpec.StatSpec.builder("speed")
                                        .initialValue(0.040, 0.050)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 0.085)
                                        .formatValue(WindSailItem::cruiseSpeed).build())
                                .stat(RelicSpec.StatSpec.builder("lift")
                                        .initialValue(0.050, 0.070)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 0.140)
                                        .formatValue(WindSailItem::perSecond).build())
                                .stat(RelicSpec.StatSpec.builder("impact")
                                        .initialValue(4.0, 6.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 16.0)
                                        .formatValue(WindSailItem::oneDecimal).build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("glide")
                                        .source(RelicSpec.ExperienceSourceSpec.builder("thermal")
                                                .rankModifierVisibilityState("thermals", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .source(RelicSpec.ExperienceSourceSpec.builder("dive_hit")
                                                .rankModifierVisibilityState("dive_bomb", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("seconds_glided")
                                                .formatValue(WindSailItem::metric).build())
                                        .metric(RelicSpec.MetricSpec.builder("dive_hits")
                                                .formatValue(WindSailItem::metric)
                                                .rankModifierVisibilityState("dive_bomb", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 3, 14).star(1, 11, 4).star(2, 19, 14)
                                        .star(3, 15, 26).star(4, 7, 26).star(5, 11, 16)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4).link(4, 0)
                                        .link(5, 1).link(5, 3).link(5, 4)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(TAILWIND)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(3.0, 5.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 10.0)
                                        .formatValue(WindSailItem::whole).build())
                                .stat(RelicSpec.StatSpec.builder("duration")
                                        .initialValue(2.0, 4.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 8.0)
                                        .formatValue(WindSailItem::whole).build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("carried")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("allies_carried")
                                                .formatValue(WindSailItem::metric).build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 5, 6).star(1, 17, 6).star(2, 19, 20)
                                        .star(3, 11, 27).star(4, 3, 20)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4).link(4, 0)
                                        .link(0, 2)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder().entry(LootPlace.MOUNTAIN, LootPlace.SAVANNA,
                        LootPlace.END_LIKE).build())
                .build();
    }

    private static Double oneDecimal(Double v) {
        // Rounds to one decimal place, so 4.26 shows as 4.3.
        return Math.round(v * 10.0) / 10.0;
    }

    private static Integer whole(Double v) {
        return (int) Math.round(v);
    }

    /**
     * Twenty ticks per second, kept to one decimal, so 0.085 per tick shows as 1.7.
     */
    private static Double perSecond(Double perTick) {
        return Math.round(perTick * 20.0 * 10.0) / 10.0;
    }

    /**
     * At steady state v = (v + push) * 0.91, so v = push * 0.91 / 0.09. A push of 0.040 gives
     * about 0.404 per tick, or 8.1 blocks per second.
     */
    private static Double cruiseSpeed(Double push) {
        // Blocks per second at terminal forward speed, where drag balances the push.
        double terminal = push * AIR_FRICTION / (1.0 - AIR_FRICTION);
        return Math.round(terminal * 20.0 * 10.0) / 10.0;
    }

    private static String metric(Double v) {
        // Whole-number text for statistics, so 12.6 shows as 13.
        return Long.toString(Math.round(v));
    }

    private static boolean airborne(Player player) {
        // Shared by client and server. It is true only when the player is on no ground, in no
        // water or lava, not in creative flight or elytra flight, not riding, not climbing and not
        // a spectator.
        return !player.onGround() && !player.isInWater() && !player.isInLava()
                && !player.getAbilities().flying && !player.isFallFlying()
                && !player.isPassenger() && !player.onClimbable()
                && !player.isSpectator();
    }

    /** A warm vent below: fire, lava, magma, or a lit campfire a few blocks down. */
    private static boolean heatBelow(Player player) {
        Level level = player.level();
        // Mutable copy, so each move steps one block lower without allocating.
        BlockPos.MutableBlockPos pos = player.blockPosition().mutable();
        for (int i = 0; i < HEAT_DEPTH; i++) {
            // Moves before reading, so the player's own block is never checked.
            pos.move(0, -1, 0);
            BlockState state = level.getBlockState(pos);
            if (state.getFluidState().is(FluidTags.LAVA)
                    || state.is(BlockTags.FIRE)
                    || state.is(Blocks.MAGMA_BLOCK)
                    || (state.is(BlockTags.CAMPFIRES) && state.getValue(CampfireBlock.LIT))) {
                return true;
            }
            // The first solid-render block ends the search, so a vent under a floor does not
            // count. With magma five blocks down and only air between, this returns true. With
            // stone two blocks down, it returns false.
            if (!state.isAir() && state.isSolidRender()) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void wornTick(LivingEntity wearer, ItemStack stack) {
        // Worn relics reach the glide here, and carried ones through inventoryTick. tick() merges
        // the two.
        if (wearer instanceof Player player) tick(player, stack);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity,
                              @Nullable EquipmentSlot slot) {
        // Runs the base relic handling before the glide.
        super.inventoryTick(stack, level, entity, slot);
        if (entity instanceof Player player) tick(player, stack);
    }

    /**
     * Run the glide at most once per tick. A kite both worn and held is ticked
     * twice in the same tick; only the first call acts.
     */
    private void tick(Player player, ItemStack stack) {
        if (player.level().isClientSide()) {
            // Only the local player's own entity is steered. Copies of other players on this
            // client are skipped, as is a second call in the same tick.
            if (!player.isLocalPlayer() || player.tickCount == lastClientTick) return;
            lastClientTick = player.tickCount;
            glideClient(player, stack);
        } else if (player instanceof ServerPlayer sp) {
            // put returns the previous tick number while storing the current one. A match means
            // this tick already ran the glide.
            Integer last = LAST_SERVER_TICK.put(sp.getUUID(), sp.tickCount);
            if (last != null && last == sp.tickCount) return;
            glideServer(sp, stack);
        }
    }

    private void glideClient(Player player, ItemStack stack) {
        Ability glide = ability(player, stack, GLIDE);
        // Gliding stops when the ability is unusable or the player is not airborne. Until the sail
        // is open it also needs at least 1.2 blocks of fall. After that, it stays open for as long
        // as the player is airborne.
        if (!glide.usable() || !airborne(player)
                || (!clientGliding && player.fallDistance < OPEN_DROP)) {
            clientGliding = false;
            return;
        }
        Mode mode = Mode.of(glide.mode());
        boolean diving = player.isShiftKeyDown();
        double descent = glide.stat("descent");
        double push = glide.stat("speed");
        // Cruise keeps all horizontal speed between ticks and caps it at 1.10 per tick.
        double drag = 1.0;
        double cap = 1.10;
        // For example, hover turns a 0.085 sink into about 0.038, turns a 0.040 push into 0.014,
        // removes 10% of horizontal speed each tick and caps it at 0.40.
        if (mode == Mode.HOVER) {
            // Hold station: sink barely, keep almost no way on, and bleed speed away.
            descent *= 0.45;
            push *= 0.35;
            drag = 0.90;
            cap = 0.40;
        }
        // Applied after the mode. A hovering dive is capped at 0.64 and a cruising dive at 1.76.
        if (diving) {
            descent *= DIVE_DESCENT;
            push *= DIVE_PUSH;
            cap *= 1.6;
        }

        Vec3 delta = player.getDeltaMovement();
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // When looking almost straight up or down the flattened vector is tiny. It is left
        // unnormalized, so the push nearly vanishes instead of pointing in a noisy direction.
        if (flat.lengthSqr() > 1.0E-4) flat = flat.normalize();

        // Thermals need the rank modifier. On a thermal, the per-tick minimum becomes a positive
        // lift instead of a negative sink.
        boolean thermal = glide.rank("thermals") && heatBelow(player);
        double lift = thermal ? glide.stat("lift") : -descent;
        // Limit the sink to the descent rate, or rise on a thermal.
        double y = Math.max(delta.y, lift);
        // clientGliding is false only on the first open tick, so kickoff gives a single upward
        // boost of at least 0.45 per glide.
        if (!clientGliding && glide.rank("kickoff")) y = Math.max(y, 0.45);

        // Keep horizontal speed with the mode's drag, push toward the facing direction, and cap it.
        Vec3 horizontal = new Vec3(delta.x, 0, delta.z).scale(drag).add(flat.scale(push));
        // Keeps the direction but limits the length. A 1.3 cruise speed is cut to 1.10.
        if (horizontal.length() > cap) horizontal = horizontal.normalize().scale(cap);

        player.setDeltaMovement(horizontal.x, y, horizontal.z);
        clientGliding = true;

        // Trail particles appear every tick while diving and every third tick otherwise. They
        // spawn behind the player and drift opposite to where the player faces.
        if (player.tickCount % (diving ? 1 : 3) == 0) {
            player.level().addParticle(ParticleTypes.CLOUD,
                    player.getX() - flat.x * 0.8, player.getY() + 1.2, player.getZ() - flat.z * 0.8,
                    -flat.x * 0.05, 0.02, -flat.z * 0.05);
        }
    }

    /**
     * The server never moves the player. It tracks flight state, resets fall distance and pays
     * rewards, while the client does the steering.
     */
    private void glideServer(ServerPlayer player, ItemStack stack) {
        Ability glide = ability(player, stack, GLIDE);
        UUID id = player.getUUID();
        Flight flight = FLIGHTS.get(id);
        if (!glide.usable()) {
            end(player, flight);
            return;
        }
        // Water, lava and creative flight end the glide without a landing. Only ground contact
        // during a tracked flight can trigger the dive strike.
        if (player.onGround() || player.isInWater() || player.isInLava()
                || player.getAbilities().flying) {
            if (flight != null && player.onGround()) land(player, stack, glide, flight);
            end(player, flight);
            return;
        }
        if (flight == null) {
            flight = new Flight();
            // A new flight starts from the current height, so the drop needed to open is measured
            // from here.
            flight.peakY = player.getY();
            flight.lastY = player.getY();
            FLIGHTS.put(id, flight);
        }
        flight.peakY = Math.max(flight.peakY, player.getY());
        // Only downward motion counts. Rising on a thermal adds zero.
        double dropped = Math.max(0, flight.lastY - player.getY());
        flight.lastY = player.getY();
        // Once open, the sail stays open while aloft, as on the client (a thermal lifts it past its peak).
        boolean gliding = airborne(player) && (flight.announced || flight.peakY - player.getY() >= OPEN_DROP);
        if (!gliding) return;
        if (!flight.announced) {
            flight.announced = true;
            announce(player, true);
        }
        // Cleared on every open tick, so a glide ending on the ground builds up no fall distance.
        player.resetFallDistance();
        // Only one unbroken sneaking descent counts. Falling 2 blocks, letting go of sneak, then
        // falling 2 more leaves diveDrop at 2.
        if (player.isShiftKeyDown()) flight.diveDrop += dropped; else flight.diveDrop = 0;
        flight.glideTicks++;
        // Every 20 open ticks (one second) this gives 0.25 glide experience and one second of
        // metric. Thermal experience is added only if heat is below at that exact tick.
        if (flight.glideTicks % 20 == 0) {
            ability(player, stack, GLIDE).experience(GLIDE, 0.25);
            ability(player, stack, GLIDE).metric("seconds_glided", 1);
            if (glide.rank("thermals") && heatBelow(player)) {
                ability(player, stack, GLIDE).experience("thermal", 0.25);
            }
        }
        // Every half second of gliding. With the minimum two-second effect, allies stay slowed
        // without gaps.
        if (flight.glideTicks % 10 == 0) tailwind(player, stack);
    }

    private static void end(ServerPlayer player, @Nullable Flight flight) {
        // A stop packet is sent only for glides that sent a start packet. The entry is removed
        // either way.
        if (flight != null && flight.announced) announce(player, false);
        FLIGHTS.remove(player.getUUID());
    }

    private static void announce(ServerPlayer player, boolean gliding) {
        // Sent to the glider and to every client tracking them, keyed by entity id.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new ModNetwork.GlideState(player.getId(), gliding));
    }

    /** A long enough nose-dive strikes whatever stands around the landing spot. */
    private void land(ServerPlayer player, ItemStack stack, Ability glide, Flight flight) {
        // Needs at least 3 blocks of sneaking descent and the dive_bomb rank. Otherwise landing
        // does nothing.
        if (flight.diveDrop < 3.0 || !glide.rank("dive_bomb")) return;
        ServerLevel level = player.level();
        // For example, a 10-block dive gives 2 + 1.5 = 3.5. The radius reaches its cap of 6 at
        // about 26.7 blocks.
        double radius = Math.min(6.0, 2.0 + flight.diveDrop * 0.15);
        // The multiplier is 0.5 plus one tenth of the dive, capped at 2 from 15 blocks on. A
        // 10-block dive with impact 4 deals 4 * 1.5 = 6.
        float damage = (float) (glide.stat("impact") * Math.min(2.0, 0.5 + flight.diveDrop / 10.0));
        int hits = 0;
        // The box around the player's block is only a coarse search. The distance check limits
        // hits to a sphere and excludes the glider, dead entities and anything
        // GlaiveTargets.isAlly accepts.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(radius),
                e -> e != player && e.isAlive() && !GlaiveTargets.isAlly(player, e)
                        && e.distanceToSqr(player) <= radius * radius)) {
            // Targets for which Hurt.hurt returns false get no knockback and are not counted.
            if (!Hurt.hurt(target, level.damageSources().playerAttack(player), damage)) continue;
            // Pushes the target away from the landing point with horizontal strength 0.8 and an
            // upward 0.45. hurtMarked makes the new velocity reach clients.
            Vec3 shove = target.position().subtract(player.position()).normalize().scale(0.8);
            target.push(shove.x, 0.45, shove.z);
            target.hurtMarked = true;
            hits++;
        }
        // Sound and explosion particle play even when nothing is hit.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6F, 1.6F);
        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 0.2,
                player.getZ(), 1, 0, 0, 0, 0);
        // Twenty-four clouds evenly spaced on a ring at 60% of the radius, each moving outward.
        for (int i = 0; i < 24; i++) {
            double angle = (Math.PI * 2 * i) / 24.0;
            level.sendParticles(ParticleTypes.CLOUD,
                    player.getX() + Math.cos(angle) * radius * 0.6, player.getY() + 0.2,
                    player.getZ() + Math.sin(angle) * radius * 0.6,
                    0, Math.cos(angle) * 0.3, 0.05, Math.sin(angle) * 0.3, 1);
        }
        // One experience point and one metric count per target hit.
        if (hits == 0) return;
        ability(player, stack, GLIDE).experience("dive_hit", hits);
        ability(player, stack, GLIDE).metric("dive_hits", hits);
    }

    /** Tailwind: nearby airborne players and your pets get slow falling. */
    private void tailwind(ServerPlayer player, ItemStack stack) {
        // When the ability is unusable, nobody is carried.
        Ability tailwind = ability(player, stack, TAILWIND);
        if (!tailwind.usable()) return;
        double radius = tailwind.stat("radius");
        // Seconds to ticks, so 2.0 gives 40.
        int duration = (int) Math.round(tailwind.stat("duration") * 20);
        int carried = 0;
        // A box inflated by the radius, not a sphere, so corner entities slightly farther away
        // still count. Only entities off the ground qualify.
        for (LivingEntity ally : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                e -> e != player && e.isAlive() && !e.onGround())) {
            // Any non-spectator player qualifies. Other entities qualify only if they are ownable
            // and Owners.owns accepts them.
            boolean friendly = ally instanceof Player other ? !other.isSpectator()
                    : ally instanceof OwnableEntity pet
                            && Owners.owns(player, pet);
            if (!friendly) continue;
            // Amplifier 0, not ambient, with no particles but with the effect icon shown.
            ally.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, duration, 0,
                    false, false, true));
            carried++;
        }
        if (carried == 0) return;
        // 0.25 experience for each entity carried, so three allies give 0.75.
        ability(player, stack, TAILWIND).experience("carried", carried * 0.25);
        ability(player, stack, TAILWIND).metric("allies_carried", carried);
    }
}
