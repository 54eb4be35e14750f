// Stand-in for NeoForge's LootModifierManager: reads data/neoforge/loot_modifiers/global_loot_modifiers.json from every
// classpath root ("replace", "entries") and each listed data/<ns>/loot_modifiers/<path>.json, decoded by its "type".
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {}

    /** The active modifiers, read on first use (after registration, when their codecs exist). */
    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        // Read once and then kept for the rest of the JVM, whereas NeoForge's manager reads the
        // modifiers again on each data reload.
        if (modifiers == null) modifiers = load();
        return modifiers;
    }

    private static List<IGlobalLootModifier> load() {
        Set<Identifier> entries = new LinkedHashSet<>();
        // The lists come from classpath roots in the class loader's order, which takes the place
        // of NeoForge's datapack order.
        for (URL url : resources("data/neoforge/loot_modifiers/global_loot_modifiers.json")) {
            JsonObject list = read(url).getAsJsonObject();
            if (list.has("replace") && list.get("replace").getAsBoolean()) entries.clear();
            for (JsonElement entry : list.getAsJsonArray("entries")) entries.add(Identifier.parse(entry.getAsString()));
        }
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (Identifier id : entries) {
            String file = "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json";
            List<URL> found = resources(file);
            if (found.isEmpty()) throw new IllegalStateException("Missing loot modifier " + file);
            JsonElement json = read(found.getFirst());
            Identifier type = Identifier.parse(json.getAsJsonObject().get("type").getAsString());
            MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(type);
            if (codec == null) throw new IllegalStateException("Unknown loot modifier type " + type + " in " + file);
            out.add(codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow());
        }
        return List.copyOf(out);
    }

    private static JsonElement read(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("Reading " + url, e);
        }
    }

    private static List<URL> resources(String name) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return Collections.list((loader != null ? loader : LootModifierManager.class.getClassLoader()).getResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
