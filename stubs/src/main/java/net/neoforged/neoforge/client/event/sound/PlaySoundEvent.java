// Stand-in for NeoForge's PlaySoundEvent: posted when the client is asked to play a sound; a handler may swap it or set null to mute.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;
import org.jspecify.annotations.Nullable;

public class PlaySoundEvent extends Event {
    private @Nullable SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    public @Nullable SoundInstance getSound() { return sound; }
    public void setSound(@Nullable SoundInstance sound) { this.sound = sound; }
}
