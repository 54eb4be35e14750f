// Stand-in for the game's start and FML's loader: loads the mods (the @Mod classes named by META-INF/neoforge.mods.toml,
// each with its own real mod bus), posts the mod-bus events in the game's order, builds the client, opens a server
// world (on a flat stone floor) with one player, and ticks server then client. main(args): args[0] = ticks to run (default: until stopped).
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Launcher {
    private static final Logger LOGGER = LoggerFactory.getLogger("Launcher");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Registries that others refer to while registering come first; the rest follow in BuiltInRegistries order. */
    private static final List<ResourceKey<?>> FIRST = List.of(Registries.ATTRIBUTE, Registries.DATA_COMPONENT_TYPE,
            Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.BLOCK, Registries.FLUID, Registries.ENTITY_TYPE, Registries.ITEM);

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static @Nullable Minecraft client;
    private static @Nullable Game game;

    private Launcher() {}

    /** The running world; each game tick is one server tick, then one client tick. */
    public record Game(IntegratedServer server, ServerLevel level, ServerPlayer player, Minecraft client) {
        public void tick() {
            server.tick();
            client.tick();
        }

        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) tick();
        }

        /** Leaves the world: the client disconnects, the player logs out and the server stops. */
        public void stop() {
            client.disconnect();
            server.stopServer();
            if (game == this) game = null;
        }
    }

    public static void main(String[] args) {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : -1;
        Minecraft mc = load();
        int tick = 0;
        // Nothing paces this loop, so ticks run back to back as fast as they finish, unlike the
        // game, which aims at 20 ticks a second.
        for (; mc.isRunning() && (ticks < 0 || tick < ticks); tick++) {
            // a client that has not asked for a world by its second tick gets the default one
            if (tick == 1 && game == null) openWorld(defaultSettings());
            if (game != null) game.server().tick();
            mc.tick();
        }
        if (game != null) game.stop();
        LOGGER.info("Stopped after {} ticks", tick);
    }

    /** Loads the mods once per JVM and opens a fresh default world (closing the one open). */
    public static synchronized Game start() {
        load();
        openWorld(defaultSettings());
        return game;
    }

    private static LevelSettings defaultSettings() {
        return new LevelSettings("New World", GameType.SURVIVAL,
                new LevelSettings.DifficultySettings(Difficulty.NORMAL, false, false), true, WorldDataConfiguration.DEFAULT);
    }

    /** Starts a server world with one player and connects the client to it; the client's world starter. */
    private static void openWorld(LevelSettings settings) {
        if (game != null) game.stop();
        IntegratedServer server = new IntegratedServer(settings);
        ServerLevel level = server.overworld();
        // no world generation: a flat stone floor (128 x 128, at y = -1 under the spawn) to stand on
        BlockPos spawn = level.getRespawnData().pos();
        for (int x = -64; x < 64; x++) {
            for (int z = -64; z < 64; z++) level.setBlock(spawn.offset(x, -1, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        ServerPlayer player = new ServerPlayer(server, level, "Dev");
        player.setGameMode(settings.gameType());
        server.getPlayerList().placeNewPlayer(player);
        level.addNewPlayer(player);
        client.connect(server, player);
        game = new Game(server, level, player, client);
        LOGGER.info("Opened world '{}' ({}, {}) with player {}", settings.levelName(), settings.gameType(),
                settings.difficulty(), player.getName().getString());
    }

    private static synchronized Minecraft load() {
        if (client != null) return client;
        client = new Minecraft(new File(System.getProperty("stand-in.gameDir", "run")), Launcher::openWorld);
        for (Class<?> type : findModClasses()) construct(type);
        List<ResourceKey<?>> order = new ArrayList<>(FIRST);
        NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.key(); // makes the NeoForge registries exist
        for (ResourceKey<?> key : new ArrayList<>(BuiltInRegistries.ALL.keySet())) if (!order.contains(key)) order.add(key);
        for (ResourceKey<?> key : order) postModEvent(registerEvent(key));
        postModEvent(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        postModEvent(new RegisterPayloadHandlersEvent());
        List<Runnable> work = new ArrayList<>();
        // Each mod bus gets the setup event in turn on this thread, and the queued work runs right
        // after, whereas FML dispatches common setup to the mods in parallel.
        postModEvent(new FMLCommonSetupEvent(work));
        work.forEach(Runnable::run);
        postModEvent(new RegisterKeyMappingsEvent(client.options));
        postModEvent(new RegisterItemModelsEvent(ItemModels.ID_MAPPER));
        postModEvent(new RegisterRenderStateModifiersEvent(AvatarRenderer.MODIFIERS));
        postModEvent(new EntityRenderersEvent.RegisterRenderers(EntityRenderers.PROVIDERS));
        EntityRenderDispatcher renderers = client.getEntityRenderDispatcher();
        renderers.createRenderers();
        postModEvent(new EntityRenderersEvent.AddLayers(renderers.getPlayerRenderers(), renderers.getEntityModels()));
        logRegistered();
        return client;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RegisterEvent registerEvent(ResourceKey<?> key) {
        return new RegisterEvent((ResourceKey) key, BuiltInRegistries.ALL.get(key));
    }

    private static <T extends Event & IModBusEvent> void postModEvent(T event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    /** Constructs a @Mod class with the mod bus, container or dist its constructor asks for. */
    private static void construct(Class<?> type) {
        String id = type.getAnnotation(Mod.class).value();
        ModContainer mod = MODS.stream().filter(m -> m.getModId().equals(id)).findFirst().orElseGet(() -> {
            ModContainer made = new ModContainer(id, BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build());
            MODS.add(made);
            ModList.get().add(id);
            return made;
        });
        Constructor<?> ctor = type.getConstructors()[0];
        // A constructor parameter of any other type is passed as null here, where FML's mod
        // container rejects a parameter type it does not support.
        Object[] args = Arrays.stream(ctor.getParameterTypes()).map(p -> p == IEventBus.class ? mod.getEventBus()
                : p == ModContainer.class ? mod : p == Dist.class ? Dist.CLIENT : null).toArray();
        try {
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + type.getName(), e);
        }
        LOGGER.info("Constructed {} for mod {}", type.getName(), id);
    }

    /** The @Mod classes for the client in each classpath root that holds a mods.toml, for the mod ids it lists (common ones first). */
    private static List<Class<?>> findModClasses() {
        ClassLoader loader = loader();
        Map<Path, Set<String>> roots = new LinkedHashMap<>();
        try {
            for (URL toml : Collections.list(loader.getResources(MODS_TOML))) {
                Set<String> ids = new LinkedHashSet<>();
                Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
                roots.put(root(toml.toURI()).getParent().getParent(), ids);
            }
            List<Class<?>> found = new ArrayList<>();
            for (Map.Entry<Path, Set<String>> root : roots.entrySet()) {
                try (Stream<Path> files = Files.walk(root.getKey())) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        // A class counts as a mod when its bytes contain the @Mod descriptor,
                        // while FML finds mod classes from the annotation data of its scan of each
                        // mod file.
                        if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
                        String name = root.getKey().relativize(file).toString().replace('/', '.').replace('\\', '.');
                        Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, loader);
                        Mod mod = type.getAnnotation(Mod.class);
                        if (mod != null && Arrays.asList(mod.dist()).contains(Dist.CLIENT) && root.getValue().contains(mod.value())) {
                            found.add(type);
                        }
                    }
                }
            }
            // Classes whose dist includes the dedicated server are constructed before client-only
            // ones, while FML orders mods by their declared dependencies.
            found.sort((a, b) -> Boolean.compare(clientOnly(a), clientOnly(b)));
            return found;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot find the mods", e);
        }
    }

    private static boolean clientOnly(Class<?> type) {
        return !Arrays.asList(type.getAnnotation(Mod.class).dist()).contains(Dist.DEDICATED_SERVER);
    }

    private static Path root(URI uri) throws IOException {
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException open) {
                // already open from an earlier look
            }
        }
        return Path.of(uri);
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : Launcher.class.getClassLoader();
    }

    /** Logs what each mod put into the registries, and its payloads and client registrations. */
    private static void logRegistered() {
        for (ModContainer mod : MODS) {
            String id = mod.getModId();
            for (Registry<?> registry : new ArrayList<>(BuiltInRegistries.ALL.values())) {
                List<String> names = registry.keySet().stream().filter(k -> k.getNamespace().equals(id)).map(k -> k.getPath()).toList();
                if (!names.isEmpty()) LOGGER.info("{}: {} {}: {}", id, names.size(), registry.key().identifier().getPath(), names);
            }
            for (Identifier tab : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                CreativeModeTab shown = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(tab);
                if (tab.getNamespace().equals(id)) {
                    LOGGER.info("{}: tab {} '{}' shows {} items", id, tab, shown.getDisplayName().getString(), shown.getDisplayItems().size());
                }
            }
            List<String> payloads = NetworkRegistry.PAYLOADS.entrySet().stream().filter(e -> e.getKey().getNamespace().equals(id))
                    .map(e -> e.getKey().getPath() + (e.getValue().toServer() ? " to server" : " to client") + " v" + e.getValue().version())
                    .toList();
            LOGGER.info("{}: {} payloads: {}", id, payloads.size(), payloads);
        }
        LOGGER.info("Client: {} key mappings, {} entity renderers, {} item model types, {} avatar render-state modifiers",
                client.options.keyMappings.length, EntityRenderers.PROVIDERS.size(), ItemModels.ID_MAPPER.size(),
                AvatarRenderer.MODIFIERS.size());
        LOGGER.info("Optional mods loaded: {}", System.getProperty("stand-in.mods", ""));
    }
}
