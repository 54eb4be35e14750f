// Stand-in for Minecraft's FluidState: a fluid and its amount (8 for a source).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }
    public int getAmount() { return amount; }
    public boolean isSource() { return !isEmpty() && type.isSource(this); }
    public boolean isEmpty() { return type.isEmpty(); }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
    public boolean is(Fluid fluid) { return type == fluid; }
    public BlockState createLegacyBlock() { return type.createLegacyBlock(amount); }

    /**
     * Compares fluid and amount by value, unlike Minecraft, whose fluid states are shared
     * instances compared by identity.
     */
    @Override
    public boolean equals(Object o) { return o instanceof FluidState f && f.type == type && f.amount == amount; }

    @Override
    public int hashCode() { return type.hashCode() * 31 + amount; }
}
