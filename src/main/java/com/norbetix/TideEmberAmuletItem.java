/*
 * Implements a wearable relic item whose Wellspring ability, on right-click, places or removes
 * water or lava at the block the player aims at, and whose Attunement ability keeps giving the
 * wearer protective effects for the element picked by Wellspring's mode. use() traces a ray within
 * reach and tries the cauldron case first. If that does not handle it, use() falls back to
 * reclaim() or conjure(), then applies tempering, experience, the placed-block metric and the
 * cooldown. Worn and inventory ticks both reach attune(), which the static LAST_TICK map limits to
 * one run per player per tick.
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
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Tide-Ember Amulet.
 *
 * <p>While worn it keeps the wearer safe in its element — Water Breathing / Dolphin's Grace for
 * WATER, Fire Resistance for LAVA.
 *
 * <p>Wellspring is the mode-bound tool: aim at a block within {@code reach} and the relic conjures
 * the mode element into the world, bucket-item style — including waterlogging blocks that can hold
 * a liquid. With Reclaim, sneak-right-click removes the targeted source instead; Vessel fills or
 * empties cauldrons directly; Tempering douses nearby fire (or grants Fire Resistance in LAVA).
 * Every use carries its own cooldown ({@code cooldown} stat).
 */
public class TideEmberAmuletItem extends ForsakenRelicItem implements Wearable {

    public static final String WELLSPRING = "wellspring";
    public static final String ATTUNEMENT = "attunement";
    /**
     * Extra ticks added to each Attunement effect's duration on top of the lingering stat, equal
     * to attune()'s 20-tick refresh interval.
     */
    private static final int EFFECT_STEP = 20;

    enum Element {
        WATER, LAVA;

        /**
         * Maps a Wellspring mode string to an element, ignoring case, so "lava" gives LAVA; null
         * or any unknown string falls back to WATER instead of throwing.
         */
        static Element of(@Nullable String id) {
            if (id == null) return WATER;
            try {
                // Locale.ROOT keeps upper-casing independent of the server's default locale.
                return valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return WATER;
            }
        }

        BlockState source() {
            return this == WATER
                ? Blocks.WATER.defaultBlockState()
                : Blocks.LAVA.defaultBlockState();
        }

        /**
         * Only source blocks of this element's fluid tag match; flowing liquid is rejected, so
         * reclaim() never picks up flowing water or lava.
         */
        boolean matches(FluidState fluid) {
            return fluid.isSource() && fluid.is(this == WATER ? FluidTags.WATER : FluidTags.LAVA);
        }
    }

    public TideEmberAmuletItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    @Override
    protected RelicSpec buildSpec() {
        // The mode names "water" and "lava" here are what Element.of parses. The rank names
        // reclaim, vessel and tempering, the stats reach, cooldown and lingering, the experience
        // sources and the metric names are the same strings that use() and attune() look up, so
        // renaming one here means renaming it there too.
        return RelicSpec.builder()
            .abilities(RelicSpec.AbilitiesSpec.builder()
                .ability(RelicSpec.AbilitySpec.builder(WELLSPRING)
                    .modes("water", "lava")
                    .rankModifier(1, "reclaim")
                    .rankModifier(3, "vessel")
                    .rankModifier(5, "tempering")
                    .stat(RelicSpec.StatSpec.builder("reach")
                        .initialValue(4.5, 6.0)
                        // whole blocks ("16", not "16.0")
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 16.0)
                        .formatValue(v -> (int) Math.round(v))
                        .build())
                    // seconds, shown with one decimal
                    .stat(RelicSpec.StatSpec.builder("cooldown")
                        .initialValue(2.0, 3.0)
                        .thresholdValue(0.25, Double.MAX_VALUE)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 0.25)
                        .formatValue(v -> Math.round(v * 10) / 10.0)
                        .build())
                    .experienceSources(RelicSpec.ExperienceSpec.builder()
                        .source("conjure")
                        .build())
                    .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("water_placed")
                            .formatValue(v -> Long.toString(Math.round(v)))
                            .build())
                        .metric(RelicSpec.MetricSpec.builder("lava_placed")
                            .formatValue(v -> Long.toString(Math.round(v)))
                            .build())
                        .build())
                    .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 3).star(1, 19, 10).star(2, 19, 22)
                        .star(3, 11, 28).star(4, 3, 22).star(5, 3, 10)
                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4).link(4, 5).link(5, 0)
                        .link(0, 3)
                        .build())
                    .build())
                .ability(RelicSpec.AbilitySpec.builder(ATTUNEMENT)
                    .requiredLevel(5)
                    .stat(RelicSpec.StatSpec.builder("lingering")
                        .initialValue(3.0, 6.0)
                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 20.0)
                        .formatValue(v -> (int) Math.round(v))
                        .build())
                    .experienceSources(RelicSpec.ExperienceSpec.builder()
                        .source("shielded")
                        .build())
                    .statistic(RelicSpec.StatisticSpec.builder()
                        .metric(RelicSpec.MetricSpec.builder("seconds_shielded")
                            .formatValue(v -> Long.toString(Math.round(v)))
                            .build())
                        .build())
                    .research(RelicSpec.ResearchSpec.builder()
                        .star(0, 11, 4).star(1, 19, 16).star(2, 3, 16).star(3, 11, 26)
                        .link(0, 1).link(1, 3).link(3, 2).link(2, 0)
                        .build())
                    .build())
                .build())
            .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
            .loot(RelicSpec.LootSpec.builder()
                .entry(LootPlace.AQUATIC, LootPlace.THE_NETHER, LootPlace.NETHER_LIKE)
                .build())
            .build();
    }

    /** Wellspring's mode, which also decides Attunement's element. */
    public Element element(Player player, ItemStack stack) {
        // Attunement has no mode of its own, so attune() reads Wellspring's mode through this
        // method.
        return Element.of(ability(player, stack, WELLSPRING).mode());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client nothing is done and SUCCESS is returned; all world changes, cooldowns and
        // experience happen only on the server.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        Ability wellspring = ability(player, stack, WELLSPRING);
        if (!wellspring.usable()) {
            return InteractionResult.PASS;
        }
        // The cooldown is checked and later set on this item's default instance rather than on the
        // held stack.
        if (player.getCooldowns().isOnCooldown(getDefaultInstance())) {
            return InteractionResult.FAIL;
        }

        Element element = Element.of(wellspring.mode());
        // Sneaking only reclaims once the reclaim rank is unlocked; without it a sneaking player
        // conjures as usual.
        boolean reclaim = player.isShiftKeyDown() && wellspring.rank("reclaim");
        double reach = wellspring.stat("reach");
        Vec3 eye = player.getEyePosition();
        // The ray runs from the eye along the look vector scaled by reach, e.g. 4.5 blocks. When
        // reclaiming it stops at fluid source blocks so one can be targeted; otherwise fluids are
        // passed through and only block outlines count.
        BlockHitResult hit = serverLevel.clip(new ClipContext(
            eye, eye.add(player.getLookAngle().scale(reach)),
            ClipContext.Block.OUTLINE,
            reclaim ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE,
            player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResult.PASS;
        }

        // Vessel (rank 3): a cauldron is filled or emptied directly, before any bucket-emptying
        // (which would fail on a cauldron).
        boolean vessel = wellspring.rank("vessel");
        // Short-circuit order matters: if cauldron() returns false, for example lava aimed at a
        // water cauldron, control falls through to conjure(), which places lava against the
        // clicked face.
        boolean done = (vessel && cauldron(serverLevel, serverPlayer, hit.getBlockPos(), element, reclaim))
            || (reclaim
                ? reclaim(serverLevel, serverPlayer, stack, hit, element)
                : conjure(serverLevel, serverPlayer, stack, hit, element));
        // A failed attempt gives no experience and starts no cooldown, so the player can retry at
        // once.
        if (!done) {
            return InteractionResult.FAIL;
        }
        // Tempering (rank 5): every conjure also tames the elements.
        if (!reclaim && wellspring.rank("tempering")) {
            temper(serverLevel, serverPlayer, element);
        }
        // Every successful use earns experience, including reclaims and cauldron changes. The
        // placed metric below counts only non-reclaim uses, cauldron fills among them.
        ability(player, stack, WELLSPRING).experience("conjure", 0.5);
        if (!reclaim) {
            ability(player, stack, WELLSPRING).metric(
                element == Element.WATER ? "water_placed" : "lava_placed", 1);
        }
        // The cooldown stat is in seconds and is turned into ticks, e.g. 2.0 s × 20 = 40 ticks.
        player.getCooldowns().addCooldown(getDefaultInstance(),
            (int) Math.round(wellspring.stat("cooldown") * 20));
        return InteractionResult.CONSUME;
    }

    /**
     * Bucket-item behaviour through the vanilla buckets (so placement/source rules stay vanilla's):
     * conjure places/waterlogs the element, reclaim takes the source back out.
     */
    private static boolean conjure(ServerLevel level, ServerPlayer player, ItemStack stack,
                                    BlockHitResult hit, Element element) {
        BlockPos clicked = hit.getBlockPos();
        Direction face = hit.getDirection();
        BlockPos against = clicked.relative(face);
        // Permission is checked on the clicked block, and item use is checked on the neighbouring
        // block where the liquid would normally land.
        if (!level.mayInteract(player, clicked) || !player.mayUseItemAt(against, face, stack)) {
            return false;
        }
        // The vanilla bucket items are used only as logic; emptyContents is called directly, so no
        // bucket is consumed or handed out.
        BucketItem bucket =
            (BucketItem) (element == Element.WATER ? Items.WATER_BUCKET : Items.LAVA_BUCKET);
        // the clicked block itself holds the liquid (slab/stairs/any LiquidBlockContainer) →
        // waterlog it in place. Otherwise the bucket places next to it, like its own use().
        var state = level.getBlockState(clicked);
        boolean holdsFluid = state.getBlock() instanceof LiquidBlockContainer container
            && container.canPlaceLiquid(player, level, clicked, state, bucket.content);
        // The result is emptyContents' own success flag, so a refused placement makes use() return
        // FAIL.
        return bucket.emptyContents(player, level, holdsFluid ? clicked : against, hit, stack);
    }

    private static boolean reclaim(ServerLevel level, ServerPlayer player, ItemStack stack,
                                    BlockHitResult hit, Element element) {
        BlockPos pos = hit.getBlockPos();
        Direction face = hit.getDirection();
        if (!level.mayInteract(player, pos) || !player.mayUseItemAt(pos.relative(face), face, stack)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        // Two conditions must both hold: the targeted fluid is a source of the current element,
        // and the block supports bucket pickup.
        if (!element.matches(level.getFluidState(pos))
            || !(state.getBlock() instanceof BucketPickup pickup)) {
            return false;
        }
        // pickupBlock removes the source and returns the filled bucket, or an empty stack if
        // nothing was taken. That returned stack is not given to the player.
        ItemStack picked = pickup.pickupBlock(player, level, pos, state);
        if (picked.isEmpty()) {
            return false;
        }
        // The pickup sound plays from the block's own optional sound, so blocks without one stay
        // silent.
        pickup.getPickupSound(state).ifPresent(s ->
            level.playSound(null, pos, s, SoundSource.PLAYERS, 1.0F, 1.0F));
        level.gameEvent(player, GameEvent.FLUID_PICKUP, pos);
        return true;
    }

    /**
     * Vessel: fill/empty right ON a cauldron (no face targeting). Water fills an empty or partly
     * filled cauldron to full; lava replaces an empty cauldron. Reclaim empties a full water
     * cauldron or a lava cauldron. True if handled.
     */
    private static boolean cauldron(ServerLevel level, ServerPlayer player, BlockPos pos, Element element, boolean reclaim) {
        BlockState state = level.getBlockState(pos);
        // A failed permission check returns false, and use() then tries reclaim() or conjure() at
        // the same position.
        if (!level.mayInteract(player, pos)) return false;
        BlockState result = null;
        SoundEvent sound;
        if (reclaim) {
            // Reclaiming water needs a full cauldron at level 3, while any lava cauldron counts. A
            // partly filled water cauldron leaves result null and the cauldron unchanged.
            boolean full = element == Element.WATER
                ? state.is(Blocks.WATER_CAULDRON) && state.getValue(LayeredCauldronBlock.LEVEL) == 3
                : state.is(Blocks.LAVA_CAULDRON);
            if (full) {
                result = Blocks.CAULDRON.defaultBlockState();
            }
            // The sound is chosen even when nothing changes; it plays only if result is set.
            sound = element == Element.WATER ? SoundEvents.BUCKET_FILL : SoundEvents.BUCKET_FILL_LAVA;
        } else {
            if (element == Element.WATER
                && (state.is(Blocks.CAULDRON)
                    || (state.is(Blocks.WATER_CAULDRON) && state.getValue(LayeredCauldronBlock.LEVEL) < 3))) {
                // Water always tops up to level 3, so a level-1 cauldron becomes full in one use.
                // A full water cauldron matches neither branch and falls through.
                result = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3);
            } else if (element == Element.LAVA && state.is(Blocks.CAULDRON)) {
                result = Blocks.LAVA_CAULDRON.defaultBlockState();
            }
            sound = element == Element.WATER ? SoundEvents.BUCKET_EMPTY : SoundEvents.BUCKET_EMPTY_LAVA;
        }
        // A null result means this was not a cauldron case, which lets use() fall back to normal
        // placement or pickup.
        if (result == null) return false;
        level.setBlockAndUpdate(pos, result);
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.gameEvent(player, reclaim ? GameEvent.FLUID_PICKUP : GameEvent.FLUID_PLACE, pos);
        return true;
    }

    /**
     * Tempering: WATER douses fire blocks in a small radius (and the player); LAVA grants a
     * timed Fire Resistance instead.
     */
    private static void temper(ServerLevel level, ServerPlayer player, Element element) {
        if (element == Element.LAVA) {
            // 160 ticks gives 8 seconds of Fire Resistance. The flags hide particles but keep the
            // effect icon.
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 160, 0, false, false, true));
            return;
        }
        int doused = 0;
        // The closed box spans ±4 horizontally and ±2 vertically around the player, 9 × 5 × 9 =
        // 405 positions checked each time.
        for (BlockPos pos : BlockPos.betweenClosed(
                player.blockPosition().offset(-4, -2, -4), player.blockPosition().offset(4, 2, 4))) {
            if (level.getBlockState(pos).getBlock() instanceof BaseFireBlock) {
                level.removeBlock(pos, false);
                doused++;
            }
        }
        // A burning player counts toward doused, so the extinguish sound also plays when only the
        // player was on fire.
        if (player.isOnFire()) {
            player.clearFire();
            doused++;
        }
        if (doused > 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.7F, 1.2F);
        }
    }

    /**
     * Last tickCount that attune() ran for each player UUID, shared by every amulet stack.
     */
    private static final Map<UUID, Integer> LAST_TICK = new HashMap<>();

    static {
        // The map's remove and clear are handed to Forget, so entries can be dropped from outside
        // this class and do not pile up.
        Forget.onLeave(LAST_TICK::remove);
        Forget.onStop(LAST_TICK::clear);
    }

    /**
     * Attunement: once a second, keep the player safe in the mode's element. Each grant lasts
     * one step longer than the refresh interval. Worn and carried amulets both attune.
     */
    @Override
    public void wornTick(LivingEntity wearer, ItemStack stack) {
        // Worn and inventory ticks both feed attune(), which drops repeat calls within the same
        // tick.
        if (wearer instanceof ServerPlayer player) {
            attune(player, stack);
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity,
                              @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        if (entity instanceof ServerPlayer player) {
            attune(player, stack);
        }
    }

    private void attune(ServerPlayer player, ItemStack stack) {
        // Runs only on ticks divisible by 20, about once a second per player, and never for
        // spectators.
        if (player.tickCount % 20 != 0 || player.isSpectator()) {
            return;
        }
        // The amulet can tick more than once for the same player in one tick (worn and carried);
        // only the first call per tick counts.
        Integer last = LAST_TICK.put(player.getUUID(), player.tickCount);
        if (last != null && last == player.tickCount) return;
        Ability attunement = ability(player, stack, ATTUNEMENT);
        if (!attunement.usable()) {
            return;
        }
        // The lingering stat is in seconds; e.g. 3.0 gives 60 + 20 = 80 ticks. Refreshing every 20
        // ticks keeps the effect from running out while the amulet keeps ticking.
        int duration = (int) Math.round(attunement.stat("lingering") * 20) + EFFECT_STEP;
        Element element = element(player, stack);
        boolean threatened;
        if (element == Element.WATER) {
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, duration, 0, false, false, true));
            // Dolphin's Grace is capped at 60 ticks, so it stops about three seconds after
            // attune() stops refreshing it.
            player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, Math.min(duration, 60), 0, false, false, true));
            threatened = player.isUnderWater();
        } else {
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, duration, 0, false, false, true));
            // The LAVA shield counts as needed in lava or while burning, and the WATER shield only
            // while the player is under water.
            threatened = player.isInLava() || player.isOnFire();
        }
        // Experience only while the shield is actually needed.
        if (!threatened) {
            return;
        }
        // Each threatened once-a-second run adds 0.2 experience and one to seconds_shielded, so
        // the metric counts roughly seconds spent under threat.
        ability(player, stack, ATTUNEMENT).experience("shielded", 0.2);
        ability(player, stack, ATTUNEMENT).metric("seconds_shielded", 1);
    }
}
