// Stand-in for Minecraft's RecipeManager: vanilla's campfire cooking of raw foods as a plain table; no data-pack recipes.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private static final ResourceKey<Registry<Recipe<?>>> RECIPE = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));

    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        campfire("cooked_beef", Items.BEEF, Items.COOKED_BEEF);
        campfire("cooked_porkchop", Items.PORKCHOP, Items.COOKED_PORKCHOP);
        campfire("cooked_chicken", Items.CHICKEN, Items.COOKED_CHICKEN);
        campfire("cooked_mutton", Items.MUTTON, Items.COOKED_MUTTON);
        campfire("cooked_rabbit", Items.RABBIT, Items.COOKED_RABBIT);
        campfire("cooked_cod", Items.COD, Items.COOKED_COD);
        campfire("cooked_salmon", Items.SALMON, Items.COOKED_SALMON);
        campfire("baked_potato", Items.POTATO, Items.BAKED_POTATO);
        campfire("dried_kelp", Items.KELP, Items.DRIED_KELP);
    }

    private void campfire(String result, Item input, Item output) {
        ResourceKey<Recipe<?>> id = ResourceKey.create(RECIPE, Identifier.withDefaultNamespace(result + "_from_campfire_cooking"));
        recipes.add(new RecipeHolder<>(id, new CampfireCookingRecipe(input, new ItemStack(output), 600)));
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }
}
