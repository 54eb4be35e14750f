package com.norbetix.compat.relics;

import com.norbetix.relic.ForsakenRelic;

import it.hurts.sskirillss.relics.api.relics.IDocsEntry;
import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;

/**
 * Exposes a Forsaken relic to the Relics API: its template is built from the relic's own spec
 * through {@link RelicTemplates}.
 */
public interface RelicBridge extends IRelicItem, IDocsEntry, ForsakenRelic {
    @Override
    default RelicTemplate constructDefaultRelicTemplate() {
        // A new template is built from spec() on every call, so a changed spec shows up the next
        // time the Relics API asks.
        return RelicTemplates.of(spec());
    }

    @Override
    default String getConfigRoute() {
        // The same route for every bridged relic, so all of them share one config section.
        return "forsaken_relics";
    }
}
