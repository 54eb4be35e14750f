// Stand-in for Minecraft's MobEffects: the vanilla effects the mod names, with their attribute modifiers and periodic actions.
package net.minecraft.world.effect;

import static net.minecraft.world.effect.MobEffectCategory.BENEFICIAL;
import static net.minecraft.world.effect.MobEffectCategory.HARMFUL;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;


/**
 * This stub registers only these effects. Minecraft registers many more, such as blindness,
 * darkness and instant health.
 */
public final class MobEffects {
    /**
     * Absorption carries no attribute modifier here. In Minecraft it also raises the entity's
     * maximum absorption by 4 per level.
     */
    public static final Holder<MobEffect> ABSORPTION = register("absorption",
            new MobEffect(BENEFICIAL, 0x2552A5, false, 1, (level, entity, amp) -> entity.getAbsorptionAmount() > 0.0F));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", new MobEffect(BENEFICIAL, 0x88A3BE));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> HASTE = register("haste", new MobEffect(BENEFICIAL, 0xD9C043)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("effect.haste"), 0.1, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(HARMFUL, 0x587653, false, 1, (level, entity, amp) -> {
        if (entity instanceof net.minecraft.world.entity.player.Player player) player.causeFoodExhaustion(0.005F * (amp + 1));
        return true;
    }));
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", new MobEffect(BENEFICIAL, 0xFDFF84)
            .addAttributeModifier(Attributes.SAFE_FALL_DISTANCE, id("effect.jump_boost"), 1.0, Operation.ADD_VALUE));
    /**
     * Luck carries no attribute modifier in this stub. In Minecraft it adds 1 to the entity's luck
     * attribute.
     */
    public static final Holder<MobEffect> LUCK = register("luck", new MobEffect(BENEFICIAL, 0x59C106));
    public static final Holder<MobEffect> NAUSEA = register("nausea", new MobEffect(HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect(HARMFUL, 0x87A363, false, 25, (level, entity, amp) -> {
        if (entity.getHealth() > 1.0F) entity.hurtServer(level, entity.damageSources().magic(), 1.0F);
        return true;
    }));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect(BENEFICIAL, 0xCD5CAB, false, 50, (level, entity, amp) -> {
        if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
        return true;
    }));
    public static final Holder<MobEffect> RESISTANCE = register("resistance", new MobEffect(BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> SLOWNESS = register("slowness", new MobEffect(HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SPEED = register("speed", new MobEffect(BENEFICIAL, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> STRENGTH = register("strength", new MobEffect(BENEFICIAL, 0xFFC700)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.strength"), 3.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect(HARMFUL, 0x736156, false, 40, (level, entity, amp) -> {
        entity.hurtServer(level, entity.damageSources().wither(), 1.0F);
        return true;
    }));

    private MobEffects() {}

    private static Identifier id(String path) { return Identifier.withDefaultNamespace(path); }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceKey.create(Registries.MOB_EFFECT, id(name)), effect);
    }
}
