/*
 * Collects every translation key the mod's code can show and checks each one against the loaded
 * language, gathering failures in a single sorted set that must be empty at the end. Keys come
 * from three places: the registries (items, relic abilities with their modes, rank modifiers,
 * metrics and stats, and entity types), string literals scanned out of the built main sources, and
 * fixed lists for keys that code builds from a prefix. Each key is checked with the number of
 * arguments the code passes, so a translation that wants more arguments than it is given counts as
 * missing.
 */
package com.norbetix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.RelicSpec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;

/** The keys, tooltips and every relic's messages: each translation key that the code shows resolves in en_us.json. */
class LangTest {
    /**
     * Matches a quoted key of the form category.forsaken_relics.rest. A match that ends in a dot
     * is a prefix that code completes at run time, not a whole key.
     */
    private static final Pattern LITERAL = Pattern.compile("\"([a-zA-Z_]+\\.forsaken_relics\\.[a-z_.]*)\"");
    /** Keys put together from a literal prefix, and where the rest comes from. */
    private static final Set<String> COMPOSED = Set.of("message.forsaken_relics.", "direction.forsaken_relics.",
            "golden_eye.forsaken_relics.", "tooltip.forsaken_relics.origin.", "stat.forsaken_relics.");

    /**
     * A TreeSet, so a failure lists each missing key once, in alphabetical order.
     */
    private final Set<String> missing = new TreeSet<>();

    /** The key resolves and, when args >= 0, formats with that many arguments. */
    private void need(String key, int args) {
        // I18n.get formats with an array of nulls. A translation with more placeholders than args
        // fails inside formatting and comes back starting with "Format error": two %s with args 1
        // is caught, while fewer placeholders than args passes. A negative args skips the format
        // check, for literal keys whose arguments the scan cannot count.
        if (!I18n.exists(key) || args >= 0 && I18n.get(key, new Object[args]).startsWith("Format error")) {
            missing.add(key);
        }
    }

    @Test
    void everyKeyTheCodeShowsResolves() throws IOException {
        // The level is kept for the damage type lookup at the end.
        var level = Launcher.start().level();
        for (Item item : BuiltInRegistries.ITEM) {
            // Only this mod's items are checked; vanilla items are skipped.
            if (!BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(NorbeTix.MODID)) continue;
            need(item.getDescriptionId(), 0);
            if (!(item instanceof ForsakenRelic relic)) continue;
            // Ability keys follow relics.description.<item path>.ability.<ability id>. The
            // description line and each rank modifier line are formatted with one argument per
            // stat of the ability.
            String base = "relics.description." + BuiltInRegistries.ITEM.getKey(item).getPath() + ".ability.";
            for (RelicSpec.AbilitySpec ability : relic.spec().abilities()) {
                String key = base + ability.id();
                int values = ability.stats().size();
                need(key, 0);
                need(key + ".description", values);
                ability.modes().forEach(mode -> need(key + ".mode." + mode, 0));
                ability.rankModifiers().forEach(rank -> need(key + ".rank_modifier." + rank.id(), values));
                ability.statistic().metrics().forEach(metric -> need(key + ".statistic." + metric.id(), 0));
                ability.stats().keySet().forEach(stat -> need("stat.forsaken_relics." + stat, 0));
            }
        }
        BuiltInRegistries.ENTITY_TYPE.stream().filter(type -> BuiltInRegistries.ENTITY_TYPE.getKey(type)
                .getNamespace().equals(NorbeTix.MODID)).forEach(type -> need(type.getDescriptionId(), 0));

        // the fixed keys: every literal in the built sources, and the keys put together from a literal prefix
        List<String> prefixes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                // The source path is turned into a class name, so a file under com/norbetix
                // becomes a com.norbetix class name.
                String name = Path.of("src/main/java").relativize(file).toString().replace('/', '.').replace(".java", "");
                try {
                    // Loading without initialising only asks whether the class is in the build.
                    // Files whose class is not found are skipped, so keys in sources that were not
                    // compiled don't count.
                    Class.forName(name, false, getClass().getClassLoader());
                } catch (ClassNotFoundException outOfTheBuild) {
                    continue;
                }
                String source = Files.readString(file);
                Matcher m = LITERAL.matcher(source);
                while (m.find()) {
                    // A literal ending in a dot is kept as a prefix and compared with COMPOSED
                    // below. Any other literal is checked with -1, because its argument count is
                    // unknown.
                    if (m.group(1).endsWith(".")) prefixes.add(m.group(1));
                    else need(m.group(1), -1);
                }
                // message(player, "key", ...) helpers prefix their key with message.forsaken_relics.
                Matcher helper = Pattern.compile("message\\(\\w+, \"(\\w+)\"").matcher(source);
                while (helper.find()) need("message.forsaken_relics." + helper.group(1), -1);
                // A quoted "#name" string is checked as an origin tooltip key that takes no
                // arguments.
                Matcher origin = Pattern.compile("\"#(\\w+)\"").matcher(source);
                while (origin.find()) need("tooltip.forsaken_relics.origin." + origin.group(1), 0);
            }
        }
        // Set equality fails both when a new prefix appears in the sources and when a listed
        // prefix is no longer used there.
        assertEquals(COMPOSED, Set.copyOf(prefixes), "a key is put together in a way this test does not cover");
        // One key per compass point is checked. Below, each vertical word has a _here form with no
        // argument and a _towards form taking one.
        for (String heading : List.of("n", "ne", "e", "se", "s", "sw", "w", "nw")) need("direction.forsaken_relics." + heading, 0);
        for (String vertical : List.of("below", "level", "above")) {
            need("direction.forsaken_relics." + vertical + "_here", 0);
            need("direction.forsaken_relics." + vertical + "_towards", 1);
        }
        for (String mode : GoldenEyeItem.MODES) need("golden_eye.forsaken_relics." + mode, 0);
        need(NorbeTix.id("main").toLanguageKey("key.category"), 0);
        for (GlaiveBonus.Stat stat : GlaiveBonus.Stat.values()) {
            need("affix." + NorbeTix.id("glaive/" + stat.getSerializedName()) + ".desc", 1);
        }
        // The dragon_breath damage type is read from the level's registry, so the checked key
        // follows the msgId its data gives. Its death message takes two arguments, victim then
        // attacker.
        level.damageSources().source(ResourceKey.create(Registries.DAMAGE_TYPE, NorbeTix.id("dragon_breath")), null, null);
        need("death.attack." + level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getValue(NorbeTix.id("dragon_breath")).msgId(), 2); // "<victim> ... <attacker>"
        // Comparing with an empty set makes a failure print every missing key at once.
        assertEquals(Set.of(), missing);
    }
}
