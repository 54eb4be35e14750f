// Stand-in for Minecraft's BuiltInRegistries: the static registries; each loads its vanilla entries on first use.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** Every registry by its key: the built-in ones below, and the data-driven ones RegistryAccess makes. */
    public static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "world.level.block.Blocks").defaultTo("air");
    /**
     * Not defaulted here, so an unknown id gives null; Minecraft's fluid registry falls back to
     * empty.
     */
    public static final Registry<Fluid> FLUID = make(Registries.FLUID, "world.level.material.Fluids");
    public static final Registry<Item> ITEM = make(Registries.ITEM, "world.item.Items").defaultTo("air");
    /**
     * Not defaulted here; Minecraft's entity type registry falls back to pig for unknown ids.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, "world.entity.EntityType");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            make(Registries.DATA_COMPONENT_TYPE, "core.component.DataComponents");
    /**
     * Empty here; Minecraft's registry is filled with the vanilla creative tabs.
     */
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE, "world.entity.ai.attributes.Attributes");
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT, "world.effect.MobEffects");
    public static final Registry<Potion> POTION = make(Registries.POTION, "world.item.alchemy.Potions");
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT, "sounds.SoundEvents");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE, "core.particles.ParticleTypes");
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU, "world.inventory.MenuType");
    public static final Registry<RecipeType<?>> RECIPE_TYPE = make(Registries.RECIPE_TYPE, "world.item.crafting.RecipeType");
    public static final Registry<GameEvent> GAME_EVENT = make(Registries.GAME_EVENT, "world.level.gameevent.GameEvent");
    public static final Registry<MapDecorationType> MAP_DECORATION_TYPE =
            make(Registries.MAP_DECORATION_TYPE, "world.level.saveddata.maps.MapDecorationTypes");

    /** A registry filled by the static initialiser of net.minecraft.{bootstrap} (none when null). */
    public static synchronized <T> Registry<T> make(ResourceKey<? extends Registry<T>> key, String bootstrap) {
        Registry<T> registry = new Registry<>(key, bootstrap == null ? null : "net.minecraft." + bootstrap);
        ALL.put(key, registry);
        return registry;
    }
}
