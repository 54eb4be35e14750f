// Stand-in for Minecraft's Item: properties in plain fields and a default component map; the use hooks the game loop calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    final Map<DataComponentType<?>, Object> components;
    final int maxStackSize;
    final int maxDamage;
    final Rarity rarity;
    final ItemAttributeModifiers attributes;
    private final @Nullable Item usingConvertsTo;
    private final @Nullable TagKey<Block> mineable;
    private final float miningSpeed;
    private final @Nullable ResourceKey<Item> id;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        // A durability above zero forces a stack size of 1 even if stacksTo came later, where
        // Minecraft's item properties reject a damageable item that can stack.
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.attributes = properties.attributes;
        this.usingConvertsTo = properties.usingConvertsTo;
        this.mineable = properties.mineable;
        this.miningSpeed = properties.miningSpeed;
        this.id = properties.id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The registry id; read from the registry once the item is registered without a key. */
    public Identifier id() {
        if (id == null) {
            Identifier key = BuiltInRegistries.ITEM.getKey(this);
            return key == null ? Identifier.withDefaultNamespace("air") : key;
        }
        return id.identifier();
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        return id().toLanguageKey("item");
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        // The stack is ignored in this stub, so a per-stack item name component has no effect;
        // Minecraft reads the name from the stack's components.
        return getName();
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) {
            return InteractionResult.PASS;
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && !player.canEat(food.canAlwaysEat())) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    /** Consumes the stack; what it turns into (a bottle) replaces it, or goes to the inventory. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) {
            return stack;
        }
        ItemStack rest = consumable.onConsume(level, entity, stack);
        if (usingConvertsTo == null || entity instanceof Player creative && creative.hasInfiniteMaterials()) {
            return rest;
        }
        ItemStack remainder = new ItemStack(usingConvertsTo);
        if (rest.isEmpty()) {
            return remainder;
        }
        if (entity instanceof Player player && !player.getInventory().add(remainder)) {
            player.drop(remainder, false);
        }
        return rest;
    }

    /** Returns whether releasing did something. */
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable == null ? 0 : consumable.consumeTicks();
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable == null ? ItemUseAnimation.NONE : consumable.animation();
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
    }

    /** A tool's speed on the blocks it mines, else the bare-hand 1. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return isCorrectToolForDrops(stack, state) ? miningSpeed : 1.0F;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return mineable != null && state.is(mineable);
    }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (maxDamage > 0 && !level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F) {
            stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        // Unlike Minecraft, the width is not clamped to 0..13, so a damage value above the maximum
        // gives a negative width here.
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    public int getBarColor(ItemStack stack) {
        // From red at no durability through yellow to green at full.
        float f = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        int red = f < 0.5F ? 255 : Math.round((1.0F - f) * 510.0F);
        int green = f < 0.5F ? Math.round(f * 510.0F) : 255;
        return red << 16 | green << 8;
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    /** The carried stack is clicked onto a slot; true when the item handled the click. */
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    /** Another stack is clicked onto this one in a slot; true when the item handled the click. */
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action,
                                            Player player, SlotAccess access) {
        return false;
    }

    /** NeoForge: whether switching between the two stacks replays the equip animation. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.matches(oldStack, newStack);
    }

    @Override
    public String toString() {
        return id().toString();
    }

    /** What a tooltip may look up; here the level it is shown in, if any. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable Level level();

        static TooltipContext of(@Nullable Level level) {
            return () -> level;
        }
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>();
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        ItemAttributeModifiers attributes = ItemAttributeModifiers.EMPTY;
        @Nullable ResourceKey<Item> id;
        @Nullable Item usingConvertsTo;
        @Nullable TagKey<Block> mineable;
        float miningSpeed = 1.0F;

        public Properties stacksTo(int max) {
            maxStackSize = max;
            return this;
        }

        public Properties durability(int max) {
            maxDamage = max;
            maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** Not rebuilt: items burn in no fire or lava here. */
        public Properties fireResistant() {
            // Minecraft's fireResistant adds a damage-resistant component for fire damage; this
            // stub adds no component at all.
            return this;
        }

        /** Not rebuilt: there is no enchanting table. */
        public Properties enchantable(int value) {
            // Minecraft stores the value as an enchantable component; this stub ignores the
            // argument.
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            attributes = modifiers;
            return this;
        }

        public Properties setId(ResourceKey<Item> key) {
            id = key;
            return this;
        }

        /** A tool: mines the tagged blocks at the given speed and gets their drops (tiers left out). */
        public Properties tool(TagKey<Block> mineable, float speed) {
            this.mineable = mineable;
            this.miningSpeed = speed;
            return this;
        }

        public Properties usingConvertsTo(Item item) {
            usingConvertsTo = item;
            return this;
        }

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food).component(DataComponents.CONSUMABLE, Consumable.DEFAULT_FOOD);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
