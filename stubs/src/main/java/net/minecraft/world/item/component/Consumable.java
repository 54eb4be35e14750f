// Stand-in for Minecraft's Consumable: how long an item takes to eat or drink and what consuming it does.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

public record Consumable(float consumeSeconds, ItemUseAnimation animation, List<ConsumeEffect> onConsumeEffects) {
    public static final Consumable DEFAULT_FOOD = new Consumable(1.6F, ItemUseAnimation.EAT, List.of());
    public static final Consumable DEFAULT_DRINK = new Consumable(1.6F, ItemUseAnimation.DRINK, List.of());

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    /** Feeds the food, applies potion and consume effects, and uses one item up (not in creative). */
    public ItemStack onConsume(Level level, LivingEntity entity, ItemStack stack) {
        // Unlike vanilla, no eating particles or sounds, stats, advancement triggers or consume
        // game event happen here, and the stack's other consume listeners are not run.
        if (!level.isClientSide()) {
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null && entity instanceof Player player) {
                player.getFoodData().eat(food);
            }
            PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
            if (potion != null) {
                potion.applyToLivingEntity(entity);
            }
            for (ConsumeEffect effect : onConsumeEffects) {
                effect.apply(level, stack, entity);
            }
        }
        if (!(entity instanceof Player player && player.hasInfiniteMaterials())) {
            stack.shrink(1);
        }
        return stack;
    }
}
