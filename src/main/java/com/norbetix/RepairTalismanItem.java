/*
 * Defines a rare, single-stack relic that repairs damaged gear on a timer and spends picked-up
 * experience on repairs. Ticks from the worn slot and from the inventory both reach one throttled
 * tick, which runs a pulse at most once per "interval" stat per talisman stack. A pulse first
 * tries an emergency lifeline, then repairs the player's own items, then nearby containers, then
 * nearby players. A separate experience-pickup listener feeds orb value through each talisman
 * found on the player. Two static weak maps keyed by talisman stack hold the next pulse time and
 * the next lifeline time, so the cooldowns are shared across every tick path.
 */
package com.norbetix;

import com.norbetix.relic.Ability;
import com.norbetix.relic.ForsakenRelicItem;
import com.norbetix.relic.LootPlace;
import com.norbetix.relic.RelicSpec;
import com.norbetix.relic.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

import org.jetbrains.annotations.Nullable;

public class RepairTalismanItem extends ForsakenRelicItem implements Wearable {

  public static final String RESTORATION = "restoration";
  public static final String AURA = "mending_aura";
  public static final String SOUL = "soul_mending";

  /**
   * Ticks are only processed when the player's tickCount is a multiple of this, so a pulse can
   * start up to nine ticks after its interval has passed.
   */
  private static final int CHECK_STEP = 10;
  /**
   * Lifeline cooldown in game ticks, which is one minute at 20 ticks per second.
   */
  private static final long LIFELINE_COOLDOWN = 1200;
  /**
   * Half-width of the block cube scanned by the workshop rank, giving a 9 by 9 by 9 cube centred
   * on the player.
   */
  private static final int WORKSHOP_RADIUS = 4;

  /**
   * Game time at which each talisman stack may pulse again; weak keys let an entry go once its
   * stack is no longer referenced elsewhere.
   */
  private static final Map<ItemStack, Long> NEXT_PULSE = new WeakHashMap<>();
  private static final Map<ItemStack, Long> NEXT_LIFELINE = new WeakHashMap<>();

  public RepairTalismanItem() {
    super(new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
  }

  @Override
  protected RelicSpec buildSpec() {
    // Declares the three abilities and their stats, ranks, experience sources, metrics and
    // research layouts; the string keys here must match those read back in pulse, lifeline, aura
    // and soulMend, and the modes match the strings tested in collect.
    return RelicSpec.builder()
        .abilities(RelicSpec.AbilitiesSpec.builder()
            .ability(RelicSpec.AbilitySpec.builder(RESTORATION)
                .modes("inventory", "equipment", "everything")
                .rankModifier(1, "triage")
                .rankModifier(3, "lifeline")
                .rankModifier(5, "workshop")
                .stat(RelicSpec.StatSpec.builder("amount")
                    .initialValue(1.0, 2.0)
                    .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 8)
                    .formatValue(RepairTalismanItem::whole)
                    .build())
                .stat(RelicSpec.StatSpec.builder("items")
                    .initialValue(1.0, 2.0)
                    .targetValue(RelicSpec.Scaling.ADDITIVE, 10)
                    .formatValue(RepairTalismanItem::whole)
                    .build())
                .stat(RelicSpec.StatSpec.builder("interval")
                    .initialValue(20.0, 14.0)
                    .thresholdValue(1.0, Double.MAX_VALUE)
                    .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 2)
                    .formatValue(RepairTalismanItem::oneDecimal)
                    .build())
                .experienceSources(RelicSpec.ExperienceSpec.builder()
                    .source("repair")
                    .source(RelicSpec.ExperienceSourceSpec.builder("lifeline")
                        .rankModifierVisibilityState("lifeline", RelicSpec.Visibility.OBFUSCATED)
                        .build())
                    .source(RelicSpec.ExperienceSourceSpec.builder("workshop")
                        .rankModifierVisibilityState("workshop", RelicSpec.Visibility.OBFUSCATED)
                        .build())
                    .build())
                .statistic(RelicSpec.StatisticSpec.builder()
                    .metric(RelicSpec.MetricSpec.builder("durability_restored")
                        .formatValue(RepairTalismanItem::metric)
                        .build())
                    .metric(RelicSpec.MetricSpec.builder("items_repaired")
                        .formatValue(RepairTalismanItem::metric)
                        .build())
                    .metric(RelicSpec.MetricSpec.builder("lifelines")
                        .formatValue(RepairTalismanItem::metric)
                        .rankModifierVisibilityState("lifeline", RelicSpec.Visibility.OBFUSCATED)
                        .build())
                    .build())
                .research(RelicSpec.ResearchSpec.builder()
                    .star(0, 11, 4)
                    .star(1, 19, 10)
                    .star(2, 19, 21)
                    .star(3, 11, 27)
                    .star(4, 3, 21)
                    .star(5, 3, 10)
                    .star(6, 11, 15)
                    .link(0, 1)
                    .link(1, 2)
                    .link(2, 3)
                    .link(3, 4)
                    .link(4, 5)
                    .link(5, 0)
                    .link(6, 0)
                    .link(6, 2)
                    .link(6, 4)
                    .build())
                .build())
            .ability(RelicSpec.AbilitySpec.builder(AURA)
                .requiredLevel(5)
                .stat(RelicSpec.StatSpec.builder("radius")
                    .initialValue(4.0, 6.0)
                    .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 16)
                    .formatValue(RepairTalismanItem::oneDecimal)
                    .build())
                .stat(RelicSpec.StatSpec.builder("efficiency")
                    .initialValue(0.25, 0.4)
                    .targetValue(RelicSpec.Scaling.ADDITIVE, 1.0)
                    .formatValue(RepairTalismanItem::percent)
                    .build())
                .experienceSources(RelicSpec.ExperienceSpec.builder()
                    .source("ally_repair")
                    .build())
                .statistic(RelicSpec.StatisticSpec.builder()
                    .metric(RelicSpec.MetricSpec.builder("allies_helped")
                        .formatValue(RepairTalismanItem::metric)
                        .build())
                    .build())
                .research(RelicSpec.ResearchSpec.builder()
                    .star(0, 11, 5)
                    .star(1, 18, 15)
                    .star(2, 11, 25)
                    .star(3, 4, 15)
                    .star(4, 11, 15)
                    .link(0, 4)
                    .link(1, 4)
                    .link(2, 4)
                    .link(3, 4)
                    .link(0, 1)
                    .link(2, 3)
                    .build())
                .build())
            .ability(RelicSpec.AbilitySpec.builder(SOUL)
                .requiredLevel(10)
                .stat(RelicSpec.StatSpec.builder("share")
                    .initialValue(0.2, 0.35)
                    .targetValue(RelicSpec.Scaling.ADDITIVE, 1.0)
                    .formatValue(RepairTalismanItem::percent)
                    .build())
                .stat(RelicSpec.StatSpec.builder("ratio")
                    .initialValue(1.0, 2.0)
                    .targetValue(RelicSpec.Scaling.MULTIPLICATIVE_BASE, 4)
                    .formatValue(RepairTalismanItem::oneDecimal)
                    .build())
                .experienceSources(RelicSpec.ExperienceSpec.builder()
                    .source("soul_mend")
                    .build())
                .statistic(RelicSpec.StatisticSpec.builder()
                    .metric(RelicSpec.MetricSpec.builder("experience_channeled")
                        .formatValue(RepairTalismanItem::metric)
                        .build())
                    .build())
                .research(RelicSpec.ResearchSpec.builder()
                    .star(0, 11, 3)
                    .star(1, 17, 13)
                    .star(2, 14, 25)
                    .star(3, 8, 25)
                    .star(4, 5, 13)
                    .link(0, 1)
                    .link(1, 2)
                    .link(2, 3)
                    .link(3, 4)
                    .link(4, 0)
                    .link(0, 2)
                    .link(0, 3)
                    .build())
                .build())
            .build())
        .leveling(RelicSpec.LevelingSpec.builder()
            .initialCost(100)
            .step(150)
            .build())
        .loot(RelicSpec.LootSpec.builder()
            .entry(LootPlace.VILLAGE, LootPlace.MINESHAFT, LootPlace.DESERT, LootPlace.CAVE)
            .build())
        .build();
  }

  /**
   * Rounds to one decimal place for display, so 3.14 becomes 3.1 and 3.15 becomes 3.2.
   */
  private static Double oneDecimal(Double value) {
    return Math.round(value * 10.0) / 10.0;
  }

  private static Integer whole(Double value) {
    return (int) Math.round(value);
  }

  /**
   * Turns a fraction into a whole percentage, so 0.35 is shown as 35.
   */
  private static Long percent(Double value) {
    return Math.round(value * 100.0);
  }

  private static String metric(Double value) {
    return Long.toString(Math.round(value));
  }

  private static double stat(Ability ability, String stat) {
    return ability.stat(stat);
  }

  /**
   * Skips the experience grant when the amount is not positive and skips the metric when there is
   * no name or a non-positive value, so callers can pass 0 or null to record only one of the two.
   */
  private void award(Player player, ItemStack stack, String ability, String source,
      double experience, String metric, int metricValue) {
    if (experience > 0) {
      ability(player, stack, ability).experience(source, experience);
    }
    if (metric != null && metricValue > 0) {
      ability(player, stack, ability).metric(metric, metricValue);
    }
  }

  // === Repair ===

  static boolean repairable(ItemStack stack) {
    // Excludes talismans so one talisman never repairs itself or another talisman.
    return !stack.isEmpty() && stack.isDamageableItem() && stack.isDamaged()
        && !(stack.getItem() instanceof RepairTalismanItem);
  }

  /**
   * Totals from one repair pass: durability points restored and how many stacks were touched.
   */
  private record Repair(int durability, int items) {
  }

  /**
   * Repairs up to {@code budget} items, each by at most {@code amount} durability.
   */
  private static Repair repair(Collection<ItemStack> stacks, int amount, int budget,
      boolean mostDamagedFirst) {
    // Filters first so the budget is only consumed by items that actually need repair.
    List<ItemStack> damaged = new ArrayList<>();
    for (ItemStack stack : stacks) {
      if (repairable(stack)) {
        damaged.add(stack);
      }
    }
    if (mostDamagedFirst) {
      // Triage order sorts by damaged fraction, highest first; with max 100, damages 5, 1 and 7
      // become 7, 5, 1, so with amount 3 and budget 2 the pass restores 3 and 3 for a total of 6
      // across 2 items.
      damaged.sort(Comparator.comparingDouble(s -> -(double) s.getDamageValue() / s.getMaxDamage()));
    }

    int restored = 0;
    int items = 0;
    for (ItemStack stack : damaged) {
      if (items >= budget) {
        break;
      }
      // Capping at the current damage keeps the stack from going below zero damage.
      int fix = Math.min(amount, stack.getDamageValue());
      if (fix <= 0) {
        continue;
      }
      stack.setDamageValue(stack.getDamageValue() - fix);
      restored += fix;
      items++;
    }
    return new Repair(restored, items);
  }

  /**
   * Includes the humanoid armor slots plus both hands; empty stacks are added too and are filtered
   * out later by repairable.
   */
  private static List<ItemStack> equipment(Player player) {
    List<ItemStack> list = new ArrayList<>();
    for (EquipmentSlot slot : EquipmentSlot.values()) {
      if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
        list.add(player.getItemBySlot(slot));
      }
    }
    list.add(player.getMainHandItem());
    list.add(player.getOffhandItem());
    return list;
  }

  private static Collection<ItemStack> collect(Player player, String mode) {
    // An identity set stops a stack that is both held and in the inventory from being repaired
    // twice in one pass; its iteration order is unspecified, so without triage the budget has no
    // fixed order.
    Set<ItemStack> result = Collections.newSetFromMap(new IdentityHashMap<>());
    result.addAll(equipment(player));
    // "equipment" mode stops at worn and held items, "inventory" adds the other inventory items,
    // and "everything" also adds curio items.
    if (!"equipment".equals(mode)) {
      result.addAll(player.getInventory().getNonEquipmentItems());
    }
    if ("everything".equals(mode)) {
      result.addAll(Worn.curios(player));
    }
    return new ArrayList<>(result);
  }

  /**
   * Collects talismans from curio slots and from carried items.
   */
  static List<ItemStack> findAll(Player player) {
    List<ItemStack> found = new ArrayList<>();
    for (ItemStack stack : Worn.curios(player)) {
      if (stack.getItem() instanceof RepairTalismanItem) {
        found.add(stack);
      }
    }
    for (ItemStack stack : Worn.carried(player)) {
      if (stack.getItem() instanceof RepairTalismanItem) {
        found.add(stack);
      }
    }
    return found;
  }

  @Override
  public void wornTick(LivingEntity wearer, ItemStack stack) {
    // Only server players are handled, so client-side ticks never change durability or cooldowns.
    if (wearer instanceof ServerPlayer player) {
      tick(player, stack);
    }
  }

  @Override
  public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
    // Calls the superclass first so its own inventory handling still runs before the repair tick.
    super.inventoryTick(stack, level, entity, slot);
    if (entity instanceof ServerPlayer player) {
      tick(player, stack);
    }
  }

  private void tick(ServerPlayer player, ItemStack stack) {
    if (player.tickCount % CHECK_STEP != 0 || player.isSpectator()) {
      return;
    }
    long now = player.level().getGameTime();
    Long next = NEXT_PULSE.get(stack);
    // Waits only while the stored time is ahead of now by less than 12000 ticks; a stored time
    // further ahead than that is treated as stale and the pulse runs.
    if (next != null && now < next && next - now < 12000) {
      return;
    }
    Ability restoration = ability(player, stack, RESTORATION);
    if (!restoration.usable()) return;
    // Stores the next time before pulsing; an interval of 14 seconds gives 280 ticks, and the
    // 20-tick floor keeps pulses at least a second apart.
    NEXT_PULSE.put(stack, now + Math.max(20, Math.round(stat(restoration, "interval") * 20)));
    pulse(player, stack, restoration);
  }

  private void pulse(ServerPlayer player, ItemStack talisman, Ability restoration) {
    // Stats are rounded and clamped to at least 1, so each pulse always repairs at least one point
    // on at least one item.
    int amount = Math.max(1, (int) Math.round(stat(restoration, "amount")));
    int budget = Math.max(1, (int) Math.round(stat(restoration, "items")));
    boolean triage = restoration.rank("triage");

    // Lifeline runs before the regular repair so a nearly broken item is raised to half durability
    // before the normal amount is added.
    if (restoration.rank("lifeline")) {
      lifeline(player, talisman);
    }

    Repair own = repair(collect(player, restoration.mode()), amount, budget, triage);
    int restored = own.durability();
    int items = own.items();

    if (restoration.rank("workshop")) {
      Repair shop = repairContainers(player, amount, budget, triage);
      if (shop.items() > 0) {
        // Workshop experience counts at most 60 restored points at 0.03 each, so it never exceeds
        // 1.8 per pulse.
        award(player, talisman, RESTORATION, "workshop",
            Math.min(shop.durability(), 60) * 0.03, null, 0);
        restored += shop.durability();
        items += shop.items();
      }
    }

    if (restored > 0) {
      // Repair experience uses only the player's own durability, capped at 60 points at 0.05 each,
      // up to 3.0 per pulse, while the metric counts container repairs too.
      award(player, talisman, RESTORATION, "repair",
          Math.min(own.durability(), 60) * 0.05, "durability_restored", restored);
      award(player, talisman, RESTORATION, "repair", 0, "items_repaired", items);
      player.level().sendParticles(ParticleTypes.WAX_OFF,
          player.getX(), player.getY() + 1.0, player.getZ(),
          Math.min(8, 2 + items), 0.4, 0.5, 0.4, 0.0);
    }
    // The aura runs on every pulse, even when none of the player's own items needed repair.
    aura(player, talisman, amount, budget);
  }

  /**
   * Restores the first equipped item at or below a tenth of its durability to half durability,
   * at most once per cooldown.
   */
  private void lifeline(ServerPlayer player, ItemStack talisman) {
    long now = player.level().getGameTime();
    Long ready = NEXT_LIFELINE.get(talisman);
    // The cooldown only blocks while the ready time is ahead by no more than the cooldown length,
    // so a stored time further ahead than that is ignored.
    if (ready != null && now < ready && ready - now <= LIFELINE_COOLDOWN) {
      return;
    }
    for (ItemStack stack : equipment(player)) {
      if (!repairable(stack)) {
        continue;
      }
      int max = stack.getMaxDamage();
      // Skips items whose remaining durability is above ten percent; with max 250 and damage 230,
      // 20 remaining is not above 25, so the item is set to damage 125.
      if (max - stack.getDamageValue() > max * 0.10) {
        continue;
      }
      stack.setDamageValue(max / 2);
      // The cooldown starts only when an item was actually saved, so a pulse with nothing at risk
      // does not use it up.
      NEXT_LIFELINE.put(talisman, now + LIFELINE_COOLDOWN);
      award(player, talisman, RESTORATION, "lifeline", 5.0, "lifelines", 1);
      player.sendOverlayMessage(Component.translatable("message.forsaken_relics.talisman_lifeline",
          stack.getHoverName()).withStyle(ChatFormatting.GOLD));
      player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
          SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.5f, 1.5f);
      player.level().sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
          player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.4, 0.6, 0.4, 0.2);
      // Returns after the first saved item, so at most one item is restored per lifeline.
      return;
    }
  }

  private static Repair repairContainers(ServerPlayer player, int amount, int budget,
      boolean triage) {
    ServerLevel level = player.level();
    BlockPos center = player.blockPosition();
    List<ItemStack> stacks = new ArrayList<>();
    Set<Container> containers = Collections.newSetFromMap(new IdentityHashMap<>());
    for (BlockPos pos : BlockPos.betweenClosed(center.offset(-WORKSHOP_RADIUS, -WORKSHOP_RADIUS,
        -WORKSHOP_RADIUS), center.offset(WORKSHOP_RADIUS, WORKSHOP_RADIUS, WORKSHOP_RADIUS))) {
      // The identity set ensures each container is scanned once and later marked changed once.
      if (level.getBlockEntity(pos) instanceof Container container && containers.add(container)) {
        for (int i = 0; i < container.getContainerSize(); i++) {
          ItemStack stack = container.getItem(i);
          if (repairable(stack)) {
            stacks.add(stack);
          }
        }
      }
    }
    Repair result = repair(stacks, amount, budget, triage);
    if (result.items() > 0) {
      // Every scanned container is marked changed when any repair happened, even those whose items
      // were not touched.
      containers.forEach(Container::setChanged);
    }
    return result;
  }

  private void aura(ServerPlayer player, ItemStack talisman, int amount, int budget) {
    Ability aura = ability(player, talisman, AURA);
    if (!aura.usable()) return;
    double radius = stat(aura, "radius");
    // Ally repairs scale from the owner's amount; amount 8 with efficiency 0.4 gives 3.2, rounded
    // to 3, never below 1.
    int allyAmount = Math.max(1, (int) Math.round(amount * stat(aura, "efficiency")));
    int helped = 0;
    for (Player other : player.level().getEntitiesOfClass(Player.class,
        player.getBoundingBox().inflate(radius), p -> p != player && p.isAlive() && !p.isSpectator())) {
      // Allies always get triage order and the same item budget as the owner, restricted to their
      // worn and held items.
      if (repair(equipment(other), allyAmount, budget, true).items() > 0) {
        helped++;
        player.level().sendParticles(ParticleTypes.HAPPY_VILLAGER,
            other.getX(), other.getY() + 1.0, other.getZ(), 4, 0.3, 0.5, 0.3, 0.0);
      }
    }
    if (helped > 0) {
      award(player, talisman, AURA, "ally_repair", helped * 0.5, "allies_helped", helped);
    }
  }

  // === Soul Mending ===

  static void registerEvents() {
    // Low priority lets higher-priority listeners cancel the pickup first, and cancelled events
    // are skipped below.
    NeoForge.EVENT_BUS.addListener(EventPriority.LOW, RepairTalismanItem::onPickupXp);
  }

  private static void onPickupXp(PlayerXpEvent.PickupXp event) {
    if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
      return;
    }
    ExperienceOrb orb = event.getOrb();
    int original = orb.getValue();
    // Each talisman takes its share from what is left of the orb, so later talismans see a smaller
    // value and the loop stops once it reaches zero.
    for (ItemStack talisman : findAll(player)) {
      if (orb.getValue() <= 0) {
        break;
      }
      if (talisman.getItem() instanceof RepairTalismanItem item) {
        item.soulMend(player, talisman, orb);
      }
    }
    // If the orb is still around after the pickup, give it back its original value.
    if (orb.getValue() != original) {
      // The restore is queued on the server thread so it runs after the current pickup has been
      // processed with the reduced value.
      player.level().getServer().execute(() -> {
        if (!orb.isRemoved()) {
          orb.setValue(original);
        }
      });
    }
  }

  private void soulMend(ServerPlayer player, ItemStack talisman, ExperienceOrb orb) {
    Ability soul = ability(player, talisman, SOUL);
    if (!soul.usable()) return;
    // Share of the orb value, with the fractional part granted as one extra point by chance; value
    // 10 with share 0.35 gives 3.5, so 3 or 4 points with even odds.
    double shared = orb.getValue() * stat(soul, "share");
    int available = (int) Math.floor(shared)
        + (player.getRandom().nextDouble() < shared - Math.floor(shared) ? 1 : 0);
    if (available <= 0) return;

    // The ratio is durability points per experience point, floored at 0.1 so the later division
    // stays finite.
    double ratio = Math.max(0.1, stat(soul, "ratio"));
    List<ItemStack> damaged = new ArrayList<>();
    // Uses the restoration ability's mode to pick which items soul mending may reach.
    for (ItemStack stack : collect(player, ability(player, talisman, RESTORATION).mode())) {
      if (repairable(stack)) {
        damaged.add(stack);
      }
    }
    if (damaged.isEmpty()) return;
    damaged.sort(Comparator.comparingDouble(s -> -(double) s.getDamageValue() / s.getMaxDamage()));

    // With 4 points and ratio 2 the pool is 8 durability, spent on the most damaged items first
    // until it runs out.
    int pool = (int) Math.floor(available * ratio);
    int restored = 0;
    for (ItemStack stack : damaged) {
      if (pool <= 0) {
        break;
      }
      int fix = Math.min(pool, stack.getDamageValue());
      stack.setDamageValue(stack.getDamageValue() - fix);
      pool -= fix;
      restored += fix;
    }
    if (restored <= 0) return;

    // Experience taken back is rounded up from the durability actually restored and capped at the
    // orb value; restoring 5 at ratio 2 uses 3.
    int used = Math.min(orb.getValue(), (int) Math.ceil(restored / ratio));
    orb.setValue(orb.getValue() - used);
    award(player, talisman, SOUL, "soul_mend", Math.min(restored, 40) * 0.05,
        "experience_channeled", used);
  }
}
