// Stand-in for Minecraft's WeighedSoundEvents: a sound's subtitle key; no sound files are loaded.
package net.minecraft.client.sounds;

import net.minecraft.network.chat.Component;

public record WeighedSoundEvents(String subtitleKey) {
    public Component getSubtitle() {
        return Component.translatable(subtitleKey);
    }
}
