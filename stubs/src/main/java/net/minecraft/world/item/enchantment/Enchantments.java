// Stand-in for Minecraft's Enchantments: the vanilla enchantments the mod and the stand-in use, registered in the
// level's enchantment registry with vanilla's levels and effects (conditions on targets left out).
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import static net.minecraft.world.item.enchantment.EnchantmentEffectComponents.*;

public final class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", 5, "sharp_weapon",
            Map.of(DAMAGE, new Enchantment.Effect(1.0F, 0.5F)));
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", 2, "sword",
            Map.of(EnchantmentEffectComponents.KNOCKBACK, new Enchantment.Effect(1.0F, 1.0F)));
    public static final ResourceKey<Enchantment> FIRE_ASPECT = register("fire_aspect", 2, "fire_aspect",
            Map.of(POST_ATTACK, new Enchantment.Effect(4.0F, 4.0F)));
    /**
     * Vanilla sweeping edge raises the sweeping damage ratio attribute; it carries no effect here,
     * so EnchantmentHelper finds nothing for it.
     */
    public static final ResourceKey<Enchantment> SWEEPING_EDGE = register("sweeping_edge", 3, "sword", Map.of());
    public static final ResourceKey<Enchantment> LOOTING = register("looting", 3, "sword", Map.of());
    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", 1, "mining_loot", Map.of());
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", 3, "mining_loot", Map.of());
    /**
     * Vanilla power adds damage to arrows the bow fires; with no effect here it changes nothing.
     */
    public static final ResourceKey<Enchantment> POWER = register("power", 5, "bow", Map.of());
    public static final ResourceKey<Enchantment> FLAME = register("flame", 1, "bow",
            Map.of(PROJECTILE_SPAWNED, new Enchantment.Effect(1.0F, 0.0F)));
    /** Infinity: an arrow shot costs nothing. */
    public static final ResourceKey<Enchantment> INFINITY = register("infinity", 1, "bow",
            Map.of(AMMO_USE, new Enchantment.Effect(-1.0F, 0.0F)));
    public static final ResourceKey<Enchantment> MULTISHOT = register("multishot", 1, "crossbow",
            Map.of(PROJECTILE_COUNT, new Enchantment.Effect(2.0F, 2.0F), PROJECTILE_SPREAD, new Enchantment.Effect(10.0F, 0.0F)));
    public static final ResourceKey<Enchantment> PIERCING = register("piercing", 4, "crossbow",
            Map.of(PROJECTILE_PIERCING, new Enchantment.Effect(1.0F, 1.0F)));
    public static final ResourceKey<Enchantment> QUICK_CHARGE = register("quick_charge", 3, "crossbow",
            Map.of(CROSSBOW_CHARGE_TIME, new Enchantment.Effect(-0.25F, -0.25F)));

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> register(String name, int maxLevel, String supported,
                                                     Map<DataComponentType<Enchantment.Effect>, Enchantment.Effect> effects) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
        TagKey<Item> items = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("enchantable/" + supported));
        Registry.register(RegistryAccess.ALL.lookupOrThrow(Registries.ENCHANTMENT), key, new Enchantment(maxLevel, items, effects));
        return key;
    }
}
