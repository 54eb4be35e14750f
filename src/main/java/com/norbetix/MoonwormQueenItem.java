/*
 * Runs a relic wand that keeps a worm count and a regrowth timer as data components on its own
 * stack, and spends them on shots or lantern drops. Use spawns one or three MoonwormShot
 * projectiles and spends one worm. inventoryTick regrows worms on the timer and, in lantern mode,
 * places worm blocks beside a holder standing in darkness. Sneak-use scans the loaded chunk
 * sections around the player, removes each worm block within the Recall radius and adds those
 * worms back to the stack, up to capacity. Shots call creditMark when they strike a creature, so
 * that experience and metrics land on the queen the shooter holds.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;

/**
 * The Moonworm Queen (EPIC): a relic that holds a stock of glowing Moonworms.
 *
 * <ul>
 *   <li><b>Illumination</b> — use fires Moonworm shots that stick to surfaces as blocks; in lantern
 *       mode a held wand also places worms around the player in the dark. Round: {@code worms};
 *       recharge {@code regrowth}.</li>
 *   <li><b>Scatter (rank)</b> — the shot fans into three worms.</li>
 *   <li><b>Mark (rank)</b> — struck creatures glow longer and are slowed.</li>
 *   <li><b>Moonlight (rank)</b> — recharge doubles in the dark.</li>
 *   <li><b>Recall</b> — sneak-use: pull every placed worm within {@code radius} back into the wand.</li>
 * </ul>
 */
public class MoonwormQueenItem extends ForsakenRelicItem implements SneakUseItem {
    /**
     * Illumination's two modes, mapped from the ability's mode string by of; only LANTERN changes
     * behaviour, and only inside inventoryTick.
     */
    enum Mode {
        SHOT,     // fires Moonworms on use
        LANTERN;  // additionally places worms beside the holder in the dark

        /**
         * Matches the stored id case-insensitively through the root locale, so "lantern" maps to
         * LANTERN; null, or an id that names no constant, falls back to SHOT instead of throwing.
         */
        static Mode of(@Nullable String id) {
            if (id == null) {
                return SHOT;
            }
            try {
                return Mode.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return SHOT;
            }
        }
    }

    /**
     * Ability ids used both in buildSpec and in every ability lookup below, so the spec and the
     * runtime lookups name the same ability.
     */
    public static final String ILLUMINATION = "illumination";
    public static final String RECALL = "recall";

    private static final int SHOT_COOLDOWN = 5;                                      // ticks between shots
    private static final int LANTERN_STEP = 20;                                      // ticks between lantern drops
    private static final int DARK = 7;                                               // light ≤ this counts as dark at the wand-holder

    public MoonwormQueenItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // Declares two abilities. Illumination has rank modifiers at 1, 3 and 5 and the worms
        // (capacity) and regrowth (seconds per worm) stats. Recall needs level 5 and has a radius
        // stat. Regrowth is multiplied by 20 wherever it becomes a tick timer, so its 0.5 floor
        // means at least 10 ticks per worm. The experience source and metric ids declared here are
        // the strings passed to experience and metric later in this class.
        return RelicSpec.builder()
            .abilities(RelicSpec.AbilitiesSpec.builder()
                // ── Illumination: shot or lantern ──
                .ability(RelicSpec.AbilitySpec.builder(ILLUMINATION)
                    .modes("shot", "lantern")
                    .rankModifier(1, "scatter")
                    .rankModifier(3, "mark")
                    .rankModifier(5, "moonlight")
                    .stat(RelicSpec.StatSpec.builder("worms")
                        .initialValue(6, 8)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 24)
                        .formatValue(MoonwormQueenItem::whole)
                        .build())
                    .stat(RelicSpec.StatSpec.builder("regrowth")                 // seconds per worm
                        .initialValue(6, 5)
                        .thresholdValue(0.5, Double.MAX_VALUE)        // never faster than ½ s per worm
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.5)
                        .formatValue(MoonwormQueenItem::oneDecimal)
                        .build())
                    .experienceSources(RelicSpec.ExperienceSpec.builder()
                        .source("light")
                        .source(RelicSpec.ExperienceSourceSpec.builder("mark")
                            .rankModifierVisibilityState("mark", RelicSpec.Visibility.OBFUSCATED)
                            .build())
                        .build())
                    .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("worms_placed")
                            .formatValue(MoonwormQueenItem::metric)
                            .build())
                        .metric(RelicSpec.MetricSpec.builder("creatures_marked")
                            .formatValue(MoonwormQueenItem::metric)
                            .build())
                        .build())
                    .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 4)
                        .star(1, 5, 11)
                        .star(2, 17, 11)
                        .star(3, 8, 20)
                        .star(4, 14, 20)
                        .star(5, 11, 27)
                        .link(0, 1).link(0, 2).link(1, 3).link(2, 4).link(3, 5).link(4, 5)
                        .build())
                    .build())
                // ── Recall: pull the worms back in ──
                .ability(RelicSpec.AbilitySpec.builder(RECALL)
                    .requiredLevel(5)
                    .stat(RelicSpec.StatSpec.builder("radius")
                        .initialValue(8, 10)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 24)
                        .formatValue(MoonwormQueenItem::whole)
                        .build())
                    .experienceSources(RelicSpec.ExperienceSpec.builder()
                        .source("recall")
                        .build())
                    .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("worms_recalled")
                            .formatValue(MoonwormQueenItem::metric)
                            .build())
                        .build())
                    .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 5)
                        .star(1, 18, 16)
                        .star(2, 11, 26)
                        .star(3, 4, 16)
                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0)
                        .build())
                    .build())
                .build())
            .leveling(RelicSpec.LevelingSpec.builder()
                .initialCost(100)
                .step(150)
                .build())
            .loot(RelicSpec.LootSpec.builder()
                .entry(LootPlace.MINESHAFT, LootPlace.CAVE, LootPlace.FOREST, LootPlace.TAIGA)
                .build())
            .build();
    }

    // ── spec helpers ───────────────────────────────────────────────────────────

    private static Double oneDecimal(Double value) {
        // Rounds to one decimal for display: 4.37 becomes 43.7, rounds to 44, and divides back to
        // 4.4.
        return Math.round(value * 10.0) / 10.0;
    }

    private static Integer whole(Double value) {
        // Rounds half up to a whole number, so a stat of 7.5 shows as 8.
        return (int) Math.round(value);
    }

    private static String metric(Double value) {
        // Metric counts are held as doubles; rounding to a long keeps a decimal part out of the
        // shown text.
        return Long.toString(Math.round(value));
    }

    private static int maxWorms(Ability illumination) {
        // Capacity is the rounded worms stat, floored at 1, so a stat that rounds to 0 still lets
        // the stack hold one worm.
        return Math.max(1, (int) Math.round(illumination.stat("worms")));
    }

    // ── charges ────────────────────────────────────────────────────────────────

    /** The worms currently held, clamped to the capacity. */
    public static int worms(ItemStack stack, int max) {
        // A stack without the charges component reads as full, so a fresh wand starts at capacity;
        // the min clamps a stored count that is above a capacity that has since fallen.
        return Math.min(max, stack.getOrDefault(ModRegistry.CHARGES.get(), max));
    }

    private static void setWorms(ItemStack stack, int worms) {
        // Writes the count without clamping; each caller keeps it within 0 to capacity, and recall
        // does so with Math.min.
        stack.set(ModRegistry.CHARGES.get(), worms);
    }

    /** Spends {@code count}, starting the regrowth timer when spending from full and no timer is running. */
    private static void spend(ItemStack stack, Ability illumination, int worms, int count) {
        // The regrowth timer is armed only when spending from full capacity with no timer left,
        // converting seconds to ticks at 20 per second (5 s becomes 100 ticks). While the stack is
        // below full, inventoryTick already runs the countdown, and re-arming it here would push
        // back the next worm.
        if (worms >= maxWorms(illumination) && stack.getOrDefault(ModRegistry.RECHARGE_TICKS.get(), 0) <= 0) {
            stack.set(ModRegistry.RECHARGE_TICKS.get(), (int) Math.round(illumination.stat("regrowth") * 20.0));
        }
        setWorms(stack, worms - count);
    }

    private static boolean dark(Level level, BlockPos pos) {
        // Counts as dark when sky light at the position is below 8 or the world reports night
        // outside, so open ground at night qualifies; Moonlight's double speed uses this, while
        // lantern applies its own test on both light layers.
        return level.getBrightness(LightLayer.SKY, pos) < 8 || level.isDarkOutside();
    }

    // ── ticking: regrow one worm on its timer (faster in the dark when Moonlight is held) ──

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        // Runs the parent relic tick first. Everything below runs only on the server and only for
        // players, since the ability and its charges come from the holding ServerPlayer.
        super.inventoryTick(stack, level, entity, slot);
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        Ability illumination = ability(player, stack, ILLUMINATION);
        // An unusable Illumination stops both regrowth and lantern drops.
        if (!illumination.usable()) {
            return;
        }
        int max = maxWorms(illumination);
        int worms = worms(stack, max);
        if (worms < max) {
            // With Moonlight ranked and the player standing in the dark, the timer drops by 2 each
            // tick, so a 100-tick regrowth finishes in 50 ticks.
            int speed = illumination.rank("moonlight") && dark(level, player.blockPosition()) ? 2 : 1;
            int left = stack.getOrDefault(ModRegistry.RECHARGE_TICKS.get(), 0) - speed;
            // When the countdown reaches zero, one worm grows and the timer restarts at the full
            // regrowth; any overshoot below zero is dropped. Once the stack is full, that restart
            // value stays stored and is no longer counted down.
            if (left <= 0) {
                setWorms(stack, worms + 1);
                left = (int) Math.round(illumination.stat("regrowth") * 20.0);
            }
            stack.set(ModRegistry.RECHARGE_TICKS.get(), left);
        }
        // In lantern mode a held wand places a worm beside the player every LANTERN_STEP ticks
        boolean held = player.getMainHandItem() == stack || player.getOffhandItem() == stack;
        // Held means this exact stack object is in a hand, not just any copy of the item. The
        // tickCount test tries a drop at most once every 20 ticks, on ticks where the player's
        // counter is a multiple of LANTERN_STEP.
        if (held && player.tickCount % LANTERN_STEP == 0 && Mode.of(illumination.mode()) == Mode.LANTERN) {
            lantern(player, stack, illumination);
        }
    }

    /**
     * Places a single worm, spending one charge, only when both block and sky light at the
     * player's feet are at most DARK and a charge remains.
     */
    private void lantern(ServerPlayer player, ItemStack stack, Ability illumination) {
        Level level = player.level();
        BlockPos feet = player.blockPosition();
        if (level.getBrightness(LightLayer.BLOCK, feet) > DARK || level.getBrightness(LightLayer.SKY, feet) > DARK) {
            return;                                      // already lit enough to see by
        }
        int worms = worms(stack, maxWorms(illumination));
        if (worms <= 0) {
            return;
        }
        // A worm on the first free side that can hold one (behind, then around)
        for (Direction side : new Direction[] {
                player.getDirection().getOpposite(), Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            // The side behind the player is also one of the four compass sides, so one side can
            // come up twice; a repeat just rechecks a spot that was already rejected.
            BlockPos at = feet.relative(side);
            BlockState here = level.getBlockState(at);
            if (!here.isAir()) {
                continue;
            }
            // Asks MoonwormBlock for a state at this spot, passing UP and the side; a null result
            // means no worm fits here, and the next side is tried.
            BlockState worm = MoonwormBlock.forSide(level, at, Direction.UP, side);
            if (worm != null) {
                level.setBlockAndUpdate(at, worm);
                level.playSound(null, at, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.4F, 1.5F);
                // Spending and credit happen only after a block was actually placed, and the
                // return stops the loop so one drop never places more than one worm.
                spend(stack, illumination, worms, 1);
                illumination.experience("light", 0.25);
                illumination.metric("worms_placed", 1);
                return;
            }
        }
    }

    // ── bar: spare worms in green ──

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar appears only once the charges component has been written, so a wand that has
        // never been used, which reads as full, shows no bar.
        return stack.has(ModRegistry.CHARGES.get());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int worms = stack.getOrDefault(ModRegistry.CHARGES.get(), 0);
        // The bar is measured against the spec's initial maximum worms, raised to the stored count
        // if that is larger, and not against the player's current capacity. With a rounded maximum
        // of 8 and 4 worms, the bar is round(13 × 0.5) = 7 of 13 wide.
        int max = Math.max(worms, (int) Math.round(spec().ability(ILLUMINATION).stat("worms").initialMax()));
        return Math.round(13.0F * Mth.clamp((float) worms / Math.max(1, max), 0.0F, 1.0F));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0xC8F07A;                                 // pale bioluminescent green
    }

    // ── Illumination: the shot ──

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Ability illumination = ability(player, stack, ILLUMINATION);
        if (!illumination.usable()) {
            return InteractionResult.FAIL;
        }
        // The usability check runs on both sides. Past it the client only reports success, and the
        // server code below checks the charges and spends them.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        int worms = worms(stack, maxWorms(illumination));
        if (worms <= 0) {
            // An empty wand only shows a message and fails; nothing is spent and no cooldown
            // starts.
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.moonworms_empty")
                .withStyle(ChatFormatting.GREEN));
            return InteractionResult.FAIL;
        }
        boolean mark = illumination.rank("mark");
        // Scatter fires three shots for the single worm spent below: the first straight ahead, the
        // second 7 degrees to one side of the player's yaw and the third 7 degrees to the other.
        int shots = illumination.rank("scatter") ? 3 : 1;
        for (int i = 0; i < shots; i++) {
            MoonwormShot shot = new MoonwormShot(level, player, mark);
            float spread = i == 0 ? 0.0F : i == 1 ? -7.0F : 7.0F;
            shot.shootFromRotation(player, player.getXRot(), player.getYRot() + spread, 0.0F, 1.6F, 0.5F);
            level.addFreshEntity(shot);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.SLIME_JUMP_SMALL, SoundSource.PLAYERS, 0.6F, 1.6F);
        spend(stack, illumination, worms, 1);
        // The 5-tick cooldown is registered through a default instance of the item, not through
        // this stack, so it covers every copy of the item.
        player.getCooldowns().addCooldown(getDefaultInstance(), SHOT_COOLDOWN);
        illumination.experience("light", 0.2);
        // worms_placed counts shots at launch, before any of them has landed or placed a block.
        illumination.metric("worms_placed", shots);
        return InteractionResult.CONSUME;
    }

    /** A creature was struck by a worm: credits the Illumination of the queen the player holds. */
    static void creditMark(ServerPlayer player) {
        // Checks the main hand, then the off hand; the first queen found is credited and the other
        // hand is skipped, and a player holding no queen gets no credit.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof MoonwormQueenItem queen) {
                Ability illumination = queen.ability(player, stack, ILLUMINATION);
                illumination.experience("mark", 0.5);
                illumination.metric("creatures_marked", 1);
                return;
            }
        }
    }

    // ── Recall: pull worms back in ──
    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        // Claims sneak-use only while Recall is usable.
        return ability(player, stack, RECALL).usable();
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability recall = ability(player, stack, RECALL);
        // Returns without starting a cooldown when Recall is unusable or still cooling down.
        if (!recall.usable() || Cooldowns.remaining(player, RECALL) > 0) {
            return;
        }
        Ability illumination = ability(player, stack, ILLUMINATION);
        ServerLevel level = player.level();
        // The radius rounds to whole blocks and bounds both the chunk scan and the spherical
        // distance test in wormsAround.
        int radius = (int) Math.round(recall.stat("radius"));
        int max = maxWorms(illumination);
        int worms = worms(stack, max);
        int called = 0;
        BlockPos centre = player.blockPosition();
        for (BlockPos pos : wormsAround(level, centre, radius)) {
            // Every worm in range is removed from the world, including any the wand has no room
            // left to hold.
            level.removeBlock(pos, false);
            level.sendParticles(ParticleTypes.GLOW, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                4, 0.2, 0.2, 0.2, 0.02);
            called++;
        }
        // The cooldown starts even when nothing was recalled
        Cooldowns.start(player, RECALL, 40);
        if (called == 0) {
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.moonworms_none")
                .withStyle(ChatFormatting.GREEN));
            return;
        }
        // Recalled worms refill the stack only up to capacity and any beyond that are lost: 5 held
        // of 8 plus 6 recalled leaves 8, not 11.
        setWorms(stack, Math.min(max, worms + called));
        player.sendOverlayMessage(Component.translatable("message.forsaken_relics.moonworms_recalled", called)
            .withStyle(ChatFormatting.GREEN));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.7F, 1.3F);
        level.sendParticles(ParticleTypes.GLOW, player.getX(), player.getY(1.0), player.getZ(),
            20, 0.4, 0.5, 0.4, 0.05);
        // Experience is 0.2 per recalled worm, capped at 3, so 10 worms give 2.0 and 15 or more
        // give 3.0.
        recall.experience("recall", Math.min(3.0, called * 0.2));
        recall.metric("worms_recalled", called);
    }

    /**
     * The moonworms within {@code radius} of a point, found by scanning the loaded chunk sections the
     * area overlaps. Sections that cannot contain the block are skipped without being read.
     */
    private static List<BlockPos> wormsAround(ServerLevel level, BlockPos centre, int radius) {
        List<BlockPos> found = new ArrayList<>();
        MoonwormBlock worm = ModRegistry.MOONWORM.get();
        // SectionPos floors both vertical ends to their 16-block sections, so every section the
        // vertical span touches is visited.
        int minSection = SectionPos.blockToSectionCoord(centre.getY() - radius);
        int maxSection = SectionPos.blockToSectionCoord(centre.getY() + radius);
        // Shifting right by 4 floors negative coordinates too: centre x -3 with radius 8 spans
        // blocks -11 to 5, which are chunks -1 to 0.
        for (int cx = (centre.getX() - radius) >> 4; cx <= (centre.getX() + radius) >> 4; cx++) {
            for (int cz = (centre.getZ() - radius) >> 4; cz <= (centre.getZ() + radius) >> 4; cz++) {
                // Unloaded chunks are skipped rather than loaded, so worms in them are not
                // recalled.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                LevelChunk chunk = level.getChunk(cx, cz);
                for (int sy = minSection; sy <= maxSection; sy++) {
                    // Section y becomes an index counted from the world's lowest section, and near
                    // the build limits it can fall outside the chunk's array.
                    int index = level.getSectionIndexFromSectionY(sy);
                    if (index < 0 || index >= chunk.getSections().length) {
                        continue;            // outside the world's vertical bounds
                    }
                    LevelChunkSection section = chunk.getSection(index);
                    // Sections that are all air, or whose palette has no worm state, are skipped
                    // without reading their 4096 blocks.
                    if (section.hasOnlyAir() || !section.maybeHas(state -> state.is(worm))) {
                        continue;
                    }
                    for (int x = 0; x < 16; x++) {
                        for (int y = 0; y < 16; y++) {
                            for (int z = 0; z < 16; z++) {
                                if (section.getBlockState(x, y, z).is(worm)) {
                                    // Local section coordinates are added to the section's origin
                                    // to give the world position.
                                    BlockPos pos = new BlockPos((cx << 4) + x, (sy << 4) + y, (cz << 4) + z);
                                    // The chunk scan covers a box, and this squared-distance test
                                    // trims it to a sphere: with radius 8, a worm at offset (6, 0,
                                    // 6) is at 72, which is over 64, so it is left in place.
                                    if (pos.distSqr(centre) <= (double) radius * radius) {
                                        found.add(pos);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return found;
    }
}
