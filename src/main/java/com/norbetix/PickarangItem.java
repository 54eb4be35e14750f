/*
 * Throws the pick as PickarangEntity projectiles from two paths. A plain use launches it in the
 * boomerang ability's current mode, and a sneak use through SneakUseItem launches it with the
 * whirl key as its mode and the whirl radius. launch empties the hand and records the slot the
 * pick left, passing it only to the first entity. It spawns one entity, or three at twin rank,
 * then starts one item cooldown that both paths check. Both paths take their twin rank and
 * cooldown from the boomerang ability.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * Pickarang: a pick thrown like a boomerang. It flies along the thrower's look, mines what it
 * strikes as an iron pick would, and comes back into the slot it left with what it picked up.
 *
 * Boomerang modes: {@code single} (one block), {@code tunnel} (a line of blocks), {@code fetch}
 * (breaks nothing, gathers loose items along its flight).
 * - Rank 1: retrieval, the drops go straight into the inventory.
 * - Rank 3: fortune, it mines with Fortune I.
 * - Rank 5: twin, two more pickarangs fly out to the sides.
 *
 * Sneak-using it throws the Whirl (Lv.5): the first block struck is bored out with a square
 * around it.
 */
public class PickarangItem extends ForsakenRelicItem implements SneakUseItem {
    /**
     * Ability key for plain throws, read again in launch for its stats and ranks.
     */
    public static final String BOOMERANG = "boomerang";

    /**
     * Ability key for sneak throws; launch also passes it on as the mode string.
     */
    public static final String WHIRL = "whirl";

    /** Yaw of the twin pickarangs either side of the main one. */
    private static final float TWIN_SPREAD = 20.0F;

    /**
     * One pickarang per stack, since a throw empties the whole hand.
     */
    public PickarangItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    /**
     * The cooldown and radius stats and the throws metric are read in this class by these names;
     * whirl needs level 5 before it counts as usable here.
     */
    @Override
    protected RelicSpec buildSpec() {
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(BOOMERANG)
                                .modes("single", "tunnel", "fetch")
                                .rankModifier(1, "retrieval")
                                .rankModifier(3, "fortune")
                                .rankModifier(5, "twin")
                                .stat(RelicSpec.StatSpec.builder("range")
                                        .initialValue(8.0, 10.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 24.0)
                                        .formatValue(PickarangItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("tunnel")
                                        .initialValue(3.0, 4.0)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 10.0)
                                        .formatValue(PickarangItem::whole)
                                        .build())
                                .stat(RelicSpec.StatSpec.builder("cooldown")
                                        .initialValue(1.5, 2.5)
                                        .thresholdValue(0.25, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 0.5)
                                        .formatValue(PickarangItem::oneDecimal)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("mine")
                                        .source("fetch")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("throws")
                                                .formatValue(PickarangItem::metric)
                                                .build())
                                        .metric(RelicSpec.MetricSpec.builder("blocks_mined")
                                                .formatValue(PickarangItem::metric)
                                                .build())
                                        .metric(RelicSpec.MetricSpec.builder("items_fetched")
                                                .formatValue(PickarangItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 4)
                                        .star(1, 20, 13)
                                        .star(2, 15, 25)
                                        .star(3, 6, 25)
                                        .star(4, 2, 13)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 4).link(4, 0)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(WHIRL)
                                .requiredLevel(5)
                                .stat(RelicSpec.StatSpec.builder("radius")
                                        .initialValue(1.0, 1.0)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 2.0)
                                        .formatValue(PickarangItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("whirl")
                                        .build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("blocks_whirled")
                                                .formatValue(PickarangItem::metric)
                                                .build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 5)
                                        .star(1, 19, 16)
                                        .star(2, 11, 26)
                                        .star(3, 3, 16)
                                        .link(0, 1).link(1, 2).link(2, 3).link(3, 0)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder().initialCost(100).step(150).build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.MINESHAFT, LootPlace.CAVE, LootPlace.MOUNTAIN)
                        .build())
                .build();
    }

    /**
     * Rounds to one decimal place, e.g. 1.26 becomes 12.6, then 13, then 1.3.
     */
    private static Double oneDecimal(Double value) {
        return Math.round(value * 10) / 10d;
    }

    /**
     * Rounds half up to a whole number for display, e.g. 2.5 becomes 3.
     */
    private static Integer whole(Double value) {
        return (int) Math.round(value);
    }

    /**
     * Prints a metric rounded and without a decimal point.
     */
    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    /**
     * The checks run on both sides, so the client also declines during the cooldown; only the
     * server spawns entities.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cooldown is checked on a default stack of this item, the same key launch starts it
        // on, so both throw paths share one cooldown.
        if (!ability(player, stack, BOOMERANG).usable() || player.getCooldowns().isOnCooldown(getDefaultInstance())) {
            return InteractionResult.FAIL;
        }
        if (!(player instanceof ServerPlayer thrower)) {
            return InteractionResult.SUCCESS;
        }
        // A plain throw uses the boomerang's current mode and a radius of 0.
        launch(thrower, hand, stack, ability(player, stack, BOOMERANG).mode(), 0);
        return InteractionResult.CONSUME;
    }

    /**
     * Sneak use is claimed only while the whirl ability is usable.
     */
    @Override
    public boolean wantsSneakUse(Player player, ItemStack stack) {
        return ability(player, stack, WHIRL).usable();
    }

    /**
     * Runs outside use, so it repeats the usability and shared cooldown checks itself; a failed
     * check just returns.
     */
    @Override
    public void sneakUse(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Ability whirl = ability(player, stack, WHIRL);
        if (!whirl.usable() || player.getCooldowns().isOnCooldown(getDefaultInstance())) {
            return;
        }
        // The whirl radius stat is rounded to whole blocks, e.g. 1.5 becomes 2.
        launch(player, hand, stack, WHIRL, (int) Math.round(whirl.stat("radius")));
    }

    /** Throws the pickarang out of the hand (and its twins beside it); it returns to the slot it left. */
    private void launch(ServerPlayer player, InteractionHand hand, ItemStack stack, String mode, int radius) {
        // Even for a whirl, twin rank and cooldown come from the boomerang ability.
        Ability boomerang = ability(player, stack, BOOMERANG);
        // Records where the pick came from: the selected hotbar slot for the main hand, or the
        // offhand slot.
        int slot = hand == InteractionHand.MAIN_HAND
                ? player.getInventory().getSelectedSlot() : Inventory.SLOT_OFFHAND;
        // The hand is emptied before spawning, and the same stack object is passed to every
        // entity.
        player.setItemInHand(hand, ItemStack.EMPTY);
        // Twin rank sends three pickarangs, otherwise one.
        int count = boomerang.rank("twin") ? 3 : 1;
        for (int i = 0; i < count; i++) {
            // The first flies straight, the second TWIN_SPREAD to one side and the third the same
            // amount to the other.
            float yaw = i == 0 ? 0.0F : i == 1 ? TWIN_SPREAD : -TWIN_SPREAD;
            // Only the first entity gets the recorded slot; the twins get -1.
            player.level().addFreshEntity(PickarangEntity.create(player, stack, boomerang,
                    i == 0 ? slot : -1, mode, radius, yaw));
        }
        // Counts one throw per launch, not one per entity.
        boomerang.metric("throws", 1);
        // The cooldown stat is multiplied by 20, e.g. 1.5 gives 30.
        player.getCooldowns().addCooldown(getDefaultInstance(),
                (int) Math.round(boomerang.stat("cooldown") * 20));
        // The pitch varies at random between 1.1 and 1.4.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.6F,
                1.1F + player.getRandom().nextFloat() * 0.3F);
    }
}
