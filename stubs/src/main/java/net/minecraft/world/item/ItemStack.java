// Stand-in for Minecraft's ItemStack: an item, a count and its own component map (seeded from the item's defaults);
// its codecs keep the id, the count and the components whose types have a codec.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.jspecify.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, ItemStack::read);
    /** Also takes the empty stack, as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(stack -> stack.isEmpty() ? Map.of() : write(stack),
            plain -> plain instanceof Map<?, ?> map && map.isEmpty() ? DataResult.success(EMPTY) : read(plain));

    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = new HashMap<>(this.item == null ? Map.of() : this.item.components);
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object write(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalStateException("Empty stack");
        // Writes every component that has a codec, including the item's defaults, whereas
        // Minecraft saves only the patch against those defaults.
        Map<String, Object> components = new LinkedHashMap<>();
        stack.components.forEach((type, value) -> {
            if (type.codec() != null) {
                components.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), ((Codec<Object>) type.codec()).write(value));
            }
        });
        return Map.of("id", BuiltInRegistries.ITEM.getKey(stack.item).toString(), "count", stack.count, "components", components);
    }

    @SuppressWarnings("unchecked")
    private static DataResult<ItemStack> read(Object plain) {
        Map<?, ?> map = (Map<?, ?>) plain;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse((String) map.get("id"))),
                ((Number) map.get("count")).intValue());
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("components")).entrySet()) {
            DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE
                    .getValue(Identifier.parse((String) entry.getKey()));
            stack.components.put(type, type.codec().read(entry.getValue()).getOrThrow());
        }
        return DataResult.success(stack);
    }

    public int getMaxStackSize() {
        // Read from the item's field, so a max-stack-size component set on this stack is ignored,
        // unlike Minecraft.
        return getItem().maxStackSize;
    }

    // --- data components ---------------------------------------------------

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return isEmpty() ? null : (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return !isEmpty() && components.containsKey(type);
    }

    /** Sets the value (null removes it); returns the previous one. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    // NeoForge's overloads for registered (deferred) component types.
    public <T> @Nullable T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) {
        return getOrDefault(type.get(), fallback);
    }

    public boolean has(Supplier<? extends DataComponentType<?>> type) {
        return has(type.get());
    }

    public <T> @Nullable T set(Supplier<? extends DataComponentType<T>> type, @Nullable T value) {
        return set(type.get(), value);
    }

    public <T> @Nullable T remove(Supplier<? extends DataComponentType<? extends T>> type) {
        return remove(type.get());
    }

    // --- damage, enchantments, attributes -------------------------------------

    public boolean isDamageableItem() {
        // Unlike Minecraft, which checks the stack's max-damage, damage and unbreakable
        // components, this stub uses only the item's max damage field.
        return getItem().maxDamage > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, Math.max(0, getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public int getMaxDamage() {
        // Minecraft reads the stack's max-damage component; this stub takes the item's field.
        return getItem().maxDamage;
    }

    /** Wears the item by the amount, unless the wearer is in creative; a worn-out stack is used up. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        // Unlike Minecraft, Unbreaking does not reduce the amount, and nothing is signalled to the
        // entity when the stack breaks.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        }
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    /** Adds the enchantment at the level, keeping a higher level already there. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable levels = new ItemEnchantments.Mutable(getEnchantments());
        levels.set(enchantment, Math.max(level, levels.getLevel(enchantment)));
        set(DataComponents.ENCHANTMENTS, levels.toImmutable());
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    public Rarity getRarity() {
        // Unlike Minecraft, neither a rarity component nor enchantments raise the result.
        return getItem().rarity;
    }

    /** Each attribute modifier of the item that applies in the slot. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // Minecraft reads the stack's attribute-modifier component and enchantments; this stub
        // uses only the item's own modifiers.
        getItem().attributes.forEach(slot, action);
    }

    // --- names and tooltip ----------------------------------------------------

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) {
            return custom;
        }
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    /** The tooltip: name, the item's own lines, then ItemTooltipEvent listeners. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // Unlike Minecraft, this always passes TooltipDisplay.DEFAULT and adds no enchantment,
        // attribute, durability or advanced lines.
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // --- use, as the game loop calls it ---------------------------------------

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public void inventoryTick(Level level, Entity entity, @Nullable EquipmentSlot slot) {
        if (level instanceof ServerLevel server && !isEmpty()) {
            getItem().inventoryTick(this, server, entity, slot);
        }
    }

    public void hurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    // --- menu clicks ------------------------------------------------------------

    public boolean overrideStackedOnOther(Slot slot, ClickAction action, Player player) {
        return !isEmpty() && getItem().overrideStackedOnOther(this, slot, action, player);
    }

    public boolean overrideOtherStackedOnMe(ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        return !isEmpty() && getItem().overrideOtherStackedOnMe(this, other, slot, action, player, access);
    }

    // --- comparison -----------------------------------------------------------

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return isSameItem(a, b) && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
