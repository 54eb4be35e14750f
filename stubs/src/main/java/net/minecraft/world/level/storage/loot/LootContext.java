// Stand-in for Minecraft's LootContext: a roll's parameters, random source and the id of the table being rolled.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private @Nullable Identifier queriedLootTableId;

    public LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public RandomSource getRandom() {
        return random;
    }

    public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
        return params.getOptionalParameter(key);
    }

    /** NeoForge: the table whose loot the global modifiers are changing. */
    public void setQueriedLootTableId(Identifier id) {
        this.queriedLootTableId = id;
    }

    public Identifier getQueriedLootTableId() {
        return queriedLootTableId == null ? Identifier.withDefaultNamespace("empty") : queriedLootTableId;
    }
}
