// Stand-in for Minecraft's Registry: entries by id in registration order, with holders; vanilla content is registered by the class that holds it (Blocks, Items, ...), loaded on the registry's first use.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<Identifier, Identifier> aliases = new LinkedHashMap<>();
    private String bootstrap;
    /** A defaulted registry's entry for ids it does not hold (air for items and blocks), else null. */
    private Identifier defaultId;

    /** A registry whose vanilla entries are registered by the static initialiser of the named class, if present. */
    public Registry(ResourceKey<? extends Registry<T>> key, String bootstrapClass) {
        this.key = key;
        this.bootstrap = bootstrapClass;
    }

    private Registry<T> boot() {
        String name = bootstrap;
        if (name != null) {
            bootstrap = null;
            try {
                Class.forName(name, true, Registry.class.getClassLoader());
            } catch (ClassNotFoundException absent) {
                // no vanilla entries for this registry in the stand-in
            }
        }
        return this;
    }

    public Registry<T> defaultTo(String id) {
        defaultId = Identifier.parse(id);
        return this;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, Identifier.parse(name), value);
    }

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key.identifier(), value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.add(key.identifier(), value);
    }

    /** Adds an entry; a second registration of the same id keeps the first. */
    public synchronized Holder.Reference<T> add(Identifier id, T value) {
        Holder.Reference<T> old = byId.get(id);
        if (old != null) return old;
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.putIfAbsent(value, ref);
        return ref;
    }

    /** NeoForge: an old id that resolves to the entry of another. */
    public synchronized void addAlias(Identifier from, Identifier to) {
        if (!from.equals(to)) aliases.put(from, to);
    }

    private Holder.Reference<T> find(Identifier id) {
        Holder.Reference<T> ref = boot().byId.get(id);
        for (int hops = 0; ref == null && aliases.containsKey(id) && hops < 16; hops++) {
            id = aliases.get(id);
            ref = byId.get(id);
        }
        return ref;
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> ref = boot().byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> ref = find(id);
        if (ref == null && defaultId != null) ref = find(defaultId);
        return ref == null ? null : ref.value();
    }

    public T getValue(ResourceKey<T> key) {
        return key == null ? null : getValue(key.identifier());
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(find(id)).map(Holder.Reference::value);
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(find(id));
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return get(key.identifier());
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }

    public boolean containsKey(Identifier id) {
        return find(id) != null;
    }

    /** The registered holder of a value, or a direct holder for an unregistered one. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = boot().byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public Set<Identifier> keySet() {
        return boot().byId.keySet();
    }

    public Stream<T> stream() {
        return boot().byId.values().stream().map(Holder.Reference::value);
    }

    public int size() {
        return boot().byId.size();
    }

    public Stream<Holder.Reference<T>> listElements() {
        return boot().byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
