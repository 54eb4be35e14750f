/*
 * The trowel relic lays blocks taken from the player's hotbar. useOn asks construction for a
 * shape, falls back to the clicked block when that shape is empty, and places a block chosen by
 * pick at each position through the block item's own placement. sneakUse casts a ray to a wall and
 * swaps the blocks of plane around the hit for picked ones, returning the removed blocks only
 * after the loop. Both paths add to masonry's blocks_laid metric, and cycle mode reads that same
 * count as its index, so every block laid moves the cycle on. plane is also used by
 * PickarangEntity for the square a whirl bores.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * Trowel: lays the blocks of the hotbar.
 *
 * Masonry: a use on a block face lays one of the hotbar's blocks there, a random one or each in
 * turn ({@code cycle}), spent in survival; with patina a laid block now and then comes out aged.
 * Retexture (Lv.5): a sneak-use swaps the blocks of the aimed wall within its radius for hotbar
 * blocks and gives the removed ones back.
 * Construction (Lv.10): a use fills the layer in front of the clicked face, in its mode's shape:
 * the whole {@code surface}, a {@code row} or a {@code column} of it.
 */
public class TrowelItem extends ForsakenRelicItem implements SneakUseItem {
    /**
     * Ability ids. The same strings declare the abilities in buildSpec and look them up through
     * ability(player, stack, id).
     */
    public static final String MASONRY = "masonry";

    public static final String RETEXTURE = "retexture";

    public static final String CONSTRUCTION = "construction";

    /**
     * Length in blocks of the ray sneakUse casts to find the wall to retexture.
     */
    private static final double REACH = 5.0;

    /** What patina turns a freshly laid block into. */
    private static final Map<Block, Block> AGED = Map.of(Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE,
            Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS);

    public TrowelItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        // Defines the three abilities. Retexture unlocks at level 5 and construction at 10. patina
        // is the chance useOn tests, radius is passed to plane, and blocks caps the size of
        // construction's shape.
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(MASONRY)
                                .modes("random", "cycle")
                                .stat(RelicSpec.StatSpec.builder("patina")
                                        .initialValue(0.05, 0.1)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 0.5)
                                        .formatValue(TrowelItem::percent)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("lay")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("blocks_laid")
                                                .formatValue(TrowelItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 6, 6)
                                        .star(1, 16, 6)
                                        .star(2, 16, 16)
                                        .star(3, 6, 16)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(RETEXTURE)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(1.0, 1.0)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 3.0)
                                        .formatValue(TrowelItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("retexture")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("blocks_retextured")
                                                .formatValue(TrowelItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 4)
                                        .star(1, 18, 15)
                                        .star(2, 4, 15)
                                        .link(0, 1).link(1, 2).link(2, 0)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(CONSTRUCTION)
                                .requiredLevel(10)
                                .modes("surface", "row", "column")
                                .stat(RelicSpec.StatSpec.builder("blocks")
                                        .initialValue(8.0, 12.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 64.0)
                                        .formatValue(TrowelItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("build")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("blocks_built")
                                                .formatValue(TrowelItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 4, 4)
                                        .star(1, 18, 4)
                                        .star(2, 18, 24)
                                        .star(3, 4, 24)
                                        .star(4, 11, 14)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0).link(4, 0).link(4, 2)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder().entry(LootPlace.VILLAGE, LootPlace.PLAINS).build())
                .build();
    }

    /**
     * Rounds a stat for display, so a radius of 2.6 shows as 3.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Shows a fraction as a percentage, so a patina of 0.05 shows as 5.
     */
    private static Long percent(Double value) {
        return Math.round(value * 100);
    }

    /**
     * Shows a statistic as a whole number, rounded.
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /** A block of the hotbar by masonry's mode, a random one or each in turn; empty if there is none. */
    private static ItemStack pick(Player player, Ability masonry) {
        // Rebuilt on every call, so it reflects what earlier placements in the same use have
        // already spent.
        List<ItemStack> blocks = new ArrayList<>();
        // Only the hotbar slots are read, not the rest of the inventory.
        for (int i = 0; i < Inventory.SELECTION_SIZE; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // named stacks and blocks with contents are kept back
            if (stack.getItem() instanceof BlockItem item && !stack.has(DataComponents.CUSTOM_NAME)
                    && !item.getBlock().defaultBlockState().hasBlockEntity()) {
                blocks.add(stack);
            }
        }
        if (blocks.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // In cycle mode the index is the number of blocks laid so far, taken modulo the list size:
        // with 7 laid and 3 eligible stacks it picks index 1. The random index is already in
        // range, so the modulo leaves it unchanged.
        int index = "cycle".equals(masonry.mode()) ? (int) masonry.metricValue("blocks_laid")
                : player.getRandom().nextInt(blocks.size());
        return blocks.get(index % blocks.size());
    }

    /** The positions in the plane of {@code face} through {@code centre} within {@code radius} of it. */
    static List<BlockPos> plane(BlockPos centre, Direction face, int radius) {
        // Walks the cube of side 2r+1 around centre and keeps the layer whose coordinate on the
        // face's axis equals centre's. With radius 1 on an UP face that gives the 9 positions at
        // centre's height; radius 0 gives centre alone.
        List<BlockPos> square = new ArrayList<>();
        for (BlockPos at : BlockPos.betweenClosed(centre.offset(-radius, -radius, -radius),
                centre.offset(radius, radius, radius))) {
            if (at.get(face.getAxis()) == centre.get(face.getAxis())) {
                // betweenClosed yields a reused mutable position, so each kept one must be copied
                // before it is stored.
                square.add(at.immutable());
            }
        }
        return square;
    }

    /**
     * Where construction builds for a click on {@code face} of {@code clicked}: the blocks of the
     * clicked plane, grown from it in the mode's shape, whose front is free (the new blocks go in
     * front of them). Empty when construction isn't usable.
     */
    public List<BlockPos> construction(Player player, ItemStack trowel, BlockPos clicked, Direction face) {
        Ability construction = ability(player, trowel, CONSTRUCTION);
        if (!construction.usable()) {
            return List.of();
        }
        Level level = player.level();
        String mode = construction.mode();
        int limit = (int) Math.round(construction.stat("blocks"));
        // on a wall a column runs up; on a floor or ceiling it runs the way the player faces
        Direction.Axis column = face.getAxis().isVertical() ? player.getDirection().getAxis() : Direction.Axis.Y;
        // Breadth-first growth that uses the list itself as the queue, since the loop bound reads
        // the growing size. Growth stays within the clicked plane and stops at limit entries. Row
        // mode refuses steps along the column axis, and column mode allows only those. A neighbour
        // joins only if it is solid and the cell in front of it is free. The clicked block is
        // always the first entry, even if its own front is blocked.
        List<BlockPos> shape = new ArrayList<>(List.of(clicked));
        for (int i = 0; i < shape.size(); i++) {
            for (Direction side : Direction.values()) {
                BlockPos next = shape.get(i).relative(side);
                boolean along = side.getAxis() == column;
                if (side.getAxis() != face.getAxis() && shape.size() < limit && !shape.contains(next)
                        && !("row".equals(mode) && along) && !("column".equals(mode) && !along)
                        && !level.getBlockState(next).canBeReplaced()
                        && level.getBlockState(next.relative(face)).canBeReplaced()) {
                    shape.add(next);
                }
            }
        }
        return shape;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player there is no hotbar to draw from, so the use is passed on.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // The client only reports success; all placing and crediting happens on the server.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack trowel = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        List<BlockPos> shape = construction(player, trowel, clicked, face);
        Ability masonry = ability(player, trowel, MASONRY);
        int laid = 0;
        // An empty shape means construction is unusable, so masonry lays a single block on the
        // clicked face.
        for (BlockPos at : shape.isEmpty() ? List.of(clicked) : shape) {
            // A block is picked for each position, so random mode can vary block by block. When
            // the hotbar has no eligible blocks left, the whole use stops.
            ItemStack block = pick(player, masonry);
            if (block.isEmpty()) {
                break;
            }
            // The permission check looks at the cell in front of the face, because that is where
            // the new block goes.
            if (!level.mayInteract(player, at) || !player.mayUseItemAt(at.relative(face), face, block)) {
                continue;
            }
            // each block is placed as if its own face were clicked at the same spot
            BlockPlaceContext place = new BlockPlaceContext(level, player, context.getHand(), block,
                    new BlockHitResult(context.getClickLocation().add(Vec3.atLowerCornerOf(at.subtract(clicked))),
                            face, at, false));
            // The stack's own placement applies the usual placement rules and spends the item.
            // When it reports no action, nothing was placed, so the position is skipped and not
            // counted.
            if (!block.useOn(place).consumesAction()) {
                continue;
            }
            // This is where the block actually went: the target itself if that block could be
            // replaced, otherwise the cell in front of it.
            BlockPos spot = place.getClickedPos();
            Block aged = AGED.get(level.getBlockState(spot).getBlock());
            // Only the blocks listed in AGED can age. A patina of 0.1 turns roughly one laid block
            // in ten.
            if (aged != null && player.getRandom().nextDouble() < masonry.stat("patina")) {
                level.setBlockAndUpdate(spot, aged.defaultBlockState());
            }
            // Counted per block, even during construction, which also advances cycle mode for the
            // next pick.
            masonry.metric("blocks_laid", 1);
            laid++;
        }
        if (laid == 0) {
            // Nothing was laid, for example because the hotbar holds no eligible blocks or every
            // spot was refused.
            return InteractionResult.FAIL;
        }
        // A single masonry use earns a flat 0.5. Construction earns 0.1 per block, so 20 blocks
        // give 2.0.
        if (shape.isEmpty()) {
            masonry.experience("lay", 0.5);
        } else {
            Ability construction = ability(player, trowel, CONSTRUCTION);
            construction.experience("build", laid * 0.1);
            construction.metric("blocks_built", laid);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        // Sneak-use is claimed only once retexture is usable, so before level 5 sneaking leaves
        // the use to other handling.
        return ability(player, stack, RETEXTURE).usable();
    }

    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability retexture = ability(player, stack, RETEXTURE);
        if (!retexture.usable()) {
            return;
        }
        ServerLevel level = player.level();
        Vec3 eye = player.getEyePosition();
        // The ray uses outline shapes, so it stops on what the player sees targeted rather than on
        // collision boxes.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        Ability masonry = ability(player, stack, MASONRY);
        List<ItemStack> removed = new ArrayList<>();
        int swapped = 0;
        // The hit face sets the plane, so a radius of 1 swaps up to 9 blocks of that wall.
        for (BlockPos at : plane(hit.getBlockPos(), hit.getDirection(), (int) Math.round(retexture.stat("radius")))) {
            ItemStack block = pick(player, masonry);
            if (block.isEmpty()) {
                break;
            }
            BlockState old = level.getBlockState(at);
            Block fresh = ((BlockItem) block.getItem()).getBlock();
            // Skipped: replaceable blocks, blocks with block entities, blocks already of the
            // picked kind, unbreakable blocks, protected spots, and breaks that a listener
            // cancels.
            if (old.canBeReplaced() || old.hasBlockEntity() || old.is(fresh) || old.getDestroySpeed(level, at) < 0
                    || !level.mayInteract(player, at)
                    || CommonHooks.fireBlockBreak(level, player.gameMode.getGameModeForPlayer(), player, at, old).isCanceled()) {
                continue;
            }
            // The new block takes its default state. The level event shows the break particles and
            // sound of the old block.
            level.setBlockAndUpdate(at, fresh.defaultBlockState());
            level.levelEvent(2001, at, Block.getId(old));
            masonry.metric("blocks_laid", 1);
            swapped++;
            // In creative nothing is spent and nothing is given back.
            if (!player.getAbilities().instabuild) {
                // This shrinks the hotbar stack directly, so pick's next call sees the reduced
                // count.
                block.shrink(1);
                removed.add(new ItemStack(old.getBlock()));
            }
        }
        // given back once done, so they are not laid again
        for (ItemStack back : removed) {
            // Whatever does not fit in the inventory is dropped at the player.
            if (!back.isEmpty() && !player.getInventory().add(back)) {
                player.drop(back, false);
            }
        }
        if (swapped > 0) {
            // Experience is 0.2 per swapped block, so 9 swaps give 1.8.
            retexture.experience("retexture", swapped * 0.2);
            retexture.metric("blocks_retextured", swapped);
        }
    }
}
