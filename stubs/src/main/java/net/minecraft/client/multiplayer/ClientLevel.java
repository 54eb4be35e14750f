// Stand-in for Minecraft's ClientLevel: the client's view of the server level, sharing its blocks, biomes,
// entities, time and weather; the server player is seen as the local player, and the sounds the world records
// reach the client's sound manager each tick.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private int soundsHeard;

    public ClientLevel(ServerLevel server) {
        super(server);
        soundsHeard = server.recordedSounds().size();
    }

    @Override
    protected Entity viewOf(Entity entity) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && entity.getId() == player.getId() ? player : entity;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    /** Plays the sounds recorded since the last tick, as the server would have sent them. */
    public void tickSounds(SoundManager sounds) {
        List<Sound> recorded = recordedSounds();
        if (soundsHeard > recorded.size()) {
            soundsHeard = 0; // the record was cleared
        }
        while (soundsHeard < recorded.size()) {
            Sound sound = recorded.get(soundsHeard++);
            sounds.play(new SimpleSoundInstance(sound.sound().value(), sound.category(), sound.volume(), sound.pitch(),
                    sound.x(), sound.y(), sound.z()));
        }
    }
}
