// Stand-in for Minecraft's server: its levels by dimension, players, recorded commands, queued tasks and the tick
// (queued tasks, then each level, then ServerTickEvent.Post). No networking, saving or world generation.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** A server with the three vanilla dimensions. */
    protected MinecraftServer(LevelSettings settings) {
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension, settings));
        }
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public RegistryAccess registryAccess() { return RegistryAccess.ALL; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    /** Queues a task for the start of the next server tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /**
     * Posts only ServerTickEvent.Post; NeoForge also posts ServerTickEvent.Pre before the tick.
     */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.remove().run();
        for (ServerLevel level : levels.values()) level.tick(() -> true);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Logs every player out, then posts ServerStoppedEvent. */
    public void stopServer() {
        // Unlike NeoForge's server, no ServerStoppingEvent is posted before ServerStoppedEvent.
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) playerList.remove(player);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
