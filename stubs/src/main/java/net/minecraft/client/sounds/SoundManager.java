// Stand-in for Minecraft's SoundManager: a sound to play is posted as PlaySoundEvent and, unless a handler
// drops it, recorded as played; no audio is output.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        SoundInstance result = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound)).getSound();
        if (result != null) {
            played.add(result);
        }
    }

    /** The sounds that were played, oldest first. */
    public List<SoundInstance> played() {
        return played;
    }

    /** Vanilla names a sound's subtitle after the sound ("subtitles." + its path); sounds.json is not read. */
    public WeighedSoundEvents getSoundEvent(Identifier sound) {
        return new WeighedSoundEvents("subtitles." + sound.getPath());
    }
}
