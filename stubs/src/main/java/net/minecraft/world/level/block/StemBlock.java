// Stand-in for Minecraft's StemBlock: a melon or pumpkin stem that ages, then sets its fruit beside it and turns into the attached stem facing it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StemBlock extends Block implements BonemealableBlock {
    public static final int MAX_AGE = 7;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    private final String fruit;
    private final String attachedStem;

    /** fruit and attachedStem name the blocks by id, as the game's resource keys do. */
    public StemBlock(String fruit, String attachedStem, Properties properties) {
        super(properties.randomTicks());
        this.fruit = fruit;
        this.attachedStem = attachedStem;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).getBlock() instanceof FarmBlock;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // No light check here, unlike the game's stem, which grows and sets fruit only when
        // brightness is at least 9.
        if (random.nextInt((int) (25F / CropBlock.getGrowthSpeed(this, level, pos)) + 1) != 0) return;
        int age = state.getValue(AGE);
        if (age < MAX_AGE) {
            level.setBlock(pos, state.setValue(AGE, age + 1), UPDATE_CLIENTS);
            return;
        }
        Direction side = Direction.Plane.HORIZONTAL.iterator().next();
        int turn = random.nextInt(4);
        for (int i = 0; i < turn; i++) side = side.getClockWise();
        BlockPos spot = pos.relative(side);
        BlockState ground = level.getBlockState(spot.below());
        // Only farmland, dirt and grass count here, while the game also takes other dirt-like
        // blocks under the fruit.
        boolean soil = ground.getBlock() instanceof FarmBlock || ground.is(Blocks.DIRT) || ground.is(Blocks.GRASS_BLOCK);
        if (level.getBlockState(spot).isAir() && soil) {
            level.setBlockAndUpdate(spot, Blocks.byId(fruit).defaultBlockState());
            level.setBlockAndUpdate(pos, Blocks.byId(attachedStem).defaultBlockState().setValue(AttachedStemBlock.FACING, side));
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(AGE) != MAX_AGE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(MAX_AGE, state.getValue(AGE) + 2 + random.nextInt(4));
        level.setBlock(pos, state.setValue(AGE, age), UPDATE_CLIENTS);
        if (age == MAX_AGE) randomTick(level.getBlockState(pos), level, pos, random);
    }
}
