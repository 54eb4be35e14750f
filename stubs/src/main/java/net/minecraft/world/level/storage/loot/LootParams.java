// Stand-in for Minecraft's LootParams: the level and the keyed values a loot roll is given.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

public final class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;

    private LootParams(ServerLevel level, Map<ContextKey<?>, Object> params) {
        this.level = level;
        this.params = Map.copyOf(params);
    }

    public ServerLevel getLevel() {
        return level;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getOptionalParameter(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public static final class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, @Nullable T value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        /** The parameters, checked against the keys the kind of roll requires. */
        public LootParams create(Set<ContextKey<?>> required) {
            // Only missing keys are rejected. Minecraft's builder takes a key set and also rejects
            // parameters that the set does not allow.
            for (ContextKey<?> key : required) {
                if (!params.containsKey(key)) {
                    throw new IllegalArgumentException("Missing required loot parameter " + key);
                }
            }
            return new LootParams(level, params);
        }
    }
}
