package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A worn quiver that stores arrows, supplies them to bows, speeds up bow draws, and can bring
 * fired arrows back once they have come to rest.
 */
public class QuiverItem extends ForsakenRelicItem implements Wearable {

    public static final String QUIVER = "quiver";
    public static final String HOMECOMING = "homecoming";

    /** Marks the extra volley arrows so they do not trigger the quiver again. */
    private static final String VOLLEY_TAG = "forsaken_relics_volley";
    /** Maximum distance, in blocks, between an arrow and its owner for homecoming. */
    private static final double HOMECOMING_RANGE = 64.0;

    /**
     * Ammunition lent from the quiver to a bow: the copy handed to the bow, and its count at that
     * moment. Whatever the copy has lost by the next server tick is taken from the quiver.
     */
    private record Loan(ItemStack quiver, int index, ItemStack copy, int before) {}

    /** An arrow being watched for homecoming. */
    private static final class Flight {
        final AbstractArrow arrow;
        final UUID owner;
        final long returnAt;
        /**
         * Starts at the origin, so the first check normally counts as movement and resets the
         * still count.
         */
        Vec3 last = Vec3.ZERO;
        int still;
        Flight(AbstractArrow arrow, UUID owner, long returnAt) {
            this.arrow = arrow;
            this.owner = owner;
            this.returnAt = returnAt;
        }
    }

    /**
     * At most one outstanding loan per player, keyed by UUID; only the server side writes here,
     * and every entry is settled and cleared at the end of each server tick.
     */
    private static final Map<UUID, Loan> LOANS = new HashMap<>();
    /**
     * Arrows stay here until they return, vanish or stop being pickup-able; only server-side
     * arrows are ever added.
     */
    private static final List<Flight> FLIGHTS = new ArrayList<>();

    /** Accumulated-but-unspent fractional quickdraw, per holder and side — see {@link #onDrawTick}. */
    private static final Map<String, Double> DRAW = new ConcurrentHashMap<>();

    /** Drops a leaving player's quickdraw credit, and all state when the server stops. */
    static {
        // Keys are "<uuid>/c" and "<uuid>/s", so the prefix match drops both the client and the
        // server bank.
        Forget.onLeave(id -> DRAW.keySet().removeIf(key -> key.startsWith(id.toString())));
        // These maps are static, so without clearing they would carry loans, arrows and credit
        // from one server run into the next in the same process.
        Forget.onStop(() -> {
            LOANS.clear();
            FLIGHTS.clear();
            DRAW.clear();
        });
    }

    public QuiverItem() {
        super(new Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    protected RelicSpec buildSpec() {
        return RelicSpec.builder()
                .abilities(RelicSpec.AbilitiesSpec.builder()
                        .ability(RelicSpec.AbilitySpec.builder(QUIVER)
                                .rankModifier(1, "collector")
                                .rankModifier(3, "steady")
                                .rankModifier(5, "volley")
                                .stat(RelicSpec.StatSpec.builder("capacity")
                                        .initialValue(3.0, 4.0)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 9.0)
                                        .formatValue(QuiverItem::whole)
                                        .build())
                                // Fraction of a draw tick saved per tick of drawing.
                                .stat(RelicSpec.StatSpec.builder("quickdraw")
                                        .initialValue(0.05, 0.10)
                                        .thresholdValue(0.0, 0.8)
                                        .targetValue(RelicSpec.Scaling.ADDITIVE, 0.40)
                                        .formatValue(QuiverItem::percent)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("shot").build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("arrows_shot")
                                                .formatValue(QuiverItem::metric).build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 11, 3)
                                        .star(1, 11, 11)
                                        .star(2, 5, 19)
                                        .star(3, 17, 19)
                                        .star(4, 11, 27)
                                        .link(0, 1)
                                        .link(1, 2).link(1, 3)
                                        .link(2, 4).link(3, 4)
                                        .build())
                                .build())
                        .ability(RelicSpec.AbilitySpec.builder(HOMECOMING)
                                .requiredLevel(5)
                                // Seconds after the shot before a resting arrow may return; at least 1.
                                .stat(RelicSpec.StatSpec.builder("delay")
                                        .initialValue(10.0, 8.0)
                                        .thresholdValue(1.0, Double.MAX_VALUE)
                                        .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 2.0)
                                        .formatValue(QuiverItem::whole)
                                        .build())
                                .experienceSources(RelicSpec.ExperienceSpec.builder()
                                        .source("return").build())
                                .statistic(RelicSpec.StatisticSpec.builder()
                                        .metric(RelicSpec.MetricSpec.builder("arrows_returned")
                                                .formatValue(QuiverItem::metric).build())
                                        .build())
                                .research(RelicSpec.ResearchSpec.builder()
                                        .star(0, 6, 6)
                                        .star(1, 16, 6)
                                        .star(2, 11, 16)
                                        .star(3, 11, 26)
                                        .link(0, 2).link(1, 2)
                                        .link(2, 3)
                                        .build())
                                .build())
                        .build())
                .leveling(RelicSpec.LevelingSpec.builder()
                        .initialCost(100.0)
                        .step(150.0)
                        .build())
                .loot(RelicSpec.LootSpec.builder()
                        .entry(LootPlace.VILLAGE, LootPlace.FOREST, LootPlace.PLAINS, LootPlace.MOUNTAIN)
                        .build())
                .build();
    }

    private static Integer whole(Double value) {
        // Rounds to the nearest whole number, e.g. 3.6 shows as 4.
        return (int) Math.round(value);
    }

    /** Quickdraw shown as a percentage. */
    private static Long percent(Double value) {
        // For example, 0.25 shows as 25.
        return Math.round(value * 100.0);
    }

    private static String metric(Double value) {
        return Long.toString(Math.round(value));
    }

    public static boolean isArrow(ItemStack stack) {
        return stack.is(ItemTags.ARROWS) || stack.getItem() instanceof ArrowItem;
    }

    /** Number of arrow stacks the quiver can hold, at least one. */
    private int capacity(LivingEntity player, ItemStack stack) {
        // A capacity stat of 3.4 gives 3 stacks; a stat that rounds to zero or below still allows
        // one stack.
        return Math.max(1, (int) Math.round(ability(player, stack, QUIVER).stat("capacity")));
    }

    /** Index of the selected arrow stack, wrapped to the current contents. */
    public static int selected(ItemStack stack) {
        int size = RelicPouch.contents(stack).size();
        if (size == 0) return 0;
        // floorMod keeps the index in range even when the stored value is negative or the contents
        // have shrunk, e.g. stored 5 with 3 stacks gives 2.
        return Math.floorMod(stack.getOrDefault(ModRegistry.QUIVER_SELECTED.get(), 0), size);
    }

    /** Advance the selection to the next stack and report it in the overlay. */
    public static void cycle(Player player, ItemStack stack) {
        List<ItemStack> quiver = RelicPouch.contents(stack);
        if (quiver.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.forsaken_relics.quiver_empty")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Wraps from the last stack back to the first.
        int slot = (selected(stack) + 1) % quiver.size();
        stack.set(ModRegistry.QUIVER_SELECTED.get(), slot);

        ItemStack drawn = quiver.get(slot);
        player.sendOverlayMessage(Component.translatable("message.forsaken_relics.quiver_selected",
                drawn.getHoverName().copy().withStyle(ChatFormatting.YELLOW), drawn.getCount()));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.5f, 1.5f);
    }

    /** Right click the quiver to cycle the selected arrows. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server cycles and reports; the client still returns SUCCESS so the use counts
        // on both sides.
        if (!level.isClientSide()) cycle(player, stack);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack carried, Slot slot,
                                            ClickAction action, Player player, SlotAccess access) {
        return RelicPouch.clickedWith(stack, carried, action, access,
                capacity(player, stack), QuiverItem::isArrow, selected(stack));
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return RelicPouch.clickedOnSlot(stack, slot, action, player,
                capacity(player, stack), QuiverItem::isArrow, selected(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        List<ItemStack> contents = RelicPouch.contents(stack);
        int selected = selected(stack);
        for (int index = 0; index < contents.size(); index++) {
            ItemStack arrow = contents.get(index);
            tooltip.accept(
                    Component.literal(index == selected ? "▶ " : "   ").withStyle(ChatFormatting.GOLD)
                            .append(arrow.getHoverName().copy()
                                    .withStyle(index == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY))
                            .append(Component.literal(" ×" + arrow.getCount())
                                    .withStyle(ChatFormatting.DARK_GRAY))
            );
        }
        if (contents.isEmpty()) {
            tooltip.accept(Component.translatable("tooltip.forsaken_relics.quiver_empty")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return !RelicPouch.contents(stack).isEmpty();
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int total = RelicPouch.contents(stack).stream().mapToInt(ItemStack::getCount).sum();
        // Measured against the highest starting capacity, in full stacks of 64.
        int max = Math.max(1, (int) Math.round(spec().ability(QUIVER).stat("capacity").initialMax()) * 64);
        // Capped at 13 because the quiver's capacity can grow beyond the starting maximum; e.g.
        // 128 of 256 arrows gives round(6.5) = 7.
        return Math.min(13, Math.round(13.0f * total / max));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0xC8A060;
    }

    @Override
    public void wornTick(LivingEntity wearer, ItemStack stack) {
        // Collects nearby arrows once a second.
        if (!(wearer instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
        Ability quiver = ability(player, stack, QUIVER);
        // Collecting needs the "collector" rank as well as a usable ability.
        if (quiver.usable() && quiver.rank("collector")) {
            RelicPouch.gather(player, stack, capacity(player, stack), QuiverItem::isArrow);
        }
    }

    // region events ------------------------------------------------------

    public static void register() {
        NeoForge.EVENT_BUS.addListener(QuiverItem::onGetProjectile);
        NeoForge.EVENT_BUS.addListener(QuiverItem::onDrawTick);
        NeoForge.EVENT_BUS.addListener(QuiverItem::onArrow);
        NeoForge.EVENT_BUS.addListener(QuiverItem::onServerTick);
    }

    private static ItemStack worn(LivingEntity player) {
        return Worn.find(player, ModRegistry.QUIVER.get());
    }

    /**
     * Hand the shooter a <b>copy</b> of the selected stack, so the bow consumes from it rather
     * than from ours. Remember what was handed out, though — see {@link #settle}. Arrows held in
     * either hand take precedence over the quiver.
     */
    private static void onGetProjectile(LivingGetProjectileEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(event.getProjectileWeaponItemStack().getItem() instanceof ProjectileWeaponItem bow)) return;

        // Returning leaves the projectile the event already holds, so held arrows are used and the
        // quiver is not touched.
        if (isArrow(player.getMainHandItem()) || isArrow(player.getOffhandItem())) return;

        ItemStack quiver = worn(player);
        if (quiver.isEmpty()) return;
        // worn() looks up the registered quiver item, so the cast holds for any non-empty result.
        if (!((QuiverItem) quiver.getItem()).ability(player, quiver, QUIVER).usable()) return;

        List<ItemStack> contents = RelicPouch.contents(quiver);
        if (contents.isEmpty()) return;

        // Prefer the selected arrow, but fall back to the first stack the weapon can use.
        int index = selected(quiver);
        // The selected stack may be something this weapon cannot fire, such as an arrow type a bow
        // does not support.
        if (!bow.getAllSupportedProjectiles().test(contents.get(index))) {
            index = -1;
            for (int i = 0; i < contents.size(); i++) {
                if (bow.getAllSupportedProjectiles().test(contents.get(i))) {
                    index = i;
                    break;
                }
            }
            // No stack in the quiver suits this weapon, so the event is left unchanged.
            if (index < 0) return;
        }

        // The bow shrinks this copy, never the quiver's own stack; the difference is charged back
        // in settle().
        ItemStack copy = contents.get(index).copy();
        event.setProjectileItemStack(copy);

        // Loans are only tracked and settled on the logical server.
        if (!player.level().isClientSide()) {
            // The count is recorded now so settle() can see how many arrows the shot used.
            Loan superseded = LOANS.put(player.getUUID(),
                    new Loan(quiver, index, copy, copy.getCount()));
            // A second loan before the next tick: settle the earlier one now so it is not lost.
            if (superseded != null) settle(superseded);
        }
    }

    /** Settles every outstanding loan; runs once per server tick. */
    private static void settle() {
        // Runs at the end of every server tick, so each loan is settled within the tick in which
        // it was made.
        for (Loan loan : LOANS.values()) {
            settle(loan);
        }
        LOANS.clear();
    }

    /**
     * Take out of the quiver exactly what the copy shows is missing: from the lent stack first,
     * then from other stacks of the same item and components, in slot order.
     */
    private static void settle(Loan loan) {
        // For example, a copy lent with 64 that now holds 63 leaves a shortfall of 1; an unchanged
        // copy settles nothing.
        int shortfall = loan.before() - loan.copy().getCount();
        if (shortfall <= 0) return;

        List<ItemStack> contents = RelicPouch.contents(loan.quiver());

        List<Integer> order = new ArrayList<>();
        // The index is checked because the quiver may now hold fewer stacks than when the loan was
        // made.
        if (loan.index() < contents.size()) order.add(loan.index()); // the stack that was lent
        for (int i = 0; i < contents.size(); i++) {
            if (i != loan.index()) order.add(i); // then the rest, in slot order
        }

        for (int slot : order) {
            ItemStack arrows = contents.get(slot);
            // Checked before the match test so the loop stops as soon as the whole shortfall is
            // covered.
            if (shortfall <= 0) break;
            // Only stacks identical to the lent arrow in item and components are drawn on, so
            // other arrow types stay untouched.
            if (!ItemStack.isSameItemSameComponents(arrows, loan.copy())) continue;
            int take = Math.min(shortfall, arrows.getCount());
            arrows.shrink(take);
            shortfall -= take;
        }
        // The shrunken contents are written back into the quiver in a single step after all stacks
        // are adjusted.
        RelicPouch.store(loan.quiver(), contents);
    }

    /**
     * Quickdraw: each tick of drawing a bow adds the stat to a banked fraction, and every whole
     * point banked shortens the draw by one tick. The remainder carries over between draws.
     */
    private static void onDrawTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(event.getItem().getItem() instanceof BowItem)) return;
        ItemStack quiver = worn(player);
        if (quiver.isEmpty()) return;
        Ability ability = ((QuiverItem) quiver.getItem()).ability(player, quiver, QUIVER);
        if (!ability.usable()) return;

        // Banked separately for the client and the server side.
        String key = player.getUUID() + (player.level().isClientSide() ? "/c" : "/s");
        // With quickdraw 0.25, the credit reaches 1.0 every fourth tick, so each of those ticks
        // removes one tick from the draw.
        double credit = DRAW.getOrDefault(key, 0.0) + ability.stat("quickdraw");
        if (credit >= 1.0) {
            credit -= 1.0;
            // At most one tick is removed per event; any leftover fraction stays banked for later
            // ticks.
            event.setDuration(event.getDuration() - 1);
        }
        DRAW.put(key, credit);
    }

    private static void onArrow(EntityJoinLevelEvent event) {
        // Arrows loaded from disk were not just fired, so they must not trigger shots, volleys or
        // homecoming again.
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;

        // Only freshly fired arrows.
        if (arrow.tickCount > 0) return;
        if (!(arrow.getOwner() instanceof ServerPlayer player)) return;
        // Volley arrows enter the level through this same event; without the tag, each one would
        // fire another volley.
        if (arrow.getPersistentData().getBooleanOr(VOLLEY_TAG, false)) return; // extra volley arrow

        ItemStack quiver = worn(player);
        if (quiver.isEmpty()) return;
        QuiverItem item = (QuiverItem) quiver.getItem();
        Ability quiverAbility = item.ability(player, quiver, QUIVER);
        if (!quiverAbility.usable()) return;

        // Every fresh arrow fired by a wearer counts, whatever the weapon.
        quiverAbility.experience("shot", 0.1);
        quiverAbility.metric("arrows_shot", 1.0);

        // Only fully drawn bow shots count as charged; crossbow bolts and weaker bow shots do not.
        boolean charged = arrow.isCritArrow()
                && arrow.getWeaponItem() != null
                && arrow.getWeaponItem().getItem() instanceof BowItem;
        // Steady is applied before the volley so the extra arrows copy the scaled speed.
        if (charged && quiverAbility.rank("steady")) {
            arrow.setDeltaMovement(arrow.getDeltaMovement().scale(1.25));
        }
        if (charged && quiverAbility.rank("volley")) {
            volley(player, arrow);
        }

        // Watch pickup-able arrows so they can return once the delay has passed.
        Ability ability = item.ability(player, quiver, HOMECOMING);
        if (ability.usable() && arrow.pickup == AbstractArrow.Pickup.ALLOWED) {
            // The delay stat is in seconds; for example, 8 seconds sets the return time 160 ticks
            // after the shot.
            FLIGHTS.add(new Flight(arrow, player.getUUID(),
                    player.level().getGameTime() + Math.round(ability.stat("delay") * 20.0)));
        }
    }

    /**
     * Two more arrows, seven degrees to either side of the lead arrow, at the same speed.
     */
    private static void volley(ServerPlayer player, AbstractArrow lead) {
        // Volley arrows copy the lead arrow's own ammunition; for anything that is not an
        // ArrowItem, no volley is fired.
        ItemStack ammo = lead.getPickupItemStackOrigin();
        if (!(ammo.getItem() instanceof ArrowItem arrowItem)) return;
        float speed = (float) lead.getDeltaMovement().length();
        for (float yaw : new float[]{-7.0f, 7.0f}) {
            // The extra arrows are created from a single-count copy and never draw from the quiver
            // or the inventory.
            AbstractArrow extra = arrowItem.createArrow(player.level(), ammo.copyWithCount(1),
                    player, player.getMainHandItem());
            extra.getPersistentData().putBoolean(VOLLEY_TAG, true);
            ThundercallerItem.shareCharge(lead, extra);
            extra.shootFromRotation(player, player.getXRot(), player.getYRot() + yaw,
                    0.0f, speed, 1.0f);
            extra.setCritArrow(true);
            // Extra arrows cannot be picked up.
            extra.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            // Being CREATIVE_ONLY, these arrows fail the homecoming pickup check and are never
            // watched.
            player.level().addFreshEntity(extra);
        }
    }

    /**
     * Settles loans, then checks watched arrows: one that is gone or no longer pickup-able is
     * dropped; one that has been still for three ticks after its return time comes home if its
     * owner is online and within range.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        // Settling first charges this tick's shots against the quiver before anything else runs.
        settle();
        if (FLIGHTS.isEmpty()) return;
        Iterator<Flight> flights = FLIGHTS.iterator();
        while (flights.hasNext()) {
            Flight flight = flights.next();
            AbstractArrow arrow = flight.arrow;
            // An arrow that has been picked up, or can no longer be picked up, has nothing to
            // return.
            if (arrow.isRemoved() || arrow.pickup != AbstractArrow.Pickup.ALLOWED) {
                flights.remove();
                continue;
            }

            // Count consecutive ticks without movement.
            flight.still = arrow.position().distanceToSqr(flight.last) < 1.0e-6
                    ? flight.still + 1 : 0;
            // A squared distance below 1.0e-6 means it moved less than 0.001 blocks since the last
            // tick.
            flight.last = arrow.position();
            // Both the return time and three still ticks are needed, so an arrow in flight never
            // returns mid-air.
            if (arrow.level().getGameTime() < flight.returnAt || flight.still < 3) continue;

            // Removed before the owner and range checks, so an arrow whose owner is offline or too
            // far is never retried.
            flights.remove();
            if (!(arrow.level().getPlayerByUUID(flight.owner) instanceof ServerPlayer player)) continue;
            // 64 blocks squared is 4096.
            if (player.distanceToSqr(arrow) > HOMECOMING_RANGE * HOMECOMING_RANGE) continue;
            homecoming(player, arrow);
        }
    }

    /** Returns one arrow to the worn quiver, or else to the inventory. */
    private static void homecoming(ServerPlayer player, AbstractArrow arrow) {
        ItemStack quiver = worn(player);
        // Exactly one arrow returns, whatever the count of the pickup stack.
        ItemStack arrows = arrow.getPickupItemStackOrigin().copyWithCount(1);
        if (!quiver.isEmpty()) {
            QuiverItem item = (QuiverItem) quiver.getItem();
            // insert hands back whatever the quiver could not take, and that remainder goes on to
            // the inventory.
            arrows = RelicPouch.insert(quiver, arrows, item.capacity(player, quiver), QuiverItem::isArrow);
        }
        // No room in the quiver or the inventory: the arrow stays where it landed.
        if (!arrows.isEmpty() && !player.getInventory().add(arrows)) return;
        // Experience and the return metric are only recorded while a quiver is worn, even if the
        // arrow went to the inventory.
        if (!quiver.isEmpty()) {
            Ability ability = ((QuiverItem) quiver.getItem()).ability(player, quiver, HOMECOMING);
            ability.experience("return", 0.1);
            ability.metric("arrows_returned", 1.0);
        }

        // The cast holds because only server-side arrows are ever added to FLIGHTS.
        ServerLevel level = (ServerLevel) arrow.level();
        level.sendParticles(ParticleTypes.END_ROD, arrow.getX(), arrow.getY(), arrow.getZ(),
                4, 0.1, 0.1, 0.1, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.3f, 1.8f);
        // Discarded only after the item is stored, so the arrow is never both kept in the world
        // and returned.
        arrow.discard();
    }
    // endregion
}
