// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, mirroring a server player.
package net.minecraft.client.player;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player implements ClientAvatarEntity {
    protected AbstractClientPlayer(ClientLevel level, Player mirrorOf) {
        super(mirrorOf, level);
    }
}
