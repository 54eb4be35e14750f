package com.norbetix.relic;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Base for every relic item: one lazily built RelicSpec.
 *
 * Identity: items carry their registry key from construction, so item
 * classes build their Properties through identified(), which reads the key
 * handed in by factory().
 */
public abstract class ForsakenRelicItem extends Item implements ForsakenRelic {
  /** The key of the item currently being built by factory(). */
  private static final ThreadLocal<ResourceKey<Item>> REGISTERING = new ThreadLocal<>();

  private RelicSpec spec;

  /**
   * Items built inside factory() get their key even if the subclass never calls identified()
   * itself.
   */
  protected ForsakenRelicItem(Properties properties) {
    super(identified(properties));
  }

  /** Wraps an item constructor so the item's key is available while it is built. */
  public static <T extends Item> Function<Identifier, T> factory(Supplier<T> make) {
    return id -> {
      // The key is kept per thread, so an item built on another thread never picks up this key.
      REGISTERING.set(ResourceKey.create(Registries.ITEM, id));
      try {
        return make.get();
      } finally {
        // The key is removed even when the constructor throws, so it cannot leak into the next
        // item built on this thread.
        REGISTERING.remove();
      }
    };
  }

  /** Stamps the registering key onto properties, if one is set. */
  public static Properties identified(Properties properties) {
    ResourceKey<Item> key = REGISTERING.get();
    // Outside factory(), the properties pass through unchanged.
    return key == null ? properties : properties.setId(key);
  }

  /** The behavior description; runs once, lazily. */
  protected abstract RelicSpec buildSpec();

  @Override
  public final RelicSpec spec() {
    // This is not synchronized, so concurrent first calls can each build a spec; buildSpec must
    // give the same result every time.
    if (spec == null) {
      spec = buildSpec();
    }
    return spec;
  }

  /** Only play the re-equip animation when the slot changed. */
  @Override
  public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
    // Changes to the stack's data in the same slot, such as progress writes, do not replay the
    // animation.
    return slotChanged;
  }

}
