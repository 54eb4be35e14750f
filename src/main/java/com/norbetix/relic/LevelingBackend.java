/*
 * Builds each ability view as a Leveled record that reads the stack's relic progress component
 * again on every call and turns it into usability, stat values and rank checks through Leveling.
 * Writes to that component happen only when the view counts as server-side. When the dev level
 * system property is zero or more, a stack with no progress is given made-up progress at that
 * level.
 */
package com.norbetix.relic;

import com.norbetix.ModRegistry;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Backend that derives an ability's view from the item's own leveling
 * progress.
 */
public final class LevelingBackend extends RelicBackend {
  /** Dev/test only: {@code -Dnorbetix.devlevel=N} gives every stack
   *  without progress level N with each stat upgraded a few steps. */
  private static final int DEV_LEVEL = Integer.getInteger("norbetix.devlevel", -1);

  private static RelicProgress devProgress(ForsakenRelic forsakenRelic) {
    RelicProgress progress = RelicProgress.NEW.withLevel(DEV_LEVEL, 0);
    // STEPS is 10, so each stat gets Math.round(3.5) = 4 upgrade steps.
    int steps = (int) Math.round(Leveling.STEPS * 0.35);
    for (RelicSpec.AbilitySpec ability : forsakenRelic.spec().abilities()) {
      for (String statId : ability.stats().keySet()) {
        progress = progress.withUpgrade(ability.id(), statId, steps);
      }
    }
    return progress;
  }

  @Override
  public Ability ability(
      @Nullable LivingEntity wearer, ItemStack stack, ForsakenRelic forsakenRelic, String abilityId) {
    return new Leveled(forsakenRelic, forsakenRelic.spec().ability(abilityId), stack, wearer);
  }

  /** @param wearer the wearer, or null; decides whether this view runs
   *               server-side */
  private record Leveled(
      ForsakenRelic forsakenRelic, RelicSpec.AbilitySpec abilityspec, ItemStack stack, @Nullable LivingEntity wearer)
      implements Ability {
    private RelicProgress progress() {
      if (DEV_LEVEL >= 0 && !stack.has(ModRegistry.RELIC_PROGRESS.get()) && !stack.isEmpty()) {
        RelicProgress dev = devProgress(forsakenRelic);
        if (server()) {
          // Client-side views return the dev progress without storing it, so their reads match the
          // server's without writing to the stack.
          stack.set(ModRegistry.RELIC_PROGRESS.get(), dev);
        }
        return dev;
      }
      return Leveling.progress(stack);
    }

    @Override
    public boolean usable() {
      return Leveling.unlocked(abilityspec, progress().level());
    }

    @Override
    public double stat(String statId) {
      // For example, initial range 2 to 4 gives midpoint 3; with target 8 and 4 steps the value is
      // 3 + 5 * 4 / 10 = 5.
      return Leveling.value(abilityspec.stat(statId), progress().upgrades(abilityspec.id(), statId));
    }

    @Override
    public boolean rank(String rankId) {
      // Level 12 gives rank 2, so only modifiers of rank 2 or lower apply; an unknown rank id
      // returns false.
      int level = Leveling.rank(progress().level());
      for (RelicSpec.RankModifier rank : abilityspec.rankModifiers()) {
        if (rank.id().equals(rankId)) {
          return rank.rank() <= level;
        }
      }
      return false;
    }

    @Override
    public @Nullable String mode() {
      return AbilityModes.mode(stack, abilityspec);
    }

    private boolean server() {
      // Progress is server-owned state; client-side views never write it.
      return wearer == null || !wearer.level().isClientSide();
    }

    @Override
    public void experience(String source, double amount) {
      if (server()) {
        // Amounts are multiplied by USE_EXPERIENCE, so 0.5 becomes 5 XP.
        Leveling.addExperience(stack, forsakenRelic, amount * Leveling.USE_EXPERIENCE, wearer);
      }
    }

    @Override
    public void metric(String metricId, double amount) {
      if (!server() || amount == 0) {
        return;
      }
      // Builds the increment from a read followed by an absolute write; a zero amount returns
      // early without writing.
      setMetric(metricId, metricValue(metricId) + amount);
    }

    @Override
    public double metricValue(String metricId) {
      return progress().metric(abilityspec.id(), metricId);
    }

    @Override
    public void setMetric(String metricId, double value) {
      if (server() && !stack.isEmpty()) {
        // In dev mode progress() may first store the dev progress, which this call then replaces
        // with the version that has the metric set.
        stack.set(ModRegistry.RELIC_PROGRESS.get(), progress().withMetric(abilityspec.id(), metricId, value));
      }
    }
  }
}
