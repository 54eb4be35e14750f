/*
 * Defines a thin, glowing, non-solid block that clings to a floor, a ceiling or a wall. FACE
 * selects the surface and FACING the horizontal direction. getShape maps each state to one of
 * eight fixed boxes. forSide turns a clicked side plus a horizontal direction into a placement
 * state, and returns it only when canSurvive accepts it at the target position.
 */
package com.norbetix;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A moonworm attached to a floor, ceiling or wall face.
 */
public class MoonwormBlock extends FaceAttachedHorizontalDirectionalBlock {
    /**
     * simpleCodec wraps the constructor that takes only properties, and codec() hands back this
     * instance.
     */
    public static final MapCodec<MoonwormBlock> CODEC = simpleCodec(MoonwormBlock::new);

    // Thin layers hugging their host faces.
    private static final VoxelShape FLOOR_X = Block.box(6, 0, 4, 10, 2, 12);
    /**
     * Box coordinates are in sixteenths of a block. FLOOR_X spans x 6–10 and z 4–12, so a worm
     * facing along the x axis lies lengthwise along z, only 2 high; the _Z boxes swap those spans.
     */
    private static final VoxelShape FLOOR_Z = Block.box(4, 0, 6, 12, 2, 10);
    private static final VoxelShape CEILING_X = Block.box(6, 14, 4, 10, 16, 12);
    private static final VoxelShape CEILING_Z = Block.box(4, 14, 6, 12, 16, 10);
    /**
     * Each wall box sits on the side opposite its facing. A worm facing north occupies z 14–16,
     * against the block to its south that holds it.
     */
    private static final VoxelShape NORTH = Block.box(4, 6, 14, 12, 10, 16);
    private static final VoxelShape SOUTH = Block.box(4, 6, 0, 12, 10, 2);
    private static final VoxelShape WEST = Block.box(14, 6, 4, 16, 10, 12);
    private static final VoxelShape EAST = Block.box(0, 6, 4, 2, 10, 12);

    public MoonwormBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING and FACE must be in the state definition, which createBlockStateDefinition adds,
        // or these setValue calls would throw.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(FACE, AttachFace.WALL));
    }

    /** No collision, breaks in one hit, glows and drops nothing. */
    public static BlockBehaviour.Properties wormProperties(BlockBehaviour.Properties properties) {
        // lightLevel ignores the state, so every moonworm emits 14. PushReaction.DESTROY makes a
        // piston break it instead of moving it.
        return properties.noCollision().instabreak().lightLevel(state -> 14)
                .sound(SoundType.SLIME_BLOCK).pushReaction(PushReaction.DESTROY).noLootTable();
    }

    @Override
    protected MapCodec<? extends FaceAttachedHorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FACE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        Direction facing = state.getValue(FACING);
        // For example, FACE WALL with FACING WEST yields the WEST box at x 14–16. FACING is always
        // horizontal, so the default branch only catches NORTH.
        return switch (state.getValue(FACE)) {
            case FLOOR -> facing.getAxis() == Direction.Axis.X ? FLOOR_X : FLOOR_Z;
            case CEILING -> facing.getAxis() == Direction.Axis.X ? CEILING_X : CEILING_Z;
            case WALL -> switch (facing) {
                case SOUTH -> SOUTH;
                case WEST -> WEST;
                case EAST -> EAST;
                default -> NORTH;
            };
        };
    }

    /** The state for a moonworm placed on `side`, or null if it cannot survive at `at`. */
    @Nullable
    public static BlockState forSide(Level level, BlockPos at, Direction side, Direction horizontal) {
        // Reads ModRegistry.MOONWORM, so this can only run after blocks are registered.
        BlockState state = ModRegistry.MOONWORM.get().defaultBlockState();
        // A click on the top side (UP) puts the worm on the floor, facing horizontal. On a wall it
        // faces side itself: side EAST gives the EAST box at x 0–2, against the block to its west.
        state = switch (side) {
            case UP -> state.setValue(FACE, AttachFace.FLOOR).setValue(FACING, horizontal);
            case DOWN -> state.setValue(FACE, AttachFace.CEILING).setValue(FACING, horizontal);
            default -> state.setValue(FACE, AttachFace.WALL).setValue(FACING, side);
        };
        return state.canSurvive(level, at) ? state : null;
    }
}
