// Stand-in for Minecraft's LootItemCondition: a test on a loot roll; the stand-in reads no conditions from data.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /** Every condition found in a data file is reported as unsupported. */
    Codec<LootItemCondition> DIRECT_CODEC = Codec.STRING.comapFlatMap(
            type -> DataResult.error(() -> "Loot conditions are not rebuilt in the stand-in: " + type),
            condition -> condition.getClass().getName());
}
