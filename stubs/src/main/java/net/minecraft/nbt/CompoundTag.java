// Stand-in for Minecraft's CompoundTag: named entries kept as plain values (Integer, Long, Float, Double, Byte for
// booleans, String, nested CompoundTag, List of these), typed getters with fallbacks, and codec store/read.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public final class CompoundTag implements Tag {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public boolean contains(String key) { return entries.containsKey(key); }

    public void remove(String key) { entries.remove(key); }

    /**
     * Returns nothing here, whereas the game's put returns the tag that was stored under the key
     * before.
     */
    public void put(String key, Tag tag) { entries.put(key, tag); }

    public void putInt(String key, int value) { entries.put(key, value); }

    public void putLong(String key, long value) { entries.put(key, value); }

    public void putFloat(String key, float value) { entries.put(key, value); }

    public void putDouble(String key, double value) { entries.put(key, value); }

    public void putBoolean(String key, boolean value) { entries.put(key, (byte) (value ? 1 : 0)); }

    public void putString(String key, String value) { entries.put(key, value); }

    private <T> Optional<T> number(String key, Function<Number, T> as) {
        return entries.get(key) instanceof Number n ? Optional.of(as.apply(n)) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) { return number(key, Number::intValue); }

    public Optional<String> getString(String key) {
        return entries.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return entries.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }

    public long getLongOr(String key, long fallback) { return number(key, Number::longValue).orElse(fallback); }

    public float getFloatOr(String key, float fallback) { return number(key, Number::floatValue).orElse(fallback); }

    public double getDoubleOr(String key, double fallback) { return number(key, Number::doubleValue).orElse(fallback); }

    public boolean getBooleanOr(String key, boolean fallback) { return number(key, n -> n.byteValue() != 0).orElse(fallback); }

    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    /** The compound under the key (live, so changes to it show here), or a new detached empty one. */
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public <T> void store(String key, Codec<T> codec, T value) { entries.put(key, toNbt(codec.write(value))); }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return entries.containsKey(key) ? codec.read(toPlain(entries.get(key))).result() : Optional.empty();
    }

    /** Plain codec tree to entry values: maps become compounds, booleans bytes. */
    private static Object toNbt(Object plain) {
        if (plain instanceof Map<?, ?> map) {
            CompoundTag tag = new CompoundTag();
            map.forEach((k, v) -> tag.entries.put((String) k, toNbt(v)));
            return tag;
        }
        // Lists made here are unmodifiable Java lists, where the game builds mutable ListTag
        // objects, so adding to a stored list fails in this stub.
        if (plain instanceof List<?> list) return list.stream().map(CompoundTag::toNbt).toList();
        return plain instanceof Boolean b ? (Object) (byte) (b ? 1 : 0) : plain;
    }

    private static Object toPlain(Object nbt) {
        if (nbt instanceof CompoundTag tag) {
            Map<String, Object> map = new LinkedHashMap<>();
            tag.entries.forEach((k, v) -> map.put(k, toPlain(v)));
            return map;
        }
        if (nbt instanceof List<?> list) return list.stream().map(CompoundTag::toPlain).toList();
        return nbt;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        entries.forEach((k, v) -> copy.entries.put(k, deepCopy(v)));
        return copy;
    }

    private static Object deepCopy(Object v) {
        if (v instanceof Tag tag) return tag.copy();
        if (v instanceof List<?> list) return list.stream().map(CompoundTag::deepCopy).toList();
        return v;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && entries.equals(t.entries); }

    @Override
    public int hashCode() { return entries.hashCode(); }

    @Override
    public String toString() { return entries.toString(); }
}
