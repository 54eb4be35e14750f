/*
 * Defines a relic throwing weapon whose charge count, max charges, recharge progress and
 * deployed-saw id all live as data components on the item stack. The use method is the entry
 * point: it recalls a saw that is already out, casts a saw on a sneak-use with full charges, or
 * throws one or more blades and spends a charge. Every TICK_STEP ticks, inventoryTick refills
 * charges one at a time and copies the max into the stack, so the durability bar methods, which
 * see only the stack, can draw it. Static helpers find the glaive a player carries, so refunds,
 * returns, experience and metrics land on that stack.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Shadow Glaive: a charged throwing weapon. Holds a limited charge pool that recharges
 * over time; each throw spends a charge and launches bouncing blades.
 *
 * - Rank 1: the main blade can return to the wielder, refunding a charge.
 * - Rank 3: adds momentum to the thrown blades.
 * - Rank 5: the main blade gains shadow split.
 *
 * Sneak-using the item with full charges casts the [Shadow Saw], which empties the
 * charge pool; using the item again while the saw is out recalls it.
 */
public class ShadowGlaiveItem extends ForsakenRelicItem {
    /**
     * Ability key for the throwing ability. It is used both in the spec and in every ability and
     * stat lookup, so the two must match.
     */
    public static final String GLAIVE = "glaive";

    /**
     * Ability key for the saw ability. It must match the spec entry that requires level 5.
     */
    public static final String SAW = "shadow_saw";

    /**
     * Charge logic runs only on ticks where player.tickCount is a multiple of this, and each pass
     * adds this many ticks to the recharge progress, so progress still counts real game ticks.
     */
    private static final int TICK_STEP = 10;

    /**
     * Apothic Attributes' draw speed attribute, used when it is registered.
     */
    private static final Identifier DRAW_SPEED = Identifier.fromNamespaceAndPath(
            "apothic_attributes", "draw_speed");

    /**
     * One per slot, epic rarity, survives fire and has enchantability 15. Combat attributes come
     * from Weapons.attributes.
     */
    public ShadowGlaiveItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant().enchantable(15)
                .attributes(Weapons.attributes(6.0F, -2.2F)));
    }

    /**
     * Only a slot change or a different item replays the re-equip animation. Without this, every
     * charge or recharge-progress write to the held stack would make the hand bob.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack,
                                               boolean slotChanged) {
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    /**
     * Declares two abilities. The glaive has three target modes and rank modifiers at ranks 1, 3
     * and 5. The saw needs level 5. The returning and split experience sources and the split
     * metric carry a visibility state tied to their rank modifier. The recharge and duration stats
     * are in seconds: callers multiply them by 20 to get ticks. The saw speed display divides by
     * 20 and rounds to hundredths, so 15 shows as 0.75. Leveling starts at 100 and steps by 150.
     */
    @Override
    protected RelicSpec buildSpec() {
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(GLAIVE)
                                .modes("hostile", "passive", "all")
                                .rankModifier(1, "returning")
                                .rankModifier(3, "momentum")
                                .rankModifier(5, "shadow_split")
                                .stat(RelicSpec.StatSpec.builder("damage")
                                        .initialValue(2.0, 5.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 16.0)
                                        .formatValue(ShadowGlaiveItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("bounces")
                                        .initialValue(3.0, 5.0)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 12.0)
                                        .formatValue(ShadowGlaiveItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(2.5, 5.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 12.0)
                                        .formatValue(ShadowGlaiveItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("charges")
                                        .initialValue(4.0, 6.0)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 10.0)
                                        .formatValue(ShadowGlaiveItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("recharge")
                                        .initialValue(10.0, 6.0)
                                        .thresholdValue(1.0, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 1.5)
                                        .formatValue(ShadowGlaiveItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("momentum")
                                        .initialValue(0.1, 0.15)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 0.4)
                                        .formatValue(ShadowGlaiveItem::percent)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("hit")
                                        .source(RelicSpec.ExperienceSourceSpec.builder("returning")
                                                .rankModifierVisibilityState("returning",
                                                        RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .source(RelicSpec.ExperienceSourceSpec.builder("split_hit")
                                                .rankModifierVisibilityState("shadow_split",
                                                        RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("throws")
                                                .formatValue(ShadowGlaiveItem::metric)
                                                .build())
                                        .metric(RelicSpec.MetricSpec.builder("targets_hit")
                                                .formatValue(ShadowGlaiveItem::metric)
                                                .build())
                                        .metric(RelicSpec.MetricSpec.builder("split_hits")
                                                .formatValue(ShadowGlaiveItem::metric)
                                                .rankModifierVisibilityState("shadow_split",
                                                        RelicSpec.Visibility.OBFUSCATED)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 12, 4)
                                        .star(1, 21, 12)
                                        .star(2, 18, 25)
                                        .star(3, 6, 25)
                                        .star(4, 3, 12)
                                        .star(5, 12, 15)
                                        .link(5, 0).link(5, 1).link(5, 2)
                                        .link(5, 3).link(5, 4).link(0, 1).link(2, 3)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(SAW)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("damage")
                                        .initialValue(0.75, 1.5)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 6.0)
                                        .formatValue(ShadowGlaiveItem::oneDecimal)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("speed")
                                        .initialValue(20.0, 15.0)
                                        .thresholdValue(2.0, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 4.0)
                                        .formatValue(value -> Math.round(value / 20d * 100) / 100d)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("duration")
                                        .initialValue(20.0, 30.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 60.0)
                                        .formatValue(ShadowGlaiveItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("saw_hit")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("saws_cast")
                                                .formatValue(ShadowGlaiveItem::metric)
                                                .build())
                                        .metric(RelicSpec.MetricSpec.builder("saw_hits")
                                                .formatValue(ShadowGlaiveItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 12, 4)
                                        .star(1, 20, 9)
                                        .star(2, 20, 20)
                                        .star(3, 12, 26)
                                        .star(4, 4, 20)
                                        .star(5, 4, 9)
                                        .link(0, 1).link(1, 2).link(2, 3)
                                        .link(3, 4).link(4, 5).link(5, 0)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.END_LIKE, LootPlace.THE_END, LootPlace.BASTION)
                        .build())
                .build();
    }

    /**
     * Rounds to one decimal place. For example, 2.46 gives round(24.6) = 25, which becomes 2.5.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10) / 10d;
    }

    /**
     * Rounds half up to an int. For example, 3.5 becomes 4 and 3.49 becomes 3.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Turns a fraction into a whole percentage. For example, 0.15 becomes 15.
     */
    private static Long percent(Double value) {
        return Math.round(value * 100);
    }

    /**
     * Shows a metric as a whole-number string, so 12.0 becomes "12" rather than "12.0".
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * Current value of one stat of the given ability.
     */
    public double stat(LivingEntity holder, ItemStack stack, String ability, String stat) {
        // Resolves the ability through the inherited ability lookup, so the value reflects that
        // holder's current level and rank.
        return ability(holder, stack, ability).stat(stat);
    }

    /**
     * Max charges, derived from [glaive:charges] plus the charges bonus; at least 1.
     */
    public int getMaxCharges(LivingEntity holder, ItemStack stack) {
        // Rounds after adding the bonus. For example, a stat of 4.4 plus a bonus of 1 gives
        // round(5.4) = 5. The floor of 1 means a negative bonus never yields zero or negative
        // charges.
        return Math.max(1, (int) Math.round(stat(holder, stack, GLAIVE, "charges")
                + GlaiveBonus.get(stack, GlaiveBonus.Stat.CHARGES)));
    }

    /**
     * Sum of the flat main-hand attack damage modifiers on the stack other than the base one,
     * never negative.
     */
    public static double extraAttackDamage(ItemStack stack) {
        // A one-element array is used because a lambda can only capture effectively final locals,
        // yet the sum must change inside the callback.
        final double[] extra = {0d};
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            // Only flat additions to attack damage in the main-hand slot count, and the item's own
            // base modifier is excluded. For example, modifiers of +3 and −5 sum to −2, which
            // returns 0.
            if (attribute.is(Attributes.ATTACK_DAMAGE)
                    && modifier.operation() == AttributeModifier.Operation.ADD_VALUE
                    && !modifier.id().equals(BASE_ATTACK_DAMAGE_ID)) {
                extra[0] += modifier.amount();
            }
        });
        return Math.max(0d, extra[0]);
    }

    /**
     * Re-adds one charge, unless the glaive is already full.
     */
    public static void refundCharge(Player player) {
        // Acts on the first glaive findGlaive returns, which may not be the stack that threw the
        // blade.
        ItemStack glaive = findGlaive(player);
        if (!(glaive.getItem() instanceof ShadowGlaiveItem item)) {
            return;
        }
        int max = item.getMaxCharges(player, glaive);
        int charges = item.getCharges(player, glaive);
        // Unlike onGlaiveReturned, a full glaive returns here before the sound plays, so a refund
        // at max is silent.
        if (charges >= max) {
            return;
        }
        glaive.set(ModRegistry.CHARGES, charges + 1);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * A stack with no stored count counts as full. A stored count above the current max is capped:
     * with 7 stored and a max of 5 after losing a bonus, this returns 5.
     */
    public int getCharges(LivingEntity holder, ItemStack stack) {
        int max = getMaxCharges(holder, stack);
        return Math.min(stack.getOrDefault(ModRegistry.CHARGES, max), max);
    }

    /**
     * The player's Apothic Attributes draw speed, clamped to [0.1, 10]; 1 when the attribute
     * is not registered or the player lacks it. Faster draw speed shortens recharging.
     */
    public static double drawSpeed(Player player) {
        // If the attribute is not registered, the Optional is empty. If the player has no instance
        // of it, getAttribute yields null, map turns that into an empty Optional, and the result
        // is 1. The 0.1 floor keeps the division in inventoryTick finite. For example, a value of
        // 2 halves the recharge time, and 0 becomes 0.1, which multiplies the time by ten.
        return BuiltInRegistries.ATTRIBUTE.get(DRAW_SPEED)
                .map(player::getAttribute).map(AttributeInstance::getValue)
                .map(value -> Math.max(0.1d, Math.min(10d, value)))
                .orElse(1d);
    }

    /**
     * Converts the mode name stored on the glaive ability, one of the three declared in the spec,
     * into a targeting mode.
     */
    public GlaiveTargets.Mode getTargetMode(LivingEntity holder, ItemStack stack) {
        return GlaiveTargets.Mode.of(ability(holder, stack, GLAIVE).mode());
    }

    /**
     * The Shadow Saw a stack has deployed, or null if none is alive.
     */
    @Nullable
    public static ShadowSawEntity getSaw(ItemStack stack, ServerLevel level) {
        // The saw's UUID is stored as a string component.
        String id = stack.get(ModRegistry.SAW_ENTITY);
        if (id == null) {
            return null;
        }
        // A malformed id makes UUID.fromString throw. The exception is swallowed and control falls
        // through to clearing the id, just as for a dead saw or one this level cannot find, such
        // as one in another dimension.
        try {
            Entity entity = level.getEntity(UUID.fromString(id));
            if (entity instanceof ShadowSawEntity saw && saw.isAlive()) {
                return saw;
            }
        } catch (IllegalArgumentException ignored) {
        }
        stack.remove(ModRegistry.SAW_ENTITY); // entity is gone; clear the dangling id
        return null;
    }

    /**
     * The Shadow Glaive the player carries: main hand first, then off hand, then inventory;
     * empty if none.
     */
    public static ItemStack findGlaive(Player player) {
        // Hands are checked before the inventory, so a held glaive wins even when another sits in
        // an earlier slot. With several glaives, only the first match receives charges, experience
        // or metrics.
        if (player.getMainHandItem().getItem() instanceof ShadowGlaiveItem) {
            return player.getMainHandItem();
        } else if (player.getOffhandItem().getItem() instanceof ShadowGlaiveItem) {
            return player.getOffhandItem();
        }
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (stack.getItem() instanceof ShadowGlaiveItem) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Experience is granted only when positive, and a non-null metric is incremented by exactly 1.
     * Both go to the first glaive found, under the named ability.
     */
    public static void award(Player player, String ability, String source,
                             double experience, @Nullable String metric) {
        ItemStack glaive = findGlaive(player);
        if (!(glaive.getItem() instanceof ShadowGlaiveItem item)) {
            return;
        }
        if (experience > 0d) {
            item.ability(player, glaive, ability).experience(source, experience);
        }
        if (metric != null) {
            item.ability(player, glaive, ability).metric(metric, 1d);
        }
    }

    /**
     * The charge is capped at max, yet the experience and the sound still happen when the glaive
     * is already full, unlike refundCharge.
     */
    public static void onGlaiveReturned(Player player) {
        ItemStack glaive = findGlaive(player);
        if (glaive.getItem() instanceof ShadowGlaiveItem item) {
            int max = item.getMaxCharges(player, glaive);
            glaive.set(ModRegistry.CHARGES, Math.min(max, item.getCharges(player, glaive) + 1));
            award(player, GLAIVE, "returning", 1d, null);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5f, 0.6f);
        }
    }

    /**
     * Matches the returning saw by the id stored at cast time, then refills the glaive completely
     * and clears the id so recharging and throwing resume. If no carried stack holds that id,
     * nothing changes. Only the first match is updated.
     */
    public static void onSawReturned(Player player, String sawId) {
        for (ItemStack stack : Worn.carried(player)) {
            if (stack.getItem() instanceof ShadowGlaiveItem item
                    && sawId.equals(stack.get(ModRegistry.SAW_ENTITY))) {
                stack.set(ModRegistry.CHARGES, item.getMaxCharges(player, stack));
                stack.remove(ModRegistry.SAW_ENTITY);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.7f, 0.5f);
                return;
            }
        }
    }

    /**
     * The cooldown is checked against the default instance, so it applies per item rather than per
     * stack. On the client, success is reported and nothing else happens: charges, entities and
     * metrics change only on the server.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack glaive = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(this.getDefaultInstance())) {
            return InteractionResult.FAIL;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        // Recall takes precedence over everything else. While a saw is alive, charges stay at 0
        // because inventoryTick skips recharging, and they refill only through onSawReturned.
        ShadowSawEntity deployedSaw = ShadowGlaiveItem.getSaw(glaive, serverLevel);
        if (deployedSaw != null) {
            deployedSaw.recall();
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.7f, 1.2f);
            return InteractionResult.CONSUME;
        }

        // Everything below is read once, before any branch, so the saw and the blades see the same
        // bonuses and charge count.
        Ability glaiveAbility = this.ability(player, glaive, GLAIVE);
        Ability sawAbility = this.ability(player, glaive, SAW);
        GlaiveTargets.Mode targets = this.getTargetMode(player, glaive);
        // A shadow-edge bonus of 0.2 gives a factor of 1.2, which scales both saw and blade
        // damage.
        double damageFactor = 1 + GlaiveBonus.get(glaive, GlaiveBonus.Stat.SHADOW_EDGE);
        double extraAttackDamage = ShadowGlaiveItem.extraAttackDamage(glaive);
        int max = this.getMaxCharges(player, glaive);
        int charges = this.getCharges(player, glaive);

        // A sneak-use casts a Shadow Saw; it needs full charges and spends all of them.
        if (player.isShiftKeyDown() && sawAbility.usable()) {
            // Any missing charge blocks the cast. For example, with 3 of 5 charges the overlay
            // shows 3 and 5 and the use fails.
            if (charges < max) {
                player.sendOverlayMessage(Component.translatable(
                                "message.forsaken_relics.saw_needs_charges", charges, max)
                        .withStyle(ChatFormatting.DARK_PURPLE));
                return InteractionResult.FAIL;
            }

            // The saw takes only a quarter of the extra attack damage. With a stat of 1.0, extra
            // damage of 4 and a factor of 1.2, damage is (1 + 1) × 1.2 = 2.4. A duration of 2.5
            // seconds becomes 50 ticks.
            ShadowSawEntity saw = ShadowSawEntity.create(level, player,
                    (float) ((sawAbility.stat("damage") + extraAttackDamage * 0.25) * damageFactor),
                    (int) Math.round(sawAbility.stat("speed")),
                    (int) Math.round(sawAbility.stat("duration") * 20), targets, glaive);
            level.addFreshEntity(saw);
            // The stored id links this stack to the saw, which is what getSaw, recall and
            // onSawReturned rely on. Zeroing the charges spends the whole pool.
            glaive.set(ModRegistry.SAW_ENTITY, saw.getStringUUID());
            glaive.set(ModRegistry.CHARGES, 0);
            sawAbility.metric("saws_cast", 1d);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.6f,
                    0.35f + player.getRandom().nextFloat() * 0.25f);
            return InteractionResult.CONSUME;
        }

        // Falls through here when not sneaking, or when the saw ability is unusable. PASS lets the
        // use go on to other handlers instead of failing.
        if (!glaiveAbility.usable()) {
            return InteractionResult.PASS;
        }

        if (charges <= 0) {
            player.sendOverlayMessage(Component.translatable(
                            "message.forsaken_relics.glaive_no_charges")
                    .withStyle(ChatFormatting.DARK_PURPLE));
            return InteractionResult.FAIL;
        }

        // The stat only counts at the momentum rank, but the bonus adds momentum even without that
        // rank.
        double momentum = (glaiveAbility.rank("momentum") ? glaiveAbility.stat("momentum") : 0)
                + GlaiveBonus.get(glaive, GlaiveBonus.Stat.MOMENTUM);
        // Rounding happens before the piercing level is added. For example, 3.4 + 1 gives
        // round(4.4) = 4, and piercing 2 makes 6.
        int bounces = (int) Math.round(glaiveAbility.stat("bounces")
                + GlaiveBonus.get(glaive, GlaiveBonus.Stat.RICOCHET))
                + GlaiveEnchantments.piercing(serverLevel, glaive);
        // The radius bonus is a multiplier: 2.5 × (1 + 0.2) = 3.0.
        double radius = glaiveAbility.stat("radius") * (1
                + GlaiveBonus.get(glaive, GlaiveBonus.Stat.RADIUS));
        int blades = GlaiveEnchantments.projectileCount(serverLevel, glaive, player);
        // The 10-degree floor keeps extra blades from overlapping the main one.
        float spread = Math.max(10f, GlaiveEnchantments.projectileSpread(serverLevel, glaive, player));
        for (int i = 0; i < blades; i++) {
            // extra blades fan out alternately to either side of the main one
            float yaw = i == 0 ? 0f
                    : (i % 2 == 1 ? 1f : -1f) * ((i + 1) / 2) * spread;
            // Blades get the full extra attack damage. Only blade 0 can return or split, so one
            // return refunds at most one charge per throw.
            level.addFreshEntity(ShadowGlaiveEntity.create(level, player,
                    (float) ((glaiveAbility.stat("damage") + extraAttackDamage) * damageFactor), bounces,
                    radius, i == 0 && glaiveAbility.rank("returning"), momentum,
                    i == 0 && glaiveAbility.rank("shadow_split"), targets, glaive, yaw));
        }
        // When the enchantment saves the charge, the count is left untouched. The throw still
        // counts in the metric and still starts the cooldown.
        if (!GlaiveEnchantments.saveCharge(serverLevel, glaive, player)) {
            glaive.set(ModRegistry.CHARGES, charges - 1);
        }
        glaiveAbility.metric("throws", 1d);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.6f,
                0.75f + player.getRandom().nextFloat() * 0.5f);
        // Brief cooldown between throws.
        player.getCooldowns().addCooldown(this.getDefaultInstance(), 4);
        return InteractionResult.CONSUME;
    }

    // ----------------------------------------------------------------- charges

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity,
                              @Nullable EquipmentSlot equipmentSlot) {
        // The base relic tick runs first and on every tick, before the throttled charge logic
        // below.
        super.inventoryTick(stack, level, entity, equipmentSlot);
        // Stacks held by non-players never recharge.
        if (!(entity instanceof Player player) || player.tickCount % TICK_STEP != 0) {
            return;
        }
        int max = this.getMaxCharges(player, stack);
        // The bar methods get only the stack, not a holder, so the max is copied here, and only
        // when it changes, to avoid needless component writes.
        if (stack.getOrDefault(ModRegistry.MAX_CHARGES, -1) != max) {
            stack.set(ModRegistry.MAX_CHARGES, max); // drives the durability bar
        }
        // no recharging while a saw is deployed
        if (stack.has(ModRegistry.SAW_ENTITY) && getSaw(stack, level) != null) {
            return;
        }
        int charges = getCharges(player, stack);
        if (charges < max) {
            // Progress is kept on the stack, so it survives between passes.
            int progress = stack.getOrDefault(ModRegistry.RECHARGE_TICKS, 0) + TICK_STEP;
            // Converts seconds to ticks, then scales. With 10 seconds, draw speed 2, a factor of 1
            // and a bonus of 0.25, the cooldown is 200 / 2 / 1.25 = 80, so a charge arrives on the
            // 8th pass.
            double cooldown = this.stat(player, stack, GLAIVE, "recharge") * 20d / drawSpeed(player)
                    * GlaiveEnchantments.rechargeFactor(stack, player)
                    / (1 + GlaiveBonus.get(stack, GlaiveBonus.Stat.RECHARGE));
            // Only one charge is added per pass, and progress restarts from 0, discarding any
            // overshoot.
            if (progress >= cooldown) {
                stack.set(ModRegistry.CHARGES, charges + 1);
                progress = 0;
            }
            stack.set(ModRegistry.RECHARGE_TICKS, progress);
        } else if (!stack.has(ModRegistry.CHARGES) || stack.getOrDefault(ModRegistry.CHARGES, max) > max) {
            stack.set(ModRegistry.CHARGES, max);
        }
    }

    // ------------------------------------------------------------- held sparks

    /**
     * Trails a few sparkles off whichever hand holds the relic blade (`offhand` = the
     * relic is in the off hand).
     */
    public static void heldSparks(Level level, Player player, boolean offhand) {
        // Runs every third tick to keep the trail sparse.
        if (player.tickCount % 3 != 0) {
            return;
        }
        RandomSource random = player.getRandom();
        Vec3 look = player.getViewVector(1f);
        Vec3 side = look.cross(new Vec3(0, 1, 0)).normalize();
        // Flips the main arm when the relic is in the off hand. For example, a left-handed player
        // holding it in the off hand gets sparks on the right.
        boolean rightHand = (player.getMainArm() == HumanoidArm.RIGHT) != offhand;
        // The cross product of the view vector with straight up points to the player's right. The
        // spot is 0.7 ahead of the eyes, 0.38 to the side and 0.35 down.
        Vec3 hand = player.getEyePosition().add(look.scale(0.7)).add(side.scale(rightHand ? 0.38 : -0.38))
                .add(0, -0.35, 0);
        // Each particle is jittered up to 0.125 along each axis and drifts upward at 0.01 to 0.025
        // per tick.
        level.addParticle(Sparks.spark(200 + random.nextInt(55), 60 + random.nextInt(80), 255,
                        0.06f + random.nextFloat() * 0.05f, 25, 0.96f),
                hand.x + (random.nextFloat() - 0.5f) * 0.25,
                hand.y + (random.nextFloat() - 0.5f) * 0.25,
                hand.z + (random.nextFloat() - 0.5f) * 0.25,
                0, 0.01 + random.nextFloat() * 0.015, 0);
    }

    // ---------------------------------------------------------- durability bar

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Hidden until inventoryTick has recorded a positive max. It then shows only while charges
        // are below max, and a missing count counts as full.
        int max = stack.getOrDefault(ModRegistry.MAX_CHARGES, 0);
        return max > 0 && stack.getOrDefault(ModRegistry.CHARGES, max) < max;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The floor of 1 prevents division by zero before any max is recorded. The width is out of
        // 13: 3 of 5 charges gives round(7.8) = 8.
        int max = Math.max(1, stack.getOrDefault(ModRegistry.MAX_CHARGES, 1));
        return Math.round(13f * stack.getOrDefault(ModRegistry.CHARGES, max) / max);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The same color at every charge level, so only the width shows how full the glaive is.
        return 0x9B4DFF;
    }
}
