package com.norbetix;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** The melee numbers of the relic weapons, as the item's base attribute modifiers. */
public final class Weapons {
    private Weapons() {
    }

    /**
     * Main-hand attack damage and speed, keyed as the item's base modifiers. {@code damage} is what
     * a full hit deals, the player's own base of 1 included (as the tooltip shows it); {@code speed}
     * is added to the player's base attack speed of 4, as for vanilla swords (-2.4).
     */
    public static ItemAttributeModifiers attributes(float damage, float speed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID,
                        damage - 1.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID,
                        speed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
