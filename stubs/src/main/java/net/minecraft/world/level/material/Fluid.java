// Stand-in for Minecraft's Fluid: water or lava, source or flowing; no flow is simulated.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class Fluid {
    private final boolean source;
    private final String name;

    /** name is "water", "lava" or "empty". */
    public Fluid(String name, boolean source) {
        this.name = name;
        this.source = source;
    }

    public FluidState defaultFluidState() { return new FluidState(this, source ? 8 : isEmpty() ? 0 : 7); }
    public boolean isSource(FluidState state) { return source; }
    public boolean isEmpty() { return name.equals("empty"); }
    public boolean is(TagKey<Fluid> tag) { return builtInRegistryHolder().is(tag); }
    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.FLUID.wrapAsHolder(this); }
    public Fluid getSource() { return name.equals("water") ? Fluids.WATER : name.equals("lava") ? Fluids.LAVA : this; }

    public Item getBucket() {
        return name.equals("water") ? Items.WATER_BUCKET : name.equals("lava") ? Items.LAVA_BUCKET : Items.AIR;
    }

    /** The liquid block holding this fluid at the given amount (8 = source). */
    BlockState createLegacyBlock(int amount) {
        if (isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState liquid = (name.equals("water") ? Blocks.WATER : Blocks.LAVA).defaultBlockState();
        // Falling fluid is not modelled. Minecraft adds 8 to the level of falling fluid, while
        // here a flowing level stays within 1 to 7.
        return liquid.setValue(BlockStateProperties.LEVEL, source ? 0 : Math.max(1, Math.min(7, 8 - amount)));
    }

    @Override
    public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
