// Stand-in for Minecraft's MobEffect: category, colour, attribute modifiers per level and an optional periodic or instant action.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    /** What an effect does on its ticks: returns false to end the effect early. */
    interface Action {
        boolean apply(ServerLevel level, LivingEntity entity, int amplifier);
    }

    private record Modifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {}

    private final MobEffectCategory category;
    private final int color;
    private final boolean instant;
    private final int interval;
    private final Action action;
    private final List<Modifier> modifiers = new ArrayList<>();

    /** An effect with no action of its own. */
    protected MobEffect(MobEffectCategory category, int color) {
        this(category, color, false, 0, null);
    }

    /** An effect that runs its action every interval ticks, halved per level (instant effects run it once). */
    MobEffect(MobEffectCategory category, int color, boolean instant, int interval, Action action) {
        this.category = category;
        this.color = color;
        this.instant = instant;
        this.interval = interval;
        this.action = action;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isInstantenous() { return instant; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        modifiers.add(new Modifier(attribute, id, amount, operation));
        return this;
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        if (action == null) return false;
        if (instant) return duration >= 1;
        int every = interval >> amplifier;
        return every <= 0 || duration % every == 0;
    }

    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return action == null || action.apply(level, entity, amplifier);
    }

    /** Puts the effect's attribute modifiers, scaled by level, on the entity. */
    public void onEffectAdded(LivingEntity entity, int amplifier) {
        for (Modifier m : modifiers) {
            AttributeInstance instance = entity.getAttribute(m.attribute());
            if (instance != null) {
                instance.removeModifier(m.id());
                instance.addTransientModifier(new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation()));
            }
        }
        if (this == MobEffects.ABSORPTION.value()) {
            entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4 * (amplifier + 1)));
        }
    }

    public void onEffectRemoved(LivingEntity entity, int amplifier) {
        for (Modifier m : modifiers) {
            AttributeInstance instance = entity.getAttribute(m.attribute());
            if (instance != null) instance.removeModifier(m.id());
        }
        if (this == MobEffects.ABSORPTION.value()) {
            entity.setAbsorptionAmount(0.0F);
        }
    }
}
