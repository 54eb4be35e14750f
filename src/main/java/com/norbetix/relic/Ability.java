package com.norbetix.relic;

import org.jetbrains.annotations.Nullable;

/**
 * A per-ability view handed to behavior code. The active backend decides
 * what the values are, so ability behavior is backend-agnostic.
 */
public interface Ability {
  /** Whether the ability may be used right now. */
  boolean usable();

  /** The resolved (gated, clamped) value of a defined stat. */
  double stat(String statId);

  /** Whether an opt-in rank modifier applies. */
  boolean rank(String rankId);

  /** The ability's current mode - null when the ability has no mode. */
  @Nullable String mode();

  /**
   * Adds experience to the relic for this ability, scaled by the backend.
   * Server-owned: no-op client-side.
   */
  void experience(String source, double amount);

  /**
   * Adds an amount to a named metric; unset metrics count as 0. Server-owned:
   * a no-op client-side.
   */
  void metric(String metricId, double amount);

  /** Returns the current value of a named metric. */
  double metricValue(String metricId);

  /**
   * Sets a named metric to an absolute value instead of incrementing it. Server-owned: a
   * no-op client-side.
   */
  void setMetric(String metricId, double value);
}
