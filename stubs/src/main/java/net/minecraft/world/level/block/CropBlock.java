// Stand-in for Minecraft's CropBlock: a plant on farmland that ages by random ticks and bone meal; drops its produce and seeds when ripe, a seed before.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(Properties properties) {
        super(properties);
    }

    protected IntegerProperty getAgeProperty() { return AGE; }
    public int getMaxAge() { return getAgeProperty().max; }
    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(getAgeProperty(), age); }
    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    /** The seed item; the table's drop id is "produce seed" (the same item for carrots and potatoes). */
    protected ItemLike getBaseSeedId() {
        String[] ids = properties().dropId().split(" ");
        return stack(ids[ids.length - 1], 1).getItem();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(getAgeProperty());
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }

    /** Grows one age now and then, faster on moist farmland (as the game: 1 in 25 / speed + 1). */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // No light check here; the game's crop grows only when the raw brightness above it is at
        // least 9.
        if (isMaxAge(state)) return;
        if (random.nextInt((int) (25F / getGrowthSpeed(this, level, pos)) + 1) == 0) {
            level.setBlock(pos, getStateForAge(getAge(state) + 1), UPDATE_CLIENTS);
        }
    }

    /** 1, plus 1 for farmland below or 3 when it is moist (neighbouring farmland is left out). */
    protected static float getGrowthSpeed(Block block, BlockGetter level, BlockPos pos) {
        BlockState soil = level.getBlockState(pos.below());
        // Nor is there the game's halving of the speed when like crops stand beside it in rows or
        // diagonally.
        return soil.getBlock() instanceof FarmBlock ? soil.getValue(FarmBlock.MOISTURE) > 0 ? 4F : 2F : 1F;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Farmland alone is enough here; the game's crop also needs enough light, or open sky, to
        // stay.
        return level.getBlockState(pos.below()).getBlock() instanceof FarmBlock;
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(getBaseSeedId());
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return !isMaxAge(state); }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(getMaxAge(), getAge(state) + 2 + random.nextInt(4));
        level.setBlock(pos, getStateForAge(age), UPDATE_CLIENTS);
    }

    /** Ripe: one produce (more for root crops) and 0-3 extra seeds (+fortune); unripe: one seed. */
    @Override
    protected List<ItemStack> loot(BlockState state, ServerLevel level, ItemStack tool) {
        List<ItemStack> out = new ArrayList<>();
        ItemStack seed = new ItemStack(getBaseSeedId());
        if (!isMaxAge(state)) {
            out.add(seed);
            return out;
        }
        String produceId = properties().dropId().split(" ")[0];
        ItemStack produce = stack(produceId, 1);
        RandomSource random = level.getRandom();
        int extra = 0;
        for (int i = 0; i < 3 + enchantmentLevel(Enchantments.FORTUNE, tool); i++) {
            if (random.nextFloat() < 0.5714286F) extra++;
        }
        // No poisonous potato is ever added, while the game's ripe potatoes give one with a 2%
        // chance.
        if (ItemStack.isSameItem(produce, seed)) {
            out.add(produce.copyWithCount(1 + extra));
        } else {
            out.add(produce);
            out.add(seed.copyWithCount(1 + extra));
        }
        return out;
    }
}
