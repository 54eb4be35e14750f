// Stand-in for Minecraft's BlockState: a block with one value per property; asks its block for behaviour.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/**
 * Behaviour calls mostly pass straight to the block, but some take fewer arguments than in
 * Minecraft or ignore part of what they are given, as noted below.
 */
public class BlockState {
    /** {"Name": block id, "Properties": {name: value}}, as block states are saved. */
    public static final Codec<BlockState> CODEC = Codec.of(BlockState::write, BlockState::read);
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }
    public boolean is(Holder<Block> block) { return block.value() == owner; }
    public boolean isAir() { return owner.properties().isAir; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    public Collection<Property<?>> getProperties() { return definition.getProperties(); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!hasProperty(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return definition.lookup(changed);
    }

    // ---- behaviour, from the block

    public FluidState getFluidState() { return owner.getFluidState(this); }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext c) { return owner.getShape(this, level, pos, c); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext c) { return owner.getCollisionShape(this, level, pos, c); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    /**
     * Only the side and the neighbour's state reach the block here; Minecraft's updateShape also
     * gives the level, a scheduled-tick access, both positions and a random source.
     */
    public BlockState updateShape(Direction side, BlockState neighbour) { return owner.updateShape(this, side, neighbour); }
    public boolean canBeReplaced() { return owner.properties().replaceable; }
    /**
     * The placement context is ignored here, so the answer is the block's replaceable flag alone;
     * in Minecraft this call goes to the block, which can judge it by the item being placed.
     */
    public boolean canBeReplaced(BlockPlaceContext context) { return canBeReplaced(); }
    public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
    public boolean liquid() { return owner.properties().liquid; }
    /**
     * Judged here by the collision shape, whereas Minecraft's state uses its occlusion shape. A
     * block that occludes but has a collision shape other than a full cube therefore counts as not
     * solid here.
     */
    public boolean isSolidRender() { return owner.properties().canOcclude && isFullBlock(); }
    public int getLightEmission() { return owner.properties().lightEmission.applyAsInt(this); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresTool; }

    private boolean isFullBlock() {
        return getCollisionShape(null, BlockPos.ZERO).equals(Shapes.block());
    }

    /** A face can hold things when the block is a full solid cube (no partial faces here). */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return !isAir() && !liquid() && getCollisionShape(level, pos).equals(Shapes.block());
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    /** The share of the block broken per tick: the player's dig speed over the hardness (/30, or /100 without the right tool). */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        if (hardness < 0) return 0F;
        if (hardness == 0) return 1F;
        return player.getDigSpeed(this, pos) / hardness / (player.hasCorrectToolForDrops(this) ? 30F : 100F);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
        return owner.getCloneItemStack(level, pos, this, includeData);
    }

    public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        owner.spawnAfterBreak(this, level, pos, tool, dropExperience);
    }

    public int getExpDrop(LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        return owner.getExpDrop(this, level, pos, blockEntity, breaker, tool);
    }

    private static Object write(BlockState state) {
        Map<String, Object> properties = new LinkedHashMap<>();
        state.getProperties().forEach(p -> properties.put(p.getName(), name(p, state.values.get(p))));
        return Map.of("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.owner)), "Properties", properties);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static DataResult<BlockState> read(Object plain) {
        Map<?, ?> map = (Map<?, ?>) plain;
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse((String) map.get("Name")));
        if (block == null) return DataResult.error(() -> "Unknown block " + map.get("Name"));
        BlockState state = block.defaultBlockState();
        if (map.get("Properties") instanceof Map<?, ?> properties) {
            for (Map.Entry<?, ?> entry : properties.entrySet()) {
                Property<?> property = block.getStateDefinition().getProperty((String) entry.getKey());
                if (property != null) state = with(state, property, (String) entry.getValue());
            }
        }
        return DataResult.success(state);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    @Override
    public String toString() {
        String id = "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}";
        return values.isEmpty() ? id : id + getProperties().stream()
                .map(p -> p.getName() + "=" + name(p, values.get(p))).collect(Collectors.joining(",", "[", "]"));
    }
}
