package com.norbetix;

import com.norbetix.apotheosis.GlaiveAffix;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Mod entry point for Forsaken Relics.
 */
@Mod(NorbeTix.MODID)
public class NorbeTix {
    /**
     * This must match the mod id in the mod metadata. It is also the namespace used by id().
     */
    public static final String MODID = "forsaken_relics";
    public static final Logger LOGGER = LogUtils.getLogger();

    public NorbeTix(IEventBus modBus, ModContainer container) {
        ModRegistry.init(modBus);
        /* Network payloads are registered from a mod bus event. */
        modBus.addListener(ModNetwork::register);
        /* Apotheosis is optional; its affix is only registered when it is loaded. */
        if (ModList.get().isLoaded("apotheosis")) GlaiveAffix.register();
    }

    /**
     * For example, id("divining/common") gives forsaken_relics:divining/common.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }
}
