// Stand-in for Minecraft's SimpleSoundInstance: a plain sound at a place in the world, or relative for the GUI.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * As a record in this stub, two sounds with equal fields are equal, unlike Minecraft's class,
 * which compares by identity.
 */
public record SimpleSoundInstance(Identifier getIdentifier, SoundSource getSource, float getVolume, float getPitch,
        double getX, double getY, double getZ, boolean isRelative, Attenuation getAttenuation)
        implements SoundInstance {

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y,
            double z) {
        this(sound.location(), source, volume, pitch, x, y, z, false, Attenuation.LINEAR);
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value().location(), SoundSource.UI, 0.25F, pitch, 0, 0, 0, true,
                Attenuation.NONE);
    }
}
