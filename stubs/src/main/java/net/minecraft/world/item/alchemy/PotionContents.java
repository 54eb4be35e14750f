// Stand-in for Minecraft's PotionContents: a potion, custom effects, colour and name on a potion stack.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
                             List<MobEffectInstance> customEffects, Optional<String> customName) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of(), Optional.empty());
    private static final int WATER_COLOR = 0xFF385DC6;

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of(), Optional.empty());
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    /** The potion's effects, then the custom ones. */
    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    /** The custom colour, else the mean of the effect colours, else water blue. */
    public int getColor() {
        if (customColor.isPresent()) {
            return customColor.get();
        }
        int r = 0;
        int g = 0;
        int b = 0;
        int n = 0;
        for (MobEffectInstance effect : getAllEffects()) {
            int color = effect.getEffect().value().getColor();
            r += color >> 16 & 0xFF;
            g += color >> 8 & 0xFF;
            b += color & 0xFF;
            n++;
        }
        return n == 0 ? WATER_COLOR : 0xFF000000 | r / n << 16 | g / n << 8 | b / n;
    }

    /** Gives the drinker a fresh copy of each effect. */
    public void applyToLivingEntity(LivingEntity entity) {
        for (MobEffectInstance effect : getAllEffects()) {
            entity.addEffect(new MobEffectInstance(effect));
        }
    }
}
