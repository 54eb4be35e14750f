// Stand-in for Minecraft's Potions: the vanilla potions the mod names, registered as minecraft:<name>.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Holds only swiftness, unlike Minecraft's Potions, which registers every vanilla potion.
 */
public final class Potions {
    public static final Holder<Potion> SWIFTNESS = register("swiftness", new MobEffectInstance(MobEffects.SPEED, 3600));

    private Potions() {
    }

    private static Holder<Potion> register(String name, MobEffectInstance... effects) {
        ResourceKey<Potion> key = ResourceKey.create(Registries.POTION, Identifier.withDefaultNamespace(name));
        return Registry.registerForHolder(BuiltInRegistries.POTION, key, new Potion(name, effects));
    }
}
