// Stand-in helper (no Minecraft counterpart): reads the resources that the game would load from resource and data
// packs, here from the classpath: single files by name, and every data/<ns>/<kind>/**.json of a kind.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

public final class ClasspathData {
    private ClasspathData() {}

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ClasspathData.class.getClassLoader();
    }

    /** Every copy of a resource on the classpath. */
    public static List<URL> resources(String name) {
        try {
            return Collections.list(loader().getResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String text(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Reading " + url, e);
        }
    }

    public static JsonElement json(URL url) {
        return JsonParser.parseString(text(url));
    }

    /** The files data/<ns>/<kind>/<path>.json by id ns:path, each with its copies from all classpath entries. */
    public static Map<Identifier, List<JsonElement>> list(String kind) {
        Map<Identifier, List<JsonElement>> out = new LinkedHashMap<>();
        for (URL root : resources("data")) {
            for (String name : names(root)) {
                int slash = name.indexOf('/');
                if (slash < 0 || !name.endsWith(".json") || !name.startsWith(kind + "/", slash + 1)) continue;
                // For kind loot_table and name mod/loot_table/a/b.json, slash is 3, so the path
                // runs from 15 to 18 and is a/b.
                String path = name.substring(slash + kind.length() + 2, name.length() - 5);
                Identifier id = Identifier.fromNamespaceAndPath(name.substring(0, slash), path);
                out.computeIfAbsent(id, k -> resources("data/" + name).stream().map(ClasspathData::json).toList());
            }
        }
        return out;
    }

    /** The file names below a classpath entry's data/ folder, relative to it, with '/' separators. */
    private static List<String> names(URL root) {
        try {
            if (root.getProtocol().equals("jar")) {
                JarURLConnection jar = (JarURLConnection) root.openConnection();
                // Caching is off so that closing the jar file below cannot close a copy that other
                // readers share.
                jar.setUseCaches(false);
                try (var file = jar.getJarFile()) {
                    return file.stream().map(e -> e.getName()).filter(n -> n.startsWith("data/") && !n.endsWith("/"))
                            .map(n -> n.substring(5)).toList();
                }
            }
            Path dir = Path.of(root.toURI());
            try (Stream<Path> files = Files.walk(dir)) {
                return files.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace('\\', '/')).toList();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Listing " + root, e);
        }
    }
}
