// Stand-in for NeoForge's DeferredHolder: names a registry entry before it exists; get() works once the registry event ran.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    DeferredHolder(ResourceKey<R> key) { this.key = key; }

    @SuppressWarnings("unchecked")
    void bind(Object value) { this.value = (T) value; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present yet: " + key);
        return value;
    }
}
