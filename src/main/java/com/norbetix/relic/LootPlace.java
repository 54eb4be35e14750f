package com.norbetix.relic;

import java.util.List;
import java.util.regex.Pattern;

/** Where in the world a relic drops. A place matches when the dimension id
 *  matches its dimension regex, the biome id matches one of its biome
 *  regexes, and the loot-table id matches one of its table regexes. */
public enum LootPlace {
  /** Nether-themed chest tables in any dimension, plus ruined portals. */
  NETHER_LIKE(500, ".*", List.of(".*"),
      List.of(
          chests("(nether|infern|hell|chasm|lava|magma|m[eo]lt|fire|flame|blaze|ember|pyre)"),
          "minecraft:chests/ruined_portal")),
  /** Any chest table in the Nether. */
  THE_NETHER(100, "minecraft:the_nether", List.of(".*"), List.of(ANY.pattern)),
  /** End and stronghold chest tables in any dimension. */
  END_LIKE(500, ".*", List.of(".*"), List.of(chests("(end|stronghold)"))),
  /** Any chest table in the End. */
  THE_END(100, "minecraft:the_end", List.of(".*"), List.of(ANY.pattern)),

  /** Biome classes: any chest table in a biome whose id contains one of the
   *  listed words. */
  DESERT(300, biome("(desert|badlands|outback)")),
  /**
   * Words overlap between places (prairie and steppe in SAVANNA and PLAINS, wildwood in FOREST and
   * TROPIC), so one biome can match several places.
   */
  SAVANNA(300, biome("(savanna|steppe|prairie)")),
  FOREST(300, biome("(forest|wood|timberland|silva|wildwood|garden|grove)")),
  MOUNTAIN(300, biome("(mountain|peak|summit|ridge|alp|highland|hill|cliff|height)")),
  AQUATIC(300, biome("(ocean|sea|marine|pelagic|beach|shore|coast|strand|sandbank|river|stream|creek|brook|water|tributary)")),
  TROPIC(300, biome("(jungle|rainforest|tropic|wildwood|thicket|boscage|humid|bamboo)")),
  TAIGA(300, biome("(taiga|pine)")),
  PLAINS(300, biome("(plain|fiel|prairie|steppe|meadow|flat|grass|bush)")),
  SWAMP(300, biome("(swamp|marsh|bog|fen|wetland|quagmire|morass|slough|bayou|mud)")),
  FROST(300, biome("(fro[sz]|ic[ey]|glac|cold|snow)")),
  /**
   * A word matches anywhere after the namespace, so "den" also hits ids containing "garden".
   */
  CAVE(300, biome("(cave|cavern|grotto|hollow|den|chamber|crypt|subterranean)")),

  /** Sculk biomes and the deep dark. */
  SCULK(500, ".*", List.of("[\\w]+:.*(sculk|warden)[\\w_\\/]*", "minecraft:deep_dark"), List.of(ANY.pattern)),

  /** Structures, matched by their chest table ids wherever they generate. */
  VILLAGE(500, ".*", List.of(".*"), List.of(chests("(village|pillage)"))),
  BASTION(500, ".*", List.of(".*"), List.of(chests("(bastion|piglin)"))),
  MINESHAFT(500, ".*", List.of(".*"), List.of(chests("(mine)")));

  public final int weight;
  public final String dimension;
  public final List<String> biomes;
  public final List<String> tables;
  private final Pattern dimensionPattern;
  private final List<Pattern> biomePatterns;
  private final List<Pattern> tablePatterns;

  /** Matches any namespaced chest loot-table id. */
  private static final class ANY {
    /**
     * This lives in a nested class so enum constant arguments can use it; the enum's own static
     * fields come after the constants. At least one word character must follow "chests/".
     */
    static final String pattern = "[\\w]+:chests\\/[\\w_\\/]*[\\w]+[\\w_\\/]*";
  }

  LootPlace(int weight, String dimension, List<String> biomes, List<String> tables) {
    this.weight = weight;
    this.dimension = dimension;
    this.biomes = biomes;
    this.tables = tables;
    // All patterns are compiled once when the enum initializes, so a bad regex fails class
    // loading.
    this.dimensionPattern = Pattern.compile(dimension);
    this.biomePatterns = biomes.stream().map(Pattern::compile).toList();
    this.tablePatterns = tables.stream().map(Pattern::compile).toList();
  }

  /** Any dimension and any chest table, within one biome pattern. */
  LootPlace(int weight, String biome) {
    this(weight, ".*", List.of(biome), List.of(ANY.pattern));
  }

  /** A chest loot-table id containing the given group. */
  private static String chests(String group) {
    // The group may sit anywhere in the path after "chests/":
    // "minecraft:chests/village/village_plains_house" matches VILLAGE.
    return "[\\w]+:chests\\/[\\w_\\/]*" + group + "[\\w_\\/]*";
  }

  /** A namespaced biome id containing the given group. */
  private static String biome(String group) {
    // The ".*" lets the group sit anywhere after the colon: "minecraft:snowy_taiga" matches both
    // TAIGA and FROST.
    return "[\\w]+:.*" + group + "[\\w_\\/]*";
  }

  public boolean matches(String dimensionId, String biomeId, String tableId) {
    // matches() needs the whole id to match, not just a substring. All three parts must match, and
    // checking stops at the first that does not.
    return dimensionPattern.matcher(dimensionId).matches()
        && biomePatterns.stream().anyMatch(p -> p.matcher(biomeId).matches())
        && tablePatterns.stream().anyMatch(p -> p.matcher(tableId).matches());
  }
}
