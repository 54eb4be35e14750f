// Stand-in for Minecraft's LootContextParamSets: for each kind of roll, the keys it must be given.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

import net.minecraft.util.context.ContextKey;

public final class LootContextParamSets {
    public static final Set<ContextKey<?>> CHEST = Set.of(LootContextParams.ORIGIN);

    private LootContextParamSets() {
    }
}
