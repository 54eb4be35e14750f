// Stand-in for Minecraft's AttachedStemBlock: a stem bent towards the fruit it set; it turns back into the ripe stem once the fruit is gone.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class AttachedStemBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final String stem;
    private final String fruit;

    /** stem and fruit name the blocks by id, as the game's resource keys do. */
    public AttachedStemBlock(String stem, String fruit, Properties properties) {
        super(properties);
        this.stem = stem;
        this.fruit = fruit;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbour) {
        return side == state.getValue(FACING) && !neighbour.is(Blocks.byId(fruit))
                ? Blocks.byId(stem).defaultBlockState().setValue(StemBlock.AGE, StemBlock.MAX_AGE) : state;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
