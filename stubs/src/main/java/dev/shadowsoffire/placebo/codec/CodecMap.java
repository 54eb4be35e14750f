// Stand-in for Placebo's CodecMap: codecs of a family of types by type id, for files that name their "type".
package dev.shadowsoffire.placebo.codec;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class CodecMap<V> {
    private final Map<Identifier, Codec<? extends V>> codecs = new LinkedHashMap<>();

    public synchronized void register(Identifier type, Codec<? extends V> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalStateException("Duplicate codec " + type);
    }

    public synchronized Codec<? extends V> getValue(Identifier type) {
        return codecs.get(type);
    }
}
