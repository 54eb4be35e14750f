// Stand-in for Minecraft's ServerPlayer: the one player of the server, with its game mode, menus, messages (logged and kept),
// respawn point and teleports. No connection, stats or advancements.
package net.minecraft.server.level;

import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class ServerPlayer extends Player {
    private static final Logger LOGGER = LogUtils.getLogger();

    public final ServerPlayerGameMode gameMode;
    private final MinecraftServer server;
    @Nullable private RespawnConfig respawnConfig;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    /** Where the player respawns: a bed or anchor point and whether it is forced. */
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {}

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    @Override public MinecraftServer getServer() { return server; }
    @Nullable public RespawnConfig getRespawnConfig() { return respawnConfig; }
    public void setRespawnPosition(@Nullable RespawnConfig config, boolean sendMessage) { respawnConfig = config; }

    // Re-declared so the game mode of this package can reach them.
    @Override protected GameType gameType() { return super.gameType(); }
    @Override protected void setGameType(GameType type) { super.setGameType(type); }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, LevelBasedPermissionSet.ALL, false); }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** The chat and overlay messages this player was sent, in order, so a run can read them back. */
    private final List<Component> messages = new ArrayList<>();

    public List<Component> receivedMessages() { return messages; }

    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(message);
        LOGGER.info("[{} {}] {}", getScoreboardName(), overlay ? "overlay" : "chat", message.getString());
    }

    @Override
    public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }

    /** Opens the provider's menu on the server side; the client reads it from containerMenu. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Moves the player to the place in the level (changing dimension if needed), keeping its motion; relative parts are offsets. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
        Vec3 to = new Vec3(relatives.contains(Relative.X) ? getX() + x : x, relatives.contains(Relative.Y) ? getY() + y : y,
                relatives.contains(Relative.Z) ? getZ() + z : z);
        teleport(new TeleportTransition(level, to, getDeltaMovement(), relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot,
                relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot, TeleportTransition.DO_NOTHING));
        return true;
    }
}
