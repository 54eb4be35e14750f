// Stand-in for Minecraft's Language: en_us only; the map of assets/<ns>/lang/en_us.json for "minecraft" and each
// mod id named in a META-INF/neoforge.mods.toml on the classpath, read once.
package net.minecraft.locale;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.util.ClasspathData;

public final class Language {
    private static Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return strings.getOrDefault(key, fallback); }

    public boolean has(String key) { return strings.containsKey(key); }

    private static Map<String, String> load() {
        Set<String> namespaces = new LinkedHashSet<>(Set.of("minecraft"));
        Pattern modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
        for (URL toml : ClasspathData.resources("META-INF/neoforge.mods.toml")) {
            Matcher m = modId.matcher(ClasspathData.text(toml));
            while (m.find()) namespaces.add(m.group(1));
        }
        Map<String, String> strings = new HashMap<>();
        for (String ns : namespaces) {
            for (URL lang : ClasspathData.resources("assets/" + ns + "/lang/en_us.json")) {
                // Values are stored exactly as written, without the game's rewriting of %d and %f
                // style format codes into %s; a key repeated in a later file overwrites the
                // earlier value.
                ClasspathData.json(lang).getAsJsonObject().entrySet()
                        .forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
            }
        }
        return strings;
    }
}
