/*
 * Runs a wearable relic that harvests ripe plants in a box around a server-side player, optionally
 * replants them, pulls nearby dropped items to the player and then advances the growth of nearby
 * plants. The worn tick, the inventory tick and `useOn` all funnel into `tick`. `tick` lets each
 * player run only once per game tick, using a static map keyed by UUID that every band shares. It
 * then harvests, gathers, awards experience and metrics, and finally calls `growth` with the same
 * radius. The static classifiers decide which blocks to break and what state to put back, and
 * `takeSeed` removes one replant item from the rolled drops before the rest are spawned.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.CommonHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Harvest band relic with two abilities.
 *
 * Harvest: on a timer, reaps ripe plants around the wearer by mode
 * ({@code CROPS}, {@code EVERYTHING}), optionally replanting a seedling,
 * and pulls in nearby dropped items ({@code GATHER} mode or the magnet rank).
 *
 * Verdant Growth (Lv.5): advances a limited number of nearby plants
 * inside the same radius.
 */
public class HarvestBandItem extends ForsakenRelicItem implements Wearable {

    /**
     * Ability id used both when building the spec and when looking up the harvest ability through
     * `ability(player, stack, HARVEST)`.
     */
    public static final String HARVEST = "harvest";

    /**
     * Ability id for the growth ability; `growth` looks it up and returns early unless it is
     * usable.
     */
    public static final String GROWTH = "verdant_growth";

    /** Minimum period, in ticks, between harvest passes. */
    private static final int CHECK_STEP = 20;

    public HarvestBandItem() {
        // The band never stacks, so each stack is one relic with its own ability data.
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    /* ------------------------------------------------------------------ */
    /* Spec                                                               */
    /* ------------------------------------------------------------------ */

    @Override
    protected RelicSpec buildSpec() {
        // Declares the stats that `tick` and `growth` read by name: radius, interval in seconds
        // (converted to ticks with a factor of 20), bounty, chance and plants. It also declares
        // the rank modifiers `replant`, `magnet` and `bounty`, which are tested with `rank(...)`.
        // The lowercase mode ids match the `Mode` constants through `Mode.of`.
        return RelicSpec.builder()

                .abilities(RelicSpec.AbilitiesSpec.builder()

                        .ability(RelicSpec.AbilitySpec.builder(HARVEST)
                                .modes("crops", "everything", "gather")
                                .rankModifier(1, "replant")
                                .rankModifier(3, "magnet")
                                .rankModifier(5, "bounty")
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(3.0, 5.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 9.0)
                                        .formatValue(HarvestBandItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("interval")
                                        .initialValue(5.0, 6.0)
                                        .thresholdValue(0.5, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.0)
                                        .formatValue(HarvestBandItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("bounty")
                                        .initialValue(0.1, 0.15)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 0.5)
                                        .formatValue(HarvestBandItem::percent)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("reap")
                                        .source(RelicSpec.ExperienceSourceSpec.builder("bounty")
                                                // shown obfuscated tied to the bounty rank modifier.
                                                .rankModifierVisibilityState("bounty", RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("reaped")
                                                .formatValue(HarvestBandItem::metric)
                                                .build())
                                        .metric(RelicSpec.MetricSpec.builder("replanted")
                                                .formatValue(HarvestBandItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 4)
                                        .star(1, 20, 12)
                                        .star(2, 16, 25)
                                        .star(3, 6, 25)
                                        .star(4, 3, 12)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4)
                                        .link(4, 0)
                                        .build())
                                .build())

                        .ability(RelicSpec.AbilitySpec.builder(GROWTH)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("chance")
                                        .initialValue(0.1, 0.16)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 0.45)
                                        .formatValue(HarvestBandItem::percent)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("plants")
                                        .initialValue(2.0, 5.0)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 8.0)
                                        .formatValue(HarvestBandItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("grow")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("grown")
                                                .formatValue(HarvestBandItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 12, 5)
                                        .star(1, 19, 15)
                                        .star(2, 11, 25)
                                        .star(3, 4, 13)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0)
                                        .build())
                                .build())
                        .build())

                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100.0).step(150.0).build())
                .loot(RelicSpec.LootSpec.builder().entry(LootPlace.VILLAGE, LootPlace.PLAINS).build())
                .build();
    }

    /* Formatters                                                          */

    private static Double oneDecimal(Double value) {
        // Rounds to one decimal place, for example 5.46 becomes 54.6, which rounds to 55, giving
        // 5.5.
        return Math.round(value * 10d) / 10d;
    }

    private static Integer whole(Double value) {
        // Rounds half up to a whole number, so a radius of 4.5 is shown as 5.
        return (int) Math.round(value);
    }

    private static Long percent(Double value) {
        // Turns a fraction into a whole percent, for example 0.125 becomes 12.5, which rounds to
        // 13.
        return Math.round(value * 100d);
    }

    private static String metric(Double value) {
        // Metrics are shown as rounded whole numbers in text form.
        return Long.toString(Math.round(value));
    }

    /* ------------------------------------------------------------------ */
    /* Block classification                                                */
    /* ------------------------------------------------------------------ */

    /** A block that an attached stem next to it is facing, i.e. a grown gourd. */
    private static boolean isGrownGourd(Level level, BlockPos pos) {
        // Checks the four horizontal neighbours. For example, an attached stem one block east of
        // `pos` counts only if it faces west, toward `pos`.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockState stem = level.getBlockState(pos.relative(side));
            if (stem.getBlock() instanceof AttachedStemBlock
                    && stem.getValue(AttachedStemBlock.FACING) == side.getOpposite()) {
                return true;
            }
        }
        return false;
    }

    /** Sugar cane, cactus or bamboo standing on a block of its own kind. */
    private static boolean isTallPlantTop(Level level, BlockPos pos, BlockState state) {
        // Only segments standing on the same block count, so the bottom segment is never picked
        // and the plant can regrow from it.
        boolean tall = state.is(Blocks.SUGAR_CANE) || state.is(Blocks.CACTUS)
                || state.is(Blocks.BAMBOO);
        return tall && level.getBlockState(pos.below()).is(state.getBlock());
    }

    /** True when the whole block is what should be picked. */
    private static boolean isWholeHarvest(Level level, BlockPos pos, BlockState state, Mode mode) {
        // Gather mode never breaks a block.
        if (mode == Mode.GATHER) return false;
        // Crop blocks are excluded so that a crop planted beside an attached stem is not mistaken
        // for its fruit. Gourds are picked in both breaking modes, while tall plant tops are
        // picked only in `EVERYTHING`.
        if (!(state.getBlock() instanceof CropBlock) && isGrownGourd(level, pos)) return true;
        return mode == Mode.EVERYTHING && isTallPlantTop(level, pos, state);
    }

    /** True when the block is at its harvestable stage by the mode's rules. */
    private static boolean isRipe(BlockState state, Mode mode) {
        // A `CropBlock` is judged by its own maximum age in every mode; `CROPS` mode accepts
        // nothing else.
        Block block = state.getBlock();
        if (block instanceof CropBlock crop) return crop.isMaxAge(state);
        if (mode == Mode.CROPS) return false;
        // Stems never count as ripe; their fruit is handled by `isGrownGourd`.
        if (block instanceof StemBlock) return false;
        if (block instanceof SweetBerryBushBlock) {
            // A berry bush counts from age 3 upward.
            return state.getValue(SweetBerryBushBlock.AGE) >= 3;
        }
        // Beyond the cases above, only nether wart, cocoa and blocks tagged as crops are
        // candidates.
        if (!(block instanceof NetherWartBlock) && !(block instanceof CocoaBlock)
                && !state.is(BlockTags.CROPS)) {
            return false;
        }
        IntegerProperty age = ageOf(state);
        // A candidate without a recognised age property is never ripe. For example, nether wart is
        // ripe at age 3, the top value of `AGE_3`.
        return age != null && state.getValue(age) >= maxOf(age);
    }

    /** The same plant, reset to seedling stage with its placement kept. */
    private static BlockState seedling(BlockState ripe) {
        if (ripe.getBlock() instanceof CropBlock crop) {
            // Starts from the crop's own age-0 state and copies every other shared property except
            // `age` from the ripe state. This keeps placement details, such as facing, that
            // `getStateForAge` would reset.
            BlockState young = crop.getStateForAge(0);
            for (Property<?> property : ripe.getProperties()) {
                if (young.hasProperty(property) && !property.getName().equals("age")) {
                    young = copy(young, ripe, property);
                }
            }
            return young;
        }
        IntegerProperty age = ageOf(ripe);
        // Other plants keep their state with only the age reset to 0. If no age property is found,
        // the block falls back to its default state, and any placement properties are lost.
        return age != null ? ripe.setValue(age, 0) : ripe.getBlock().defaultBlockState();
    }

    /**
     * Typed helper so that a wildcard `Property<?>` from the loop can be passed to `setValue` with
     * a matching value type.
     */
    private static <T extends Comparable<T>> BlockState copy(
            BlockState to, BlockState from, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }

    private static IntegerProperty ageOf(BlockState state) {
        // Returns the first listed age property the state has, in the order shown, or null when it
        // has none.
        for (IntegerProperty candidate : new IntegerProperty[]{
                BlockStateProperties.AGE_1, BlockStateProperties.AGE_2,
                BlockStateProperties.AGE_3, BlockStateProperties.AGE_5,
                BlockStateProperties.AGE_7, BlockStateProperties.AGE_15,
                BlockStateProperties.AGE_25}) {
            if (state.hasProperty(candidate)) return candidate;
        }
        return null;
    }

    private static int maxOf(IntegerProperty age) {
        // Highest allowed value, for example 7 for `AGE_7`. It falls back to 0 for an empty value
        // set.
        return age.getPossibleValues().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    /* ------------------------------------------------------------------ */
    /* Entry points                                                        */
    /* ------------------------------------------------------------------ */

    @Override
    public void wornTick(LivingEntity wearer, ItemStack stack) {
        // Only server players are handled, and passing false keeps the interval gate in force.
        if (wearer instanceof ServerPlayer player) tick(player, stack, false);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        // Keeps the superclass inventory behaviour before running the same timed pass as the worn
        // tick.
        super.inventoryTick(stack, level, entity, slot);
        if (entity instanceof ServerPlayer player) tick(player, stack, false);
    }

    /**
     * Last game tick on which each player ran a pass. Because it is static, every band on that
     * player shares the one entry.
     */
    private static final Map<UUID, Integer> LAST_TICK =
            new HashMap<>();

    static {
        // Hands the map's remove and clear operations to `Forget` so that entries can be dropped
        // for one player or all at once.
        Forget.onLeave(LAST_TICK::remove);
        Forget.onStop(LAST_TICK::clear);
    }

    /**
     * When `now` is true the interval gate is skipped, but the once-per-tick check still applies.
     */
    private void tick(ServerPlayer player, ItemStack stack, boolean now) {
        if (player.isSpectator()) return;
        Ability harvest = ability(player, stack, HARVEST);
        if (!harvest.usable()) return;
        // The interval stat is in seconds and is turned into ticks with a floor of 10. For
        // example, 5.5 becomes 110 ticks, and 0.4 becomes 8, which is raised to 10.
        int interval = Math.max(10, (int) Math.round(harvest.stat("interval") * 20d));
        // The real period is at least `CHECK_STEP`. With a 110-tick interval, a pass runs when
        // `tickCount` is 220 but not when it is 221.
        if (!now && player.tickCount % Math.max(CHECK_STEP, interval) != 0) return;
        // Worn and inventory ticks can both fire in the same tick; run once.
        Integer last = LAST_TICK.put(player.getUUID(), player.tickCount);
        // `put` has already stored this tick, so a second call in the same tick, including one
        // from `useOn`, stops here.
        if (last != null && last == player.tickCount) return;

        Mode mode = Mode.of(harvest.mode());
        // The same rounded radius is used for reaping, for gathering and later for growth.
        int radius = (int) Math.round(harvest.stat("radius"));
        ServerLevel level = player.level();
        int reaped = 0;
        int replanted = 0;
        int bountiful = 0;
        // The block loop is skipped entirely in gather mode.
        if (mode != Mode.GATHER) {
        boolean replant = harvest.rank("replant");
        // The bounty chance is zero unless the bounty rank is active, and a zero chance never
        // triggers the duplication below.
        double bonus = harvest.rank("bounty") ? harvest.stat("bounty") : 0d;

        // The box reaches `radius` blocks horizontally and 3 blocks vertically, so a radius of 5
        // scans 11 × 7 × 11 = 847 positions.
        for (BlockPos pos : BlockPos.betweenClosed(
                player.blockPosition().offset(-radius, -3, -radius),
                player.blockPosition().offset(radius, 3, radius))) {
            BlockState state = level.getBlockState(pos);
            boolean whole = isWholeHarvest(level, pos, state, mode);
            if (!whole && !isRipe(state, mode)) continue;
            // `betweenClosed` reuses one mutable position, so a fixed copy is taken before it is
            // stored or passed on.
            BlockPos at = pos.immutable();
            if (!player.mayInteract(level, at)) continue;
            // A cancelled break event leaves the block untouched and uncounted.
            if (CommonHooks.fireBlockBreak(level, player.gameMode.getGameModeForPlayer(),
                    player, at, state).isCanceled()) continue;

            // Drops are rolled once here and copied into a mutable list, because the bounty step
            // and `takeSeed` both change the list.
            RelicDrops.Result rolled = RelicDrops.roll(
                    level, at, state, null, player, reapingTool(player));
            List<ItemStack> drops = new ArrayList<>(rolled.items());
            if (rolled.experience() > 0) {
                state.getBlock().popExperience(level, at, rolled.experience());
            }
            // On success, every drop stack is duplicated once. For example, [3 wheat, 1 seeds]
            // becomes [3 wheat, 1 seeds, 3 wheat, 1 seeds]. The loop runs over a snapshot so that
            // adding to `drops` is allowed.
            if (bonus > 0d && player.getRandom().nextDouble() < bonus) {
                for (ItemStack drop : new ArrayList<>(drops)) drops.add(drop.copy());
                bountiful++;
            }
            // A seed is taken only for non-whole harvests with the replant rank, and only from the
            // drops, so replanting costs one item.
            ItemStack seed = !whole && replant ? takeSeed(drops, level, at, state) : ItemStack.EMPTY;
            if (!seed.isEmpty()) {
                BlockState young = seedling(state);
                // The seedling state replaces the ripe block in place, with client and neighbour
                // updates, and `CropTraitsHook` is told which seed was used.
                level.setBlock(at, young, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                CropTraitsHook.planted(level, at, young, seed);
                replanted++;
            } else {
                // Without a seed the block is destroyed with its own drops off, because the rolled
                // drops are spawned next.
                level.destroyBlock(at, false);
            }
            for (ItemStack drop : drops) Block.popResource(level, at, drop);
            level.levelEvent(2001, at, Block.getId(state));
            // Replanted blocks and destroyed blocks both count toward `reaped`.
            reaped++;
        }
        }

        int gathered = 0;
        // Gathering runs in gather mode, and in the other modes once the magnet rank is reached.
        if (mode == Mode.GATHER || harvest.rank("magnet")) {
            for (ItemEntity item : level.getEntitiesOfClass(
                    ItemEntity.class, player.getBoundingBox().inflate(radius))) {
                // Items still under a pickup delay are skipped; the delay is cleared only on items
                // that already had none.
                if (!item.isAlive() || item.hasPickUpDelay()) continue;
                item.setNoPickUpDelay();
                int count = item.getItem().getCount();
                item.playerTouch(player);
                // An item counts as gathered if it was fully picked up or its stack shrank. An
                // unchanged count means nothing was taken.
                if (!item.isAlive() || item.getItem().getCount() < count) gathered++; // a full inventory takes nothing
            }
        }

        if (reaped > 0 || gathered > 0) {
            // Experience is one point per reaped block plus 0.1 per gathered item; for example, 4
            // reaped and 10 gathered give 5.0.
            ability(player, stack, HARVEST).experience("reap", reaped + gathered * 0.1d);
            if (bountiful > 0) ability(player, stack, HARVEST).experience("bounty", bountiful);
            Ability statistics = ability(player, stack, HARVEST);
            if (reaped > 0) statistics.metric("reaped", reaped);
            if (replanted > 0) statistics.metric("replanted", replanted);
            // The pitch varies between 1.1 and 1.3.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.CROP_BREAK, SoundSource.PLAYERS, 0.5f,
                    1.1f + player.getRandom().nextFloat() * 0.2f);
            // The particle count is 2 plus the reaped count, capped at 8, so a gather-only pass
            // shows 2.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(),
                    player.getY() + 1.0, player.getZ(),
                    Math.min(8, 2 + reaped), 0.6, 0.6, 0.6, 0.0);
        }
        // Growth runs after every pass that got this far, whether or not anything was reaped.
        growth(player, stack, radius);
    }

    /* ------------------------------------------------------------------ */
    /* Drop simulation                                                     */
    /* ------------------------------------------------------------------ */

    private static ItemStack reapingTool(Player player) {
        ItemStack hand = player.getMainHandItem();
        // The roll receives a copy of a held hoe, or else a fresh wooden hoe, so the held stack
        // itself is not handed on.
        return hand.getItem() instanceof HoeItem ? hand.copy() : new ItemStack(Items.WOODEN_HOE);
    }

    /** Pulls one replantable item out of the drops. */
    private static ItemStack takeSeed(List<ItemStack> drops, ServerLevel level, BlockPos pos, BlockState state) {
        // The replant item is the block's clone item. With no clone item, or no matching drop, the
        // result is empty and the caller destroys the block instead.
        ItemStack seed = state.getCloneItemStack(level, pos, false);
        if (seed.isEmpty()) return ItemStack.EMPTY;
        for (int i = 0; i < drops.size(); i++) {
            if (!drops.get(i).is(seed.getItem())) continue;
            // Takes a single item from the first matching stack and removes that stack if it is
            // now empty, so later loops never see a zero-count entry.
            ItemStack taken = drops.get(i).split(1);
            if (drops.get(i).isEmpty()) drops.remove(i);
            return taken;
        }
        return ItemStack.EMPTY;
    }

    /* ------------------------------------------------------------------ */
    /* Verdant Growth                                                      */
    /* ------------------------------------------------------------------ */

    private static boolean growsFood(BlockState state) {
        // Limits growth to crops, stems, berry bushes, cocoa, tagged crops and saplings, even
        // though other blocks may be bonemealable.
        Block block = state.getBlock();
        return block instanceof CropBlock || block instanceof StemBlock
                || block instanceof SweetBerryBushBlock || block instanceof CocoaBlock
                || state.is(BlockTags.CROPS) || state.is(BlockTags.SAPLINGS);
    }

    private void growth(ServerPlayer player, ItemStack stack, int radius) {
        Ability ability = ability(player, stack, GROWTH);
        if (!ability.usable()) return;
        double chance = ability.stat("chance");
        // A budget that rounds to 0 makes the loop stop at its first position.
        int budget = (int) Math.round(ability.stat("plants"));
        ServerLevel level = player.level();
        int grown = 0;

        for (BlockPos pos : BlockPos.betweenClosed(
                player.blockPosition().offset(-radius, -3, -radius),
                player.blockPosition().offset(radius, 3, radius))) {
            // The budget counts only successes; positions that fail a check do not use it up.
            if (grown >= budget) break;
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BonemealableBlock plant)) continue;
            if (!growsFood(state) || !player.mayInteract(level, pos)) continue;
            // Fully grown stems are random-ticked until they set fruit.
            if (state.getBlock() instanceof StemBlock
                    && !plant.isValidBonemealTarget(level, pos, state)) {
                if (player.getRandom().nextDouble() >= chance) continue;
                BlockPos at = pos.immutable();
                // Up to 40 random ticks are tried. Block states are shared instances, so `==`
                // detects any change, such as setting fruit.
                for (int tries = 0; tries < 40 && level.getBlockState(at) == state; tries++) {
                    state.randomTick(level, at, level.getRandom());
                }
                // If the stem is unchanged after 40 ticks, nothing is counted.
                if (level.getBlockState(at) == state) continue;
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        at.getX() + 0.5, at.getY() + 0.6, at.getZ() + 0.5, 3, 0.25, 0.25, 0.25, 0.0);
                grown++;
                continue;
            }
            if (!plant.isValidBonemealTarget(level, pos, state)) continue;
            if (player.getRandom().nextDouble() >= chance) continue;
            BlockPos at = pos.immutable();
            // Crops advance exactly one age step, capped at their maximum, and only if the grow
            // hook allows it. The post-grow event receives the previous state.
            if (state.getBlock() instanceof CropBlock crop) {
                if (!CommonHooks.canCropGrow(level, at, state, true)) continue;
                level.setBlock(at, crop.getStateForAge(Math.min(
                        crop.getMaxAge(), crop.getAge(state) + 1)), Block.UPDATE_CLIENTS);
                CommonHooks.fireCropGrowPost(level, at, state);
            } else {
                // Other plants need the bonemeal success roll first and then grow by their own
                // bonemeal rule.
                if (!plant.isBonemealSuccess(level, level.getRandom(), at, state)) continue;
                plant.performBonemeal(level, level.getRandom(), at, state);
            }
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    at.getX() + 0.5, at.getY() + 0.6, at.getZ() + 0.5, 3, 0.25, 0.25, 0.25, 0.0);
            grown++;
        }
        if (grown == 0) return;
        // Each grown plant gives 0.5 experience, so 3 plants give 1.5.
        ability(player, stack, GROWTH).experience("grow", grown * 0.5d);
        ability(player, stack, GROWTH).metric("grown", grown);
    }

    /* ------------------------------------------------------------------ */
    /* On use                                                              */
    /* ------------------------------------------------------------------ */

    public InteractionResult useOn(UseOnContext context) {
        // On the server, using the band on a block runs a pass at once with the interval gate
        // bypassed. A second pass in the same tick is still blocked.
        if (context.getPlayer() instanceof ServerPlayer player) {
            tick(player, context.getItemInHand(), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Harvest modes selected through the ability's mode string.
     */
    private enum Mode {
        /** Harvests ripe crops and grown gourds. */
        CROPS,
        /** Also other ripe plants and grown tall plants. */
        EVERYTHING,
        /** Passive vacuum only; never breaks a block. */
        GATHER;

        static Mode of(String id) {
            // A null or unrecognised mode id falls back to `CROPS`. Ids are matched in any letter
            // case, so "gather" becomes `GATHER`.
            if (id == null) return CROPS;
            try {
                return Mode.valueOf(id.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return CROPS;
            }
        }
    }
}
