/*
 * Implements a relic with two abilities: an on-use ore scan and a chime that repeats while the rod
 * is held. use checks that Divination is usable and off cooldown, then takes radius and depth from
 * its stats. It runs scan over a disc of block columns from two blocks above the player downwards,
 * starts the cooldown and reports the results in chat. Depending on rank, it also draws a particle
 * beam and outlines the finds. inventoryTick reuses scan in precious-only mode once every 20
 * ticks, and both paths feed experience and metrics back through ability lookups.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The divining rod relic.
 *
 *   Divination   use: scans a cylinder around and below the player for ore
 *               blocks, filtered by mode (all, precious, common), and reports
 *               the counts and the nearest find.
 *
 *   Vein Sense   while held in either hand, a chime whose volume and pitch
 *               rise as the nearest precious ore gets closer.
 */
public class DiviningRodItem extends ForsakenRelicItem {

    /* ── Configuration ───────────────────────────────────────────────────── */

    public static final String DIVINATION = "divination";
    /**
     * Ability id passed to every ability(...) lookup for the chime; it must equal the id given to
     * AbilitySpec.builder in buildSpec.
     */
    public static final String SENSE = "vein_sense";

    /**
     * Scan filter chosen from the Divination ability's mode string; its constant names line up
     * with the modes "all", "precious" and "common" declared in buildSpec.
     */
    enum Mode {
        ALL, PRECIOUS, COMMON;

        /**
         * ALL accepts a block in any of the three tags, so a block listed only in the mod's
         * precious or common tag still counts even when it is absent from c:ores.
         */
        boolean matches(BlockState state) {
            return switch (this) {
                case ALL -> state.is(ORES_TAG) || state.is(PRECIOUS_TAG) || state.is(COMMON_TAG);
                case PRECIOUS -> state.is(PRECIOUS_TAG);
                case COMMON -> state.is(COMMON_TAG);
            };
        }

        /**
         * A null or unrecognised key falls back to ALL instead of throwing; the ROOT-locale
         * uppercase keeps "precious" mapping to PRECIOUS whatever the default locale is.
         */
        static Mode of(@Nullable String key) {
            if (key == null) return ALL;
            try { return valueOf(key.toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException unknown) { return ALL; }
        }
    }

    /** The shared c:ores tag. */
    private static final TagKey<Block> ORES_TAG = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("c", "ores"));

    /**
     * Mod-defined tag that drives PRECIOUS matching, the aqua name colour in the chat report and
     * the outline colour in reveal.
     */
    private static final TagKey<Block> PRECIOUS_TAG = TagKey.create(Registries.BLOCK,
            NorbeTix.id("divining/precious"));

    /**
     * Mod-defined tag that drives COMMON matching; ALL also accepts it.
     */
    private static final TagKey<Block> COMMON_TAG = TagKey.create(Registries.BLOCK,
            NorbeTix.id("divining/common"));

    /**
     * Upper bound on outlines per reveal; only outlines that BlockOutlines.show accepts count
     * toward it.
     */
    private static final int MAX_OUTLINES = 40;
    /**
     * 20 ticks per second times 8, i.e. 160 ticks, added to the current game time to give the
     * outline expiry tick.
     */
    private static final int REVEAL_TICKS = 20 * 8;
    /**
     * RGB outline colour for blocks in PRECIOUS_TAG; every other find uses COMMON_COLOR.
     */
    private static final int PRECIOUS_COLOR = 0x5CF0E0;
    private static final int COMMON_COLOR = 0xE8E0D0;

    /**
     * A single-item stack, so each rod is its own stack.
     */
    public DiviningRodItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    /* ── The Relic ───────────────────────────────────────────────────────── */

    @Override
    protected RelicSpec buildSpec() {
        // The stat names (depth, radius, cooldown, range), rank names (resonance, revelation,
        // deep_sight), experience sources and metric ids declared here are the strings use, reveal
        // and inventoryTick pass back by name. Renaming one here means renaming it at those call
        // sites.
        return RelicSpec.builder()

                /* ═══ Divination ═════════════════════════════════════════ */

                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(DIVINATION)
                                .modes("all", "precious", "common")
                                .rankModifier(1, "resonance")
                                .rankModifier(3, "revelation")
                                .rankModifier(5, "deep_sight")
                                .stat(RelicSpec.StatSpec.builder("depth")
                                        .initialValue(10D, 14D)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 48D)
                                        .formatValue(DiviningRodItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(3D, 4D)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 12D)
                                        .formatValue(DiviningRodItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(8D, 10D)
                                        .thresholdValue(1D, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.5D)
                                        .formatValue(DiviningRodItem::oneDecimal)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("divine")
                                        .source(RelicSpec.ExperienceSourceSpec.builder("reveal")
                                                .rankModifierVisibilityState(
                                                        "revelation", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("scans").formatValue(DiviningRodItem::metric).build())
                                        .metric(RelicSpec.MetricSpec.builder("ores_found").formatValue(DiviningRodItem::metric).build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0,  11,  3)
                                        .star(1,   4, 12)
                                        .star(2,  18, 12)
                                        .star(3,  11, 20)
                                        .star(4,  11, 28)
                                        .link(0, 1).link(0, 2).link(1, 3).link(2, 3).link(3, 4)
                                        .build())
                                .build())

                /* ═══ Vein Sense ═════════════════════════════════════════ */

                .ability(RelicSpec.AbilitySpec.builder(SENSE)
                        .requiredLevel(5)
                        .stat(RelicSpec.StatSpec.builder("range")
                                .initialValue(6D, 8D)
                                .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 16D)
                                .formatValue(DiviningRodItem::whole)
                                .build())
                        .experienceSources(RelicSpec.ExperienceSpec.builder()
                                .source("sense")
                                .build())
                        .statistic(RelicSpec.StatisticSpec.builder()
                                .metric(RelicSpec.MetricSpec.builder("veins_sensed").formatValue(DiviningRodItem::metric).build())
                                .build())
                        .research(RelicSpec.ResearchSpec.builder()
                                .star(0,  11, 4)
                                .star(1,  18, 22)
                                .star(2,   4, 22)
                                .link(0, 1).link(1, 2).link(2, 0)
                                .build())
                        .build())
                .build())

                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100D).step(150D).build())

                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.MINESHAFT, LootPlace.CAVE, LootPlace.MOUNTAIN)
                        .build())

                .build();
    }

    /**
     * Rounds to one decimal place, e.g. 1.46 → 14.6 → 15 → 1.5.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10D) / 10D;
    }

    /**
     * Rounds to the nearest whole number for display, e.g. 3.5 → 4.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Rounds to a whole count and renders it as text, e.g. 12.6 → "13".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /* ── Divination ──────────────────────────────────────────────────────── */

    private record Scan(Map<Block, Integer> counts, List<BlockPos> found,
                        @Nullable BlockPos nearest) {}

    /**
     * Scans every column whose horizontal offset lies within a circle of the given radius, from
     * two blocks above centre down to depth below it. It returns per-block counts, every matching
     * position and the closest one. Radius 3 gives 29 columns; with depth 10 each column covers 13
     * levels, so 377 block lookups.
     */
    private static Scan scan(ServerLevel level, BlockPos centre, int radius, int depth, Mode mode) {
        Map<Block, Integer> counts = new LinkedHashMap<>();
        List<BlockPos> found = new ArrayList<>();
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        // Clamped to the world's minimum Y so a doubled depth never queries below the bottom of
        // the level.
        int bottom = Math.max(level.getMinY(), centre.getY() - depth);
        // One mutable position is reused for every lookup; matches are copied with immutable()
        // below, because otherwise every stored position would alias the moving cursor.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int dx = -radius; dx <= radius; dx++)
        for (int dz = -radius; dz <= radius; dz++) {
            // Keeps only offsets inside the circle, e.g. radius 3 drops (2, 3) since 4 + 9 > 9 but
            // keeps (2, 2).
            if (dx * dx + dz * dz > radius * radius) continue;
            for (int y = centre.getY() + 2; y >= bottom; y--) {
                cursor.set(centre.getX() + dx, y, centre.getZ() + dz);
                BlockState state = level.getBlockState(cursor);
                if (!mode.matches(state)) continue;
                // Counts per block type, in first-seen order within the LinkedHashMap.
                counts.merge(state.getBlock(), 1, Integer::sum);
                BlockPos pos = cursor.immutable();
                found.add(pos);
                double dist = pos.distSqr(centre);
                // Strict comparison keeps the earliest match on a tie, and since best starts at
                // Double.MAX_VALUE, nearest is set as soon as anything matches.
                if (dist < best) {
                    best = dist;
                    nearest = pos;
                }
            }
        }

        /* Report richest vein first; closest-first matters only when drawing. */
        Map<Block, Integer> report = new LinkedHashMap<>();
        // Sorts entries by count, largest first; the sort on this ordered stream is stable, so
        // equal counts keep their first-seen order.
        counts.entrySet().stream()
                .sorted(Map.Entry.<Block, Integer>comparingByValue().reversed())
                .forEach(entry -> report.put(entry.getKey(), entry.getValue()));

        // Nearest-first order lets reveal's MAX_OUTLINES cap keep the closest finds.
        found.sort(Comparator.comparingDouble(pos -> pos.distSqr(centre)));
        return new Scan(report, found, nearest);
    }

    /** Vertical hint and compass heading from the player to the target. */
    private static Component direction(Player player, BlockPos target) {
        // Horizontal offsets to the target block's centre, measured from the player's exact
        // position rather than their block.
        double dx = target.getX() + 0.5D - player.getX();
        double dz = target.getZ() + 0.5D - player.getZ();
        // More than one block below or above the player's block Y counts as below or above; within
        // ±1 it counts as level.
        String vertical = target.getY() < player.getBlockY() - 1 ? "below"
                : target.getY() > player.getBlockY() + 1 ? "above" : "level";
        // Within 1.5 blocks horizontally no heading is given, only the vertical hint with a
        // "_here" key.
        if (dx * dx + dz * dz < 1.5D * 1.5D)
            return Component.translatable("direction.forsaken_relics." + vertical + "_here");
        // atan2(dx, -dz) makes 0° point toward negative Z and 90° toward positive X: a target 5
        // east gives 90° → 2 → "e", and one 5 west gives -90° → -2.
        double yaw = Math.toDegrees(Math.atan2(dx, -dz));
        String[] compass = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        // floorMod wraps negative and full-circle sectors into 0..7, so -2 becomes 6 ("w") and
        // 180° or -180° both give 4 ("s").
        String heading = compass[Math.floorMod(Math.round(yaw / 45D), 8)];
        return Component.translatable("direction.forsaken_relics." + vertical + "_towards",
                Component.translatable("direction.forsaken_relics." + heading));
    }

    /**
     * Does all its work on the server; experience and metrics are recorded after the cooldown
     * starts and the report is sent.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client, or for a non-server player, returns success without scanning.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        Ability divination = ability(player, stack, DIVINATION);
        // An unusable ability passes the interaction on instead of failing it.
        if (!divination.usable()) return InteractionResult.PASS;
        // The cooldown is checked and set through getDefaultInstance(), the same key here and at
        // the addCooldown call below.
        if (player.getCooldowns().isOnCooldown(getDefaultInstance()))
            return InteractionResult.FAIL;

        // Stats are rounded to whole blocks before scanning, e.g. a radius of 3.6 scans 4.
        Mode mode = Mode.of(divination.mode());
        int radius = (int) Math.round(divination.stat("radius"));
        int depth = (int) Math.round(divination.stat("depth"));
        // Applied after rounding, e.g. depth 14 becomes 28.
        if (divination.rank("deep_sight")) depth *= 2;

        // Centred on the player's block position, which is also the reference for distances in
        // report.
        Scan scan = scan(server, player.blockPosition(), radius, depth, mode);

        // Multiplying by 20 turns the cooldown stat into ticks, e.g. 8 → 160.
        player.getCooldowns().addCooldown(getDefaultInstance(),
                (int) Math.round(divination.stat("cooldown") * 20D));

        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1F, 0.8F);
        // Particle spread grows with radius, e.g. radius 4 spreads 1.2 blocks each horizontal way.
        server.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 0.2D,
                player.getZ(), 30, radius * 0.30D, 0.10D, radius * 0.30D, 0.2D);

        // The chat report is sent before any beam or outlines are drawn.
        report(sp, scan, depth, radius);

        // nearest is null exactly when nothing was found, so beam and reveal only run with at
        // least one find.
        if (scan.nearest() != null) {
            if (divination.rank("resonance")) beam(server, player, scan.nearest());
            if (divination.rank("revelation")) reveal(server, sp, stack, scan);
        }

        // Experience is 0.5 plus 0.05 per find, capped at 3, e.g. 20 finds → 1.5 and 50 or more →
        // 3. A fresh ability lookup is made for each call.
        ability(player, stack, DIVINATION).experience("divine",
                Math.min(3D, 0.5D + scan.found().size() * 0.05D));
        // Every scan adds one to scans; ores_found only grows when something was found.
        ability(player, stack, DIVINATION).metric("scans", 1D);
        if (!scan.found().isEmpty())
            ability(player, stack, DIVINATION).metric("ores_found", scan.found().size());
        return InteractionResult.CONSUME;
    }

    /**
     * Sends either a single "nothing" line citing depth and radius, or a header listing the
     * richest block types followed by a line for the nearest find.
     */
    private static void report(ServerPlayer player, Scan scan, int depth, int radius) {
        if (scan.found().isEmpty()) {
            player.sendSystemMessage(Component.translatable(
                    "message.forsaken_relics.divining_nothing", depth, radius)
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            return;
        }

        MutableComponent line = Component.translatable("message.forsaken_relics.divining_header", depth)
                .withStyle(net.minecraft.ChatFormatting.GOLD);
        int shown = 0;
        for (var entry : scan.counts().entrySet()) {
            // The test runs before the increment, so entries 0..3 are listed, and a fifth entry
            // appends the ellipsis and stops the loop.
            if (shown++ == 4) {
                line.append(Component.literal("  …")
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
                break;
            }
            // Colours a block type by its default state, not by the state actually found.
            boolean precious = entry.getKey().defaultBlockState().is(PRECIOUS_TAG);
            line.append(Component.literal("  "))
                    .append(entry.getKey().getName().copy()
                            .withStyle(precious ? net.minecraft.ChatFormatting.AQUA
                                                : net.minecraft.ChatFormatting.WHITE))
                    .append(Component.literal(" ×" + entry.getValue())
                            .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        player.sendSystemMessage(line);

        // Non-null here because found is non-empty.
        BlockPos nearest = scan.nearest();
        // Straight-line distance between block positions, rounded, e.g. an offset of (3, 4, 0)
        // gives 5.
        int distance = (int) Math.round(Math.sqrt(nearest.distSqr(player.blockPosition())));
        player.sendSystemMessage(Component.translatable("message.forsaken_relics.divining_nearest",
                player.level().getBlockState(nearest).getBlock().getName(), distance,
                direction(player, nearest)).withStyle(net.minecraft.ChatFormatting.YELLOW));
    }

    /** Resonance: a short trail of particles from the rod toward the nearest find. */
    private static void beam(ServerLevel level, Player player, BlockPos target) {
        // Starts 0.4 below eye height.
        Vec3 from = player.getEyePosition().add(0D, -0.4D, 0D);
        Vec3 to = Vec3.atCenterOf(target);
        // Each step is a 0.35-block move along the line to the target's centre.
        Vec3 step = to.subtract(from).normalize().scale(0.35D);
        Vec3 at = from;
        // 14 steps cover 4.9 blocks, whatever the target's distance.
        int points = 14;
        for (int i = 0; i < points; i++) {
            at = at.add(step);
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 1, 0D, 0D, 0D, 0D);
        }
    }

    /** Revelation: briefly outlines the closest finds, up to MAX_OUTLINES of them. */
    private void reveal(ServerLevel level, ServerPlayer player, ItemStack stack, Scan scan) {
        // Absolute expiry tick shared by every outline from this reveal.
        long until = level.getGameTime() + REVEAL_TICKS;
        int shown = 0;
        for (BlockPos pos : scan.found()) {
            if (shown >= MAX_OUTLINES) break;
            // Colour comes from the block state at reveal time.
            int colour = level.getBlockState(pos).is(PRECIOUS_TAG) ? PRECIOUS_COLOR : COMMON_COLOR;
            // Only outlines that show reports as placed count toward the cap and the experience.
            if (BlockOutlines.show(level, pos, colour, until)) shown++;
        }
        // Grants 0.05 experience per outline, capped at 2, which 40 outlines reach exactly.
        if (shown > 0)
            ability(player, stack, DIVINATION).experience("reveal", Math.min(2D, shown * 0.05D));
    }

    /* ── Vein Sense ──────────────────────────────────────────────────────── */

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        // Runs the parent tick before any chime logic.
        super.inventoryTick(stack, level, entity, slot);
        // Fires only for server players, on ticks where their tickCount is a multiple of 20, i.e.
        // once a second.
        if (entity instanceof ServerPlayer player && player.tickCount % 20 == 0) {
            /* Only a rod held in either hand hums. */
            if (player.getMainHandItem() != stack && player.getOffhandItem() != stack) return;

            // Each chime needs the Vein Sense ability to be usable.
            Ability sense = ability(player, stack, SENSE);
            if (!sense.usable()) return;

            // The range stat serves as both the scan radius and its depth.
            int range = (int) Math.round(sense.stat("range"));
            Scan scan = scan(player.level(), player.blockPosition(), range, range, Mode.PRECIOUS);
            // With no precious ore in range, the tick stays silent and grants nothing.
            if (scan.nearest() == null) return;

            double distance = Math.sqrt(scan.nearest().distSqr(player.blockPosition()));
            // closeness is 1 at the player and falls to 0 at 1.5 × range, e.g. range 8, distance 6
            // → 0.5, giving volume 0.55 and pitch 1.2.
            float closeness = (float) Math.max(0D, 1D - distance / (range * 1.5D));

            /* Volume and pitch climb as the vein closes in. */
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS,
                    0.35F + 0.4F * closeness, 0.6F + 1.2F * closeness);

            // Shows the rounded distance above the hotbar rather than in chat.
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.divining_sense",
                    (int) Math.round(distance)).withStyle(net.minecraft.ChatFormatting.AQUA));

            // Each chime that finds a vein grants 0.1 experience and one veins_sensed.
            ability(player, stack, SENSE).experience("sense", 0.10D);
            ability(player, stack, SENSE).metric("veins_sensed", 1D);
        }
    }
}
