// Stand-in for Minecraft's SoundType: the sound group a block belongs to, with its volume and pitch.
package net.minecraft.world.level.block;

/**
 * Carries no sound events, unlike Minecraft's SoundType.
 */
public class SoundType {
    public static final SoundType STONE = new SoundType(1F, 1F);
    public static final SoundType SLIME_BLOCK = new SoundType(1F, 1F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
}
