// Stand-in for Minecraft's NonNullList: a list that refuses nulls; a sized one is filled with a default.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.Nullable;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final @Nullable E defaultValue;

    protected NonNullList(List<E> list, @Nullable E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    /**
     * Can grow, and accepts a null default at size 0; Minecraft's sized list is fixed-size and
     * always rejects a null default.
     */
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        List<E> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(Objects.requireNonNull(defaultValue));
        return new NonNullList<>(list, defaultValue);
    }

    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... values) {
        // Growable here; Minecraft's is fixed-size.
        NonNullList<E> out = new NonNullList<>(new ArrayList<>(List.of(values)), defaultValue);
        return out;
    }

    public static <E> NonNullList<E> copyOf(Collection<? extends E> values) {
        NonNullList<E> out = create();
        out.addAll(values);
        return out;
    }

    @Override public E get(int index) { return list.get(index); }
    @Override public E set(int index, E value) { return list.set(index, Objects.requireNonNull(value)); }
    @Override public void add(int index, E value) { list.add(index, Objects.requireNonNull(value)); }
    @Override public E remove(int index) { return list.remove(index); }
    @Override public int size() { return list.size(); }

    /** Resets a sized list to its default; empties a growing one. */
    @Override
    public void clear() {
        if (defaultValue == null) {
            list.clear();
        } else {
            list.replaceAll(e -> defaultValue);
        }
    }
}
