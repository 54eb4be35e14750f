package com.norbetix;

import com.norbetix.compat.curios.CuriosCompat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Where a relic lives: an inventory slot, or one Curios slot (identifier plus index). An empty
 * {@code curio} means an inventory slot.
 */
public record RelicRef(int slot, String curio) {
    /**
     * Fields are encoded as slot then curio. Both sides must use this codec for the order to
     * match.
     */
    public static final StreamCodec<ByteBuf, RelicRef> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RelicRef::slot,
            ByteBufCodecs.STRING_UTF8, RelicRef::curio,
            RelicRef::new);

    public static RelicRef inventory(int slot) {
        return new RelicRef(slot, "");
    }

    /**
     * The index goes into slot and the identifier into curio. An empty identifier would read back
     * as an inventory slot.
     */
    public static RelicRef curios(String identifier, int index) {
        return new RelicRef(index, identifier);
    }

    public boolean isCurio() {
        return !curio.isEmpty();
    }

    public ItemStack get(Player player) {
        if (isCurio()) {
            // Without Curios loaded, curio references read as empty.
            return Worn.curiosLoaded() ? CuriosCompat.stack(player, curio, slot) : ItemStack.EMPTY;
        }
        Inventory inventory = player.getInventory();
        // Out-of-range slots read as empty.
        return slot >= 0 && slot < inventory.getContainerSize() ? inventory.getItem(slot) : ItemStack.EMPTY;
    }

    /**
     * Writes the stack back to its Curios slot; for inventory slots the inventory is only marked
     * changed.
     */
    public void write(Player player, ItemStack stack) {
        // Without Curios loaded, a curio write does nothing.
        if (isCurio()) {
            if (Worn.curiosLoaded()) {
                CuriosCompat.setStack(player, curio, slot, stack);
            }
        } else {
            // Inventory slots get no write here. The stack argument is not stored, and the
            // inventory is only marked changed.
            player.getInventory().setChanged();
        }
    }
}
