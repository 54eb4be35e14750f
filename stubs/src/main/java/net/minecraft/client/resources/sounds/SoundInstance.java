// Stand-in for Minecraft's SoundInstance: a sound to play, by id, channel, place, volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    boolean isRelative();

    Attenuation getAttenuation();

    double getX();

    double getY();

    double getZ();

    float getVolume();

    float getPitch();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
