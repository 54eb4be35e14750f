// Stand-in for Minecraft's CampfireBlock: a campfire that is lit or not (no cooking slots here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CampfireBlock(Properties properties) {
        super(properties.lightLevel(s -> s.getValue(LIT) ? 15 : 0));
        registerDefaultState(defaultBlockState().setValue(LIT, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The state holds only FACING and LIT, unlike the game's campfire, which also has
        // SIGNAL_FIRE and WATERLOGGED.
        builder.add(FACING, LIT);
    }
}
