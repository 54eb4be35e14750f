// Stand-in for Minecraft's tag loading: tag contents from the vanilla tables below plus every
// data/<ns>/tags/<registry path>/<tag path>.json on the classpath ("values" with ids, #tags and {"id"} entries,
// "replace"). Resolved once per tag and kept.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ClasspathData;

public final class TagLoader {
    private TagLoader() {}

    /** The vanilla (and c: common) tags the mod names: registry path, tag id, members (default namespace minecraft). */
    private static final String[][] VANILLA = {
        {"block", "fire", "fire soul_fire"},
        {"block", "campfires", "campfire soul_campfire"},
        {"block", "candles", "candle white_candle orange_candle magenta_candle light_blue_candle yellow_candle"
                + " lime_candle pink_candle gray_candle light_gray_candle cyan_candle purple_candle blue_candle"
                + " brown_candle green_candle red_candle black_candle"},
        {"block", "crops", "wheat carrots potatoes beetroots melon_stem pumpkin_stem torchflower_crop pitcher_crop"},
        {"block", "saplings", "oak_sapling spruce_sapling birch_sapling jungle_sapling acacia_sapling dark_oak_sapling"
                + " pale_oak_sapling cherry_sapling mangrove_propagule azalea flowering_azalea"},
        {"block", "c:ores", "coal_ore deepslate_coal_ore copper_ore deepslate_copper_ore iron_ore deepslate_iron_ore"
                + " gold_ore deepslate_gold_ore nether_gold_ore redstone_ore deepslate_redstone_ore lapis_ore"
                + " deepslate_lapis_ore diamond_ore deepslate_diamond_ore emerald_ore deepslate_emerald_ore"
                + " nether_quartz_ore ancient_debris"},
        {"block", "mineable/pickaxe", "stone cobblestone mossy_cobblestone stone_bricks mossy_stone_bricks andesite granite"
                + " diorite deepslate cobbled_deepslate sandstone obsidian netherrack end_stone magma_block cauldron"
                + " water_cauldron lava_cauldron brewing_stand #c:ores"},
        {"block", "mineable/axe", "oak_log oak_planks pumpkin melon cocoa bamboo chest campfire soul_campfire"},
        {"block", "mineable/shovel", "dirt grass_block farmland sand gravel soul_sand"},
        {"block", "mineable/hoe", "oak_leaves"},
        {"block", "climbable", "ladder vine scaffolding weeping_vines twisting_vines cave_vines"},
        {"item", "arrows", "arrow tipped_arrow spectral_arrow"},
        {"item", "enchantable/sword", "copper_sword golden_sword iron_sword diamond_sword netherite_sword"},
        {"item", "enchantable/sharp_weapon", "#enchantable/sword"},
        {"item", "enchantable/fire_aspect", "#enchantable/sword"},
        {"item", "enchantable/bow", "bow"},
        {"item", "enchantable/mining_loot", "iron_pickaxe wooden_hoe"},
        {"fluid", "water", "water flowing_water"},
        {"fluid", "lava", "lava flowing_lava"},
        {"damage_type", "bypasses_invulnerability", "out_of_world generic_kill"},
        {"damage_type", "bypasses_cooldown", ""},
        {"damage_type", "is_lightning", "lightning_bolt"},
        {"damage_type", "is_projectile", "arrow trident mob_projectile unattributed_fireball fireball wither_skull"
                + " thrown wind_charge spit"},
        {"damage_type", "witch_resistant_to", "magic indirect_magic sonic_boom thorns"},
    };

    /**
     * Keeps each tag's set from its first lookup, keyed by registry folder and tag id, and nothing
     * ever clears it; the game loads all tags together when data loads and swaps them on a reload.
     */
    private static final Map<String, Set<Identifier>> RESOLVED = new ConcurrentHashMap<>();

    static Set<Identifier> members(Identifier registry, Identifier tag) {
        String dir = registry.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)
                ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath();
        String key = dir + " " + tag;
        Set<Identifier> done = RESOLVED.get(key);
        if (done == null) {
            done = Collections.unmodifiableSet(resolve(dir, tag, new HashSet<>()));
            RESOLVED.put(key, done);
        }
        return done;
    }

    private static Set<Identifier> resolve(String dir, Identifier tag, Set<Identifier> visiting) {
        Set<Identifier> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) return out;
        for (String[] row : VANILLA) {
            if (row[0].equals(dir) && Identifier.parse(row[1]).equals(tag) && !row[2].isEmpty()) {
                for (String id : row[2].split(" ")) add(dir, id, out, visiting);
            }
        }
        String file = "data/" + tag.getNamespace() + "/tags/" + dir + "/" + tag.getPath() + ".json";
        for (URL url : ClasspathData.resources(file)) {
            JsonObject json = ClasspathData.json(url).getAsJsonObject();
            if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
            for (JsonElement value : json.getAsJsonArray("values")) {
                // An object entry adds its id whatever its "required" flag says, and no id is
                // checked against a registry; the game skips a missing optional entry and fails
                // the tag on a missing required one.
                add(dir, value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString(), out, visiting);
            }
        }
        visiting.remove(tag);
        return out;
    }

    /** An id, or with # the members of that tag. */
    private static void add(String dir, String id, Set<Identifier> out, Set<Identifier> visiting) {
        if (id.startsWith("#")) {
            out.addAll(resolve(dir, Identifier.parse(id.substring(1)), visiting));
        } else {
            out.add(Identifier.parse(id));
        }
    }
}
