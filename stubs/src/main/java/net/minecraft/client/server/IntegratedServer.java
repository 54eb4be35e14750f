// Stand-in for Minecraft's IntegratedServer: the server that runs inside the client's JVM; the launcher ticks it.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelSettings;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(LevelSettings settings) { super(settings); }
}
