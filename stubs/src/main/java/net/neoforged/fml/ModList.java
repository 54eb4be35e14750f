// Stand-in for FML's ModList: the loaded mods are the game, the mods the launcher loaded, and the optional mods
// named in the system property stand-in.mods (comma separated, read on each call so a run can change it).
package net.neoforged.fml;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    /** Called by the launcher for each mod it loads. */
    public void add(String modId) { loaded.add(modId); }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId)
                || Arrays.asList(System.getProperty("stand-in.mods", "").split(",")).contains(modId);
    }
}
