// Stand-in for Apotheosis' affix registry: affix files decoded by the codec their "type" names, from
// data/<ns>/affixes/**.json on first lookup (after the mods registered their codecs) or handed to load().
// While Apotheosis is loaded, item tooltips get the descriptions of the stack's valid affixes.
package dev.shadowsoffire.apotheosis.affix;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.placebo.codec.CodecMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ClasspathData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class AffixRegistry {
    public static final CodecMap<Affix> SERIALIZER = new CodecMap<>();
    public static final AffixRegistry INSTANCE = new AffixRegistry();

    private final Map<Identifier, Affix> affixes = new LinkedHashMap<>();
    private boolean loaded;

    static {
        NeoForge.EVENT_BUS.addListener(AffixRegistry::onTooltip);
    }

    private AffixRegistry() {}

    public synchronized Affix load(Identifier id, JsonElement json) {
        Identifier type = Identifier.parse(json.getAsJsonObject().get("type").getAsString());
        var codec = SERIALIZER.getValue(type);
        if (codec == null) throw new IllegalArgumentException("No affix type " + type + " for " + id);
        Affix affix = codec.parse(JsonOps.INSTANCE, json).getOrThrow();
        affix.id = id;
        affixes.put(id, affix);
        return affix;
    }

    private void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            ClasspathData.list("affixes").forEach((key, files) -> files.forEach(json -> load(key, json)));
        }
    }

    public synchronized Affix getValue(Identifier id) {
        ensureLoaded();
        return affixes.get(id);
    }

    /** The loaded affixes that may roll on the stack at the rarity. */
    public synchronized List<Affix> getAvailableAffixes(ItemStack stack, LootCategory category, LootRarity rarity) {
        ensureLoaded();
        return affixes.values().stream().filter(a -> a.canApplyTo(stack, category, rarity)).toList();
    }

    private static void onTooltip(ItemTooltipEvent event) {
        if (!ModList.get().isLoaded("apotheosis")) return;
        AffixHelper.streamAffixes(event.getItemStack()).filter(AffixInstance::isValid)
                // The stand-in builds no attribute tooltip context.
                .forEach(inst -> event.getToolTip().add(inst.getAffix().getDescription(inst, null)));
    }
}
