package com.norbetix.relic;

import com.norbetix.ModRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Relic leveling: a relic gains experience, climbs levels up to MAX_LEVEL,
 * and earns points that each move one stat one tenth of the way from its
 * initial value to its target. Every RANK_EVERY levels opens a rank tier.
 */
public final class Leveling {
  /**
   * Levels run 0 to 30; a relic at 30 takes no more XP.
   */
  public static final int MAX_LEVEL = 30;
  public static final int STEPS = 10;
  public static final int RANK_EVERY = 5;
  public static final int MAX_RANK = 5;
  /** Multiplier applied to ability experience. */
  public static final double USE_EXPERIENCE = 10.0;

  private Leveling() {}

  public static RelicProgress progress(ItemStack stack) {
    return stack.getOrDefault(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW);
  }

  /** XP needed to climb from {@code level} to the next one:
   *  initialCost / 4 + step / 10 * level. */
  public static double cost(RelicSpec spec, int level) {
    // With initialCost 100 and step 20, level 3 costs 25 + 2 * 3 = 31.
    return spec.leveling().initialCost() / 4.0 + spec.leveling().step() / 10.0 * level;
  }

  /** XP remaining to reach the level cap from the current progress. */
  public static double toMax(RelicSpec spec, RelicProgress progress) {
    if (progress.level() >= MAX_LEVEL) {
      return 0;
    }
    // The total starts negative by the XP already banked toward the current level. The max(0, ...)
    // covers banked XP above the remaining cost.
    double total = -progress.experience();
    for (int level = progress.level(); level < MAX_LEVEL; level++) {
      total += cost(spec, level);
    }
    return Math.max(0, total);
  }

  /** Rank tiers: levels 5/10/15/20/25 open ranks 1..5. */
  public static int rank(int level) {
    // Level 12 gives rank 2. Level 30 gives 30 / 5 = 6, capped to 5.
    return Math.min(MAX_RANK, level / RANK_EVERY);
  }

  public static int rankLevel(int rank) {
    return rank * RANK_EVERY;
  }

  /** The relic's whole spendable budget: STEPS points per stat of every
   *  ability. */
  public static int totalSteps(RelicSpec spec) {
    int total = 0;
    for (RelicSpec.AbilitySpec ability : spec.abilities()) {
      total += ability.stats().size() * STEPS;
    }
    return total;
  }

  /** Points owned at a level - proportional to the level, exactly
   *  totalSteps at MAX_LEVEL. */
  public static int earned(RelicSpec spec, int level) {
    // The product is computed as a long so large budgets cannot overflow, and the level is clamped
    // to 0..30. With 3 stats (30 steps), level 7 gives 7 * 30 / 30 = 7; division floors.
    return (int) ((long) Math.max(0, Math.min(level, MAX_LEVEL)) * totalSteps(spec) / MAX_LEVEL);
  }

  public static int points(RelicSpec spec, RelicProgress progress) {
    // Clamped to 0 when more has been spent than the current level has earned.
    return Math.max(0, earned(spec, progress.level()) - progress.spent());
  }

  public static boolean unlocked(RelicSpec.AbilitySpec ability, int level) {
    return level >= ability.requiredLevel();
  }

  /**
   * A stat's value - the initial midpoint moved steps/10 toward target, clamped to the
   * threshold when the stat has one.
   */
  public static double value(RelicSpec.StatSpec stat, int steps) {
    double initial = (stat.initialMin() + stat.initialMax()) / 2.0;
    // Steps are clamped to 0..10. With an initial range of 2..4 (midpoint 3), target 9 and 4
    // steps: 3 + 6 * 4 / 10 = 5.4.
    double value = initial + (stat.target() - initial) * Math.min(STEPS, Math.max(0, steps)) / STEPS;
    // The threshold clamp is applied after interpolating, so it can cut a stat short of its
    // target.
    return stat.hasThreshold() ? Math.max(stat.thresholdMin(), Math.min(stat.thresholdMax(), value)) : value;
  }

  /** The path of the item's registry key. */
  public static String name(ItemStack stack) {
    return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
  }

  /**
   * Adds XP to the relic, climbing as many levels as it pays for, and
   * announces a level-up to a server player holder. XP is dropped at the
   * level cap.
   */
  public static void addExperience(ItemStack stack, ForsakenRelic relic, double amount, @Nullable LivingEntity holder) {
    if (amount <= 0 || stack.isEmpty()) {
      return;
    }
    RelicSpec spec = relic.spec();
    RelicProgress progress = progress(stack);
    if (progress.level() >= MAX_LEVEL) {
      return;
    }
    int level = progress.level();
    double xp = progress.experience() + amount;
    // One large gain can pay for several levels, and the leftover XP carries into the next level.
    while (level < MAX_LEVEL && xp >= cost(spec, level)) {
      xp -= cost(spec, level);
      level++;
    }
    if (level >= MAX_LEVEL) {
      // Leftover XP at the cap is dropped, so a capped relic stores 0.
      xp = 0;
    }
    int before = progress.level();
    stack.set(ModRegistry.RELIC_PROGRESS.get(), progress.withLevel(level, xp));
    if (level > before && holder instanceof ServerPlayer player) {
      announce(player, stack, spec, level);
    }
  }

  private static void announce(ServerPlayer player, ItemStack stack, RelicSpec spec, int level) {
    // This reads progress back from the stack after it was set, so the unspent count includes
    // points from the new level.
    int unspent = points(spec, progress(stack));
    player.sendOverlayMessage(Component.translatable(
        "message.forsaken_relics.relic_level", stack.getHoverName(), level, unspent)
        .withStyle(ChatFormatting.LIGHT_PURPLE));
    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
        SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5F, 1.4F);
  }

  /** Spend one point on a stat's next step - bounded by points, the
   *  ability's required level, and the STEPS ceiling per stat. */
  public static boolean upgrade(ItemStack stack, ForsakenRelic relic, String abilityId, String statId) {
    RelicSpec.AbilitySpec ability = find(relic, abilityId);
    if (ability == null || !ability.stats().containsKey(statId)) {
      return false;
    }
    RelicProgress progress = progress(stack);
    int steps = progress.upgrades(abilityId, statId);
    if (points(relic.spec(), progress) <= 0
        || !unlocked(ability, progress.level())
        || steps >= STEPS) {
      return false;
    }
    stack.set(ModRegistry.RELIC_PROGRESS.get(), progress.withUpgrade(abilityId, statId, steps + 1));
    return true;
  }

  /** Free respec: clears spent upgrades. */
  public static void reset(ItemStack stack) {
    RelicProgress progress = progress(stack);
    if (progress.spent() > 0) {
      stack.set(ModRegistry.RELIC_PROGRESS.get(), progress.withoutUpgrades());
    }
  }

  /** Drains vanilla experience points into the relic, either enough for the
   *  next level or up to the cap, through {@code addExperience}.
   *  Returns how many points were actually moved. */
  public static int feed(ServerPlayer player, ItemStack stack, ForsakenRelic relic, boolean all) {
    RelicSpec spec = relic.spec();
    RelicProgress progress = progress(stack);
    if (progress.level() >= MAX_LEVEL) {
      return 0;
    }
    // The need may be fractional and is rounded up, so a single-level feed fully pays that level:
    // 12.3 becomes 13.
    double need = all ? toMax(spec, progress) : cost(spec, progress.level()) - progress.experience();
    int move = (int) Math.min(Math.ceil(need), playerPoints(player));
    if (move <= 0) {
      return 0;
    }
    int before = playerPoints(player);
    // The relic gets the drop actually measured from before and after totals, not the requested
    // amount.
    player.giveExperiencePoints(-move);
    int taken = Math.max(0, before - playerPoints(player));
    addExperience(stack, relic, taken, player);
    return taken;
  }

  /** The player's total experience points - levels plus progress within the
   *  current one. */
  public static int playerPoints(Player player) {
    long total = 0;
    for (int level = 0; level < player.experienceLevel; level++) {
      total += pointsForLevel(level);
    }
    // The fraction of the current level is converted to points and rounded.
    total += Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
    // The sum is clamped so very high player levels cannot overflow int.
    return (int) Math.min(Integer.MAX_VALUE, total);
  }

  /** Vanilla points needed to go from {@code level} to the next level. */
  private static int pointsForLevel(int level) {
    // Level 0 costs 7, level 15 costs 37, and level 30 costs 112 points.
    if (level >= 30) {
      return 112 + (level - 30) * 9;
    }
    if (level >= 15) {
      return 37 + (level - 15) * 5;
    }
    return 7 + level * 2;
  }

  /** Resolves an ability of this relic by id, or null. */
  @Nullable
  public static RelicSpec.AbilitySpec find(ForsakenRelic relic, String abilityId) {
    for (RelicSpec.AbilitySpec ability : relic.spec().abilities()) {
      if (ability.id().equals(abilityId)) {
        return ability;
      }
    }
    return null;
  }
}
