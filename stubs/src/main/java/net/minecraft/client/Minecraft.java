// Stand-in for Minecraft's client: the player and level as views of the one server world, options and key
// mappings, screens, and the client tick (keys to game-mode actions, ClientTickEvent, one drawn frame per tick).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
    private final SoundManager soundManager = new SoundManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemModelResolver);
    private final Consumer<LevelSettings> worldStarter;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public Screen screen;
    @Nullable public HitResult hitResult;
    @Nullable private IntegratedServer singleplayerServer;
    @Nullable private ServerPlayer serverPlayer;
    @Nullable private AbstractContainerMenu shownMenu;
    private boolean running = true;
    private boolean pause;
    private int rightClickDelay;
    private int missTime;
    private boolean wasShiftDown;
    private boolean useByKey;

    /** The launcher builds the client; worldStarter creates its server world and calls {@link #connect}. */
    public Minecraft(File gameDirectory, Consumer<LevelSettings> worldStarter) {
        this.gameDirectory = gameDirectory;
        this.worldStarter = worldStarter;
        instance = this;
        resizeGui();
        setScreen(null);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Joins the server's world: the level and the player become client views sharing its state. */
    public void connect(IntegratedServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        this.serverPlayer = serverPlayer;
        shownMenu = serverPlayer.containerMenu;
        level = new ClientLevel((ServerLevel) serverPlayer.level());
        player = new LocalPlayer(this, level, serverPlayer);
        gameMode = new MultiPlayerGameMode(serverPlayer);
        wasShiftDown = false;
        setScreen(null);
    }

    /** Leaves the world: posts LoggingOut and drops the views. */
    public void disconnect() {
        if (player != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
        singleplayerServer = null;
        serverPlayer = null;
        setScreen(null);
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(worldStarter);
    }

    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return pause;
    }

    /** No resource reload runs here, so no loading overlay is ever up. */
    @Nullable
    public Overlay getOverlay() {
        return null;
    }

    public boolean hasShiftDown() {
        return keyboardHandler.isShiftHeld();
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public DeltaTracker getDeltaTracker() {
        // This stub gives the same fixed tracker on every call. The real client returns its frame
        // timer, whose partial tick changes between frames.
        return DeltaTracker.ONE;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public void resizeGui() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void setScreen(@Nullable Screen next) {
        // Only the no-world case picks a screen here. The real client also shows a death screen,
        // or respawns, when a null screen is set while the player is dead.
        if (next == null && level == null) {
            next = new TitleScreen();
        }
        if (next != null && NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(next)).isCanceled()) {
            return;
        }
        if (screen != null && next != screen) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen));
        }
        screen = next;
        if (next != null) {
            mouseHandler.releaseMouse();
            KeyMapping.releaseAll();
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** The client tick, run by the launcher after each server tick; ends with one frame. */
    public void tick() {
        if (rightClickDelay > 0) {
            rightClickDelay--;
        }
        if (player != null) {
            followServer();
            hitResult = gameRenderer.pick();
        }
        if (screen != null) {
            screen.tick();
        }
        if (screen == null && player != null) {
            handleKeybinds();
        }
        if (player != null && !pause) {
            level.tickSounds(soundManager);
            player.tick(); // a mirror: copies the server player's fields and posts PlayerTickEvent.Post
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // The real client also keeps running when the integrated server is opened to LAN; this
        // stub does not check that.
        pause = singleplayerServer != null && screen != null && screen.isPauseScreen();
        gameRenderer.render(getDeltaTracker());
    }

    /** The shift key goes to the server when it changes; a container the server opens or closes shows here. */
    private void followServer() {
        boolean shift = options.keyShift.isDown();
        if (shift != wasShiftDown) {
            player.setShiftKeyDown(shift);
            wasShiftDown = shift;
        }
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu != shownMenu) {
            if (menu instanceof ChestMenu chest) {
                setScreen(new ContainerScreen(chest, player.getInventory(), Component.empty()));
            } else if (screen instanceof AbstractContainerScreen<?> open && open.getMenu() == shownMenu) {
                setScreen(null);
            }
            shownMenu = menu;
        }
    }

    /**
     * Only the attack and use keys are handled here. The real client also reads the hotbar,
     * inventory, drop, chat and other keys.
     */
    private void handleKeybinds() {
        if (!player.isUsingItem()) {
            useByKey = false;
        }
        if (player.isUsingItem()) {
            if (useByKey && !options.keyUse.isDown()) {
                gameMode.releaseUsingItem(player);
            }
            while (options.keyAttack.consumeClick()) {
            }
            while (options.keyUse.consumeClick()) {
            }
        } else {
            while (options.keyAttack.consumeClick()) {
                startAttack();
            }
            while (options.keyUse.consumeClick()) {
                startUseItem();
            }
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) {
            startUseItem();
        }
        continueAttack(options.keyAttack.isDown() && mouseHandler.isMouseGrabbed());
        if (missTime > 0) {
            missTime--;
        }
    }

    /**
     * This stub starts a use even while a block is being broken or the hands are busy; the real
     * client stops in both cases. On an entity it tries only interact, where the real client first
     * tries interactAt.
     */
    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            var input = new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand);
            if (NeoForge.EVENT_BUS.post(input).isCanceled()) {
                if (input.shouldSwingHand()) {
                    player.swing(hand);
                }
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof EntityHitResult hit) {
                if (consumed(gameMode.interact(player, hit.getEntity(), hand), hand)) {
                    return;
                }
            } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (consumed(result, hand) || result instanceof InteractionResult.Fail) {
                    return;
                }
            }
            if (!stack.isEmpty() && consumed(gameMode.useItem(player, hand), hand)) {
                useByKey = player.isUsingItem();
                return;
            }
        }
    }

    private boolean consumed(InteractionResult result, InteractionHand hand) {
        if (result instanceof InteractionResult.Success success) {
            if (success.swingsHand()) {
                player.swing(hand);
            }
            return true;
        }
        return false;
    }

    private void startAttack() {
        if (missTime > 0 || hitResult == null) {
            return;
        }
        var input = new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (NeoForge.EVENT_BUS.post(input).isCanceled()) {
            if (input.shouldSwingHand()) {
                player.swing(InteractionHand.MAIN_HAND);
            }
            return;
        }
        if (hitResult instanceof EntityHitResult hit) {
            gameMode.attack(player, hit.getEntity());
        } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
        } else {
            // Any miss sets the delay here. The real client sets it only when the game mode has
            // miss time (not in creative), and also resets the attack strength.
            missTime = 10;
        }
        if (input.shouldSwingHand()) {
            player.swing(InteractionHand.MAIN_HAND);
        }
    }

    private void continueAttack(boolean held) {
        if (!held) {
            missTime = 0;
        }
        if (held && missTime <= 0 && !player.isUsingItem() && hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.getBlockPos();
            if (!level.getBlockState(pos).isAir() && gameMode.continueDestroyBlock(pos, hit.getDirection())) {
                player.swing(InteractionHand.MAIN_HAND);
            }
        } else {
            // Here breaking stops whenever the test above fails, including while missTime runs or
            // an item is in use; the real client leaves the break alone in those two cases.
            gameMode.stopDestroyBlock();
        }
    }
}
