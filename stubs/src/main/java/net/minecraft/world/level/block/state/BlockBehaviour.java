// Stand-in for Minecraft's BlockBehaviour: a block's properties and the behaviour its states ask for. Drops come from a plain table in the properties (Blocks sets it) instead of loot table files.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected boolean isRandomlyTicking(BlockState state) { return properties.randomTicks; }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** The state the block takes when its neighbour on {@code side} has become {@code neighbour}. */
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbour) { return state; }

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(((Block) this).asItem());
    }

    /** Experience the block drops when broken with the tool (ores); none with silk touch. */
    public int getExpDrop(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity,
                          @Nullable Entity breaker, ItemStack tool) {
        if (properties.xpMax <= 0 || enchantmentLevel(Enchantments.SILK_TOUCH, tool) > 0) return 0;
        return properties.xpMin + level.getRandom().nextInt(properties.xpMax - properties.xpMin + 1);
    }

    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        if (dropExperience) {
            int xp = getExpDrop(state, level, pos, null, null, tool);
            if (xp > 0) ((Block) this).popExperience(level, pos, xp);
        }
    }

    /**
     * What the block drops when broken with the tool, from its table: nothing without a loot table; itself with
     * silk touch; else its drop item (itself by default) in the table's count range, times the ore bonus of
     * fortune when the drop is another item.
     */
    protected List<ItemStack> loot(BlockState state, ServerLevel level, ItemStack tool) {
        List<ItemStack> out = new ArrayList<>();
        Item self = ((Block) this).asItem();
        // Checked before silk touch, so a block without a loot table drops nothing even then.
        if (properties.noLoot) return out;
        if (enchantmentLevel(Enchantments.SILK_TOUCH, tool) > 0 || properties.dropId == null) {
            if (!new ItemStack(self).isEmpty()) out.add(new ItemStack(self));
            return out;
        }
        if (properties.dropId.isEmpty()) return out;
        RandomSource random = level.getRandom();
        // drops(id, 2, 5) gives 2 + nextInt(4), so 2 to 5.
        int count = properties.dropMin + random.nextInt(properties.dropMax - properties.dropMin + 1);
        int fortune = enchantmentLevel(Enchantments.FORTUNE, tool);
        // Fortune 3: nextInt(5) - 1 is -1 to 3, floored at 0, plus 1, so the count is multiplied
        // by 1 to 4.
        if (fortune > 0) count *= Math.max(0, random.nextInt(fortune + 2) - 1) + 1;
        out.add(stack(properties.dropId, count));
        return out;
    }

    /** A stack of the item with that id, empty when no such item is registered. */
    protected static ItemStack stack(String id, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        return item == null ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    /** The level of an enchantment on a tool, 0 when it is absent or unknown. */
    protected static int enchantmentLevel(ResourceKey<Enchantment> key, ItemStack tool) {
        if (tool.isEmpty()) return 0;
        return net.minecraft.core.RegistryAccess.ALL.lookupOrThrow(Registries.ENCHANTMENT).get(key)
                .map(h -> EnchantmentHelper.getItemEnchantmentLevel(h, tool)).orElse(0);
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        boolean randomTicks;
        boolean requiresTool;
        boolean noLoot;
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        SoundType soundType = SoundType.STONE;
        PushReaction pushReaction = PushReaction.NORMAL;
        @Nullable String dropId;
        int dropMin = 1;
        int dropMax = 1;
        int xpMin;
        int xpMax;
        @Nullable ResourceKey<Block> id;

        public static Properties of() { return new Properties(); }

        public Properties noCollision() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties instabreak() { return strength(0F); }
        public Properties strength(float both) { return strength(both, both); }

        public Properties strength(float destroy, float resistance) {
            destroyTime = destroy;
            explosionResistance = Math.max(0F, resistance);
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties noLootTable() { noLoot = true; return this; }
        public Properties randomTicks() { randomTicks = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        public Properties setId(ResourceKey<Block> key) { id = key; return this; }
        /**
         * This also sets replaceable, no collision and no loot; Minecraft's air() only sets the
         * air flag.
         */
        public Properties air() { isAir = true; return replaceable().noCollision().noLootTable(); }
        /**
         * This also sets replaceable and no collision, which Minecraft's liquid() leaves to the
         * caller.
         */
        public Properties liquid() { liquid = true; return replaceable().noCollision(); }

        /** Stand-in loot table: drops count of the item id ("" for nothing but with silk touch). */
        public Properties drops(String item, int min, int max) {
            dropId = item;
            dropMin = min;
            dropMax = max;
            return this;
        }

        /** Stand-in: experience dropped when broken without silk touch. */
        public Properties xp(int min, int max) {
            xpMin = min;
            xpMax = max;
            return this;
        }

        public @Nullable ResourceKey<Block> id() { return id; }

        /** Stand-in: the drop item id of the table, or null for the block itself. */
        public @Nullable String dropId() { return dropId; }
    }
}
