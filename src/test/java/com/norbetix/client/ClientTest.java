/*
 * Drives a started game from its client side by feeding synthetic GLFW key and mouse events
 * straight into the keyboard and mouse handlers, then checks the results: relic modes, levels and
 * toggles on the stacks, the open screen, tooltip lines, and the render states and GUI text of the
 * last drawn frame. The input helpers at the end turn GUI points into window pixels, and row and
 * data read private layout lists and render-data keys by reflection, so renaming those fields
 * breaks these tests. Each test starts its own game with Launcher.start(), and the dev-run test
 * launches two separate JVMs and reads their logs.
 */
package com.norbetix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbetix.LuggageEntity;
import com.norbetix.ModRegistry;
import com.norbetix.PickarangEntity;
import com.norbetix.QuiverItem;
import com.norbetix.RelicModes;
import com.norbetix.RelicPouch;
import com.norbetix.RoyalBladeEntity;
import com.norbetix.ShadowGlaiveEntity;
import com.norbetix.ShadowSawEntity;
import com.norbetix.ZephyrBladeItem;
import com.norbetix.relic.AbilityModes;
import com.norbetix.relic.ForsakenRelic;
import com.norbetix.relic.Leveling;
import com.norbetix.relic.RankToggles;
import com.norbetix.relic.RelicProgress;
import com.norbetix.relic.RelicSpec;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The client: keys, relic screen, sneak-use, tooltips, drawing and the dev runs. */
class ClientTest {
    /**
     * Key codes as the handlers receive them: G cycles a mode, K opens the relic screen, and left
     * SHIFT is held for sneaking, for feeding to the cap and for tooltip details.
     */
    private static final int G = GLFW.GLFW_KEY_G, K = GLFW.GLFW_KEY_K, SHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;

    /**
     * The rod's modal ability starts on mode index 0, so each G press moves it one index on; with
     * the bow in hand the same key steps the quiver's selected stack instead, and inside a
     * container screen the hovered item takes both keys even while the bow is held.
     */
    @Test
    void gCyclesTheHeldOrHoveredRelicOrTheQuiverAndKOpensTheRelicScreen() {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.client();
        Inventory inv = game.player().getInventory();
        inv.setItem(0, new ItemStack(ModRegistry.DIVINING_ROD.get()));
        RelicSpec.AbilitySpec modal = RelicModes.modal((ForsakenRelic) ModRegistry.DIVINING_ROD.get());
        ItemStack quiver = new ItemStack(ModRegistry.QUIVER.get());
        // Eighty arrows are more than one stack of 64, so the pouch holds two stacks and the
        // quiver's selection has an index 1 to move to.
        RelicPouch.insert(quiver, new ItemStack(Items.ARROW, 80), 9, QuiverItem::isArrow); // two stacks
        inv.setItem(9, quiver);
        inv.setItem(1, new ItemStack(Items.BOW));
        inv.setSelectedSlot(0);

        tap(mc, G);
        // The mode change is read from the inventory only after a tick, while the Escape further
        // down closes the screen at once.
        game.tick();
        assertEquals(modal.modes().get(1), AbilityModes.mode(inv.getItem(0), modal));
        inv.setSelectedSlot(1);
        tap(mc, G);
        game.tick();
        // Holding the bow, G leaves the rod alone and moves the quiver in slot 9 from stack 0 to
        // stack 1.
        assertEquals(1, QuiverItem.selected(inv.getItem(9)));

        inv.setSelectedSlot(0);
        tap(mc, K);
        game.tick();
        assertInstanceOf(RelicScreen.class, mc.screen);
        tap(mc, GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.screen);

        // Inside a container screen both keys act on the hovered relic (the rod, in hotbar slot 0).
        inv.setSelectedSlot(1);
        // The bow stays selected, so only the hover can make the keys reach the rod.
        InventoryScreen screen = openInventoryOverSlot0(mc);
        tap(mc, G);
        // The first G already moved the mode to index 1, so this one reaches index 2, with no tick
        // in between.
        assertEquals(modal.modes().get(2), AbilityModes.mode(inv.getItem(0), modal));
        tap(mc, K);
        assertInstanceOf(RelicScreen.class, mc.screen);
        tap(mc, GLFW.GLFW_KEY_ESCAPE);
        // A relic screen opened from a container screen returns to that screen on Escape instead
        // of closing everything as it did earlier in this test.
        assertSame(screen, mc.screen);
    }

    /**
     * Level 5 gives the rod points to spend, and 100 experience levels are enough to feed it one
     * level and then up to the cap; each click lands a few GUI pixels inside the first row of a
     * list the screen laid out in its last frame.
     */
    @Test
    void relicScreenClicksSendRelicActionsThatChangeTheStack() throws ReflectiveOperationException {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.client();
        ServerPlayer player = game.player();
        Inventory inv = player.getInventory();
        ItemStack rod = new ItemStack(ModRegistry.DIVINING_ROD.get());
        rod.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0));
        inv.setItem(0, rod);
        inv.setSelectedSlot(0);
        player.giveExperienceLevels(100);
        RelicSpec.AbilitySpec divination = RelicModes.modal((ForsakenRelic) rod.getItem());
        tap(mc, K);
        game.tick(); // the screen opens, then a frame lays out its rows

        int[] plus = row(mc.screen, "pluses");
        click(mc, plus[0] + 5, plus[1] + 5);
        // The spent point is already on the stack when the click returns; the following tick lets
        // the screen lay its rows out again before the next row is read.
        assertEquals(1, Leveling.progress(inv.getItem(0)).spent());
        game.tick();
        int[] mode = row(mc.screen, "modeRows");
        click(mc, mode[0] + 2, mode[1] + 5);
        assertEquals(divination.modes().get(1), AbilityModes.mode(inv.getItem(0), divination));
        game.tick();
        int[] rank = row(mc.screen, "rankRows");
        // rank[5] is used below as the index into the ability's rank modifiers, so the clicked row
        // names the modifier that must now be switched off.
        click(mc, rank[0] + 2, rank[1] + 2);
        assertTrue(RankToggles.isOff(inv.getItem(0), divination.id(), divination.rankModifiers().get(rank[5]).id()));

        // The screen's first two children are the Feed and Reset buttons, in that order.
        AbstractWidget feed = mc.screen.children().get(0);
        AbstractWidget reset = mc.screen.children().get(1);
        click(mc, feed.getX() + 2, feed.getY() + 2); // the next level
        assertEquals(6, Leveling.progress(inv.getItem(0)).level());
        key(mc, SHIFT, GLFW.GLFW_PRESS);
        click(mc, feed.getX() + 2, feed.getY() + 2); // with SHIFT: up to the cap
        // SHIFT is released right after the click so it is not down during the Reset click.
        key(mc, SHIFT, GLFW.GLFW_RELEASE);
        assertEquals(Leveling.MAX_LEVEL, Leveling.progress(inv.getItem(0)).level());
        click(mc, reset.getX() + 2, reset.getY() + 2);
        // Reset refunds every spent point but keeps the level, which stays at the cap for the
        // scrolling check below.
        assertEquals(0, Leveling.progress(inv.getItem(0)).spent());

        // Scrolled down, the mode row slips under the header (the list starts 24 below the Feed button): a click there is not the row's.
        mc.screen.mouseScrolled(0, 0, 0, -20);
        // The tick redraws the screen so the mode row's stored position reflects the scroll.
        game.tick();
        mode = row(mc.screen, "modeRows");
        assertTrue(mode[1] + 1 < feed.getY() + 24, "mode row at " + mode[1]);
        String shown = AbilityModes.mode(inv.getItem(0), divination);
        // The y offset of 1 keeps the click within the row yet above the list's top edge, so the
        // header takes it and the mode must not change.
        click(mc, mode[0] + 2, mode[1] + 1);
        assertEquals(shown, AbilityModes.mode(inv.getItem(0), divination));
    }

    /**
     * SHIFT is pressed and a tick passes before each sneaking use so the player is sneaking when
     * the right click arrives; the first use, below level 5, stays the whirlwind and leaves a
     * cooldown, then level 5 is written onto the stack and only a use while sneaking starts the
     * guard.
     */
    @Test
    void sneakAndUseSendsSneakUseAndRunsTheItemsSneakUse() {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.client();
        Inventory inv = game.player().getInventory();
        ItemStack blade = new ItemStack(ModRegistry.ZEPHYR_BLADE.get());
        inv.setItem(0, blade);
        inv.setSelectedSlot(0);
        key(mc, SHIFT, GLFW.GLFW_PRESS);
        game.tick();
        use(mc);
        game.tick(); // wind guard is locked below level 5: the use stays the whirlwind, which cools the blade down
        assertTrue(game.player().getCooldowns().isOnCooldown(blade));
        assertFalse(ZephyrBladeItem.isGuarding(inv.getItem(0)));

        inv.getItem(0).set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0));
        key(mc, SHIFT, GLFW.GLFW_RELEASE);
        // Five ticks pass after releasing SHIFT and again after pressing it, so each use sees the
        // new sneak state.
        game.tick(5);
        use(mc);
        game.tick(); // not sneaking: no sneak-use
        assertFalse(ZephyrBladeItem.isGuarding(inv.getItem(0)));
        key(mc, SHIFT, GLFW.GLFW_PRESS);
        game.tick(5);
        use(mc);
        game.tick();
        key(mc, SHIFT, GLFW.GLFW_RELEASE);
        assertTrue(ZephyrBladeItem.isGuarding(inv.getItem(0)));
    }

    /**
     * The tooltips come from what the last frame drew with the pointer over hotbar slot 0: first
     * with SHIFT up, then from a frame drawn while SHIFT was held; the detailed list must keep
     * every plain line but the hint and add at least three more.
     */
    @Test
    void tooltipListsLevelAndAbilitiesMoreWithShiftAndTheOrigin() {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.client();
        Inventory inv = game.player().getInventory();
        inv.setItem(0, new ItemStack(ModRegistry.PICKARANG.get()));
        openInventoryOverSlot0(mc);
        // Without this tick no frame has drawn the tooltip yet, and lastGui would hold an older
        // one.
        game.tick();
        List<String> plain = tooltip(mc);
        key(mc, SHIFT, GLFW.GLFW_PRESS);
        game.tick();
        key(mc, SHIFT, GLFW.GLFW_RELEASE);
        List<String> details = tooltip(mc);

        assertEquals(List.of("Pickarang", "Level 0 / 30", "◆ Boomerang · Single", "◆ Whirl (level 5)",
                "Hold SHIFT for details", "Origin: Quark"), plain);
        assertTrue(details.containsAll(plain.stream().filter(line -> !line.startsWith("Hold SHIFT")).toList()), details::toString);
        assertTrue(details.size() > plain.size() + 2, details::toString);
    }

    /**
     * With nothing in the main hand, G and K reach the off-hand rod; emptying that slot and
     * ticking closes the relic screen by itself.
     */
    @Test
    void keysActOnTheOffHandRelicAndItsScreenClosesWhenTheRelicLeaves() {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.client();
        Inventory inv = game.player().getInventory();
        inv.setItem(Inventory.SLOT_OFFHAND, new ItemStack(ModRegistry.DIVINING_ROD.get()));
        RelicSpec.AbilitySpec modal = RelicModes.modal((ForsakenRelic) ModRegistry.DIVINING_ROD.get());
        tap(mc, G);
        tap(mc, K);
        game.tick();
        assertEquals(modal.modes().get(1), AbilityModes.mode(inv.getItem(Inventory.SLOT_OFFHAND), modal));
        assertInstanceOf(RelicScreen.class, mc.screen);
        inv.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
        game.tick();
        assertNull(mc.screen);
    }

    /**
     * Unlike the frame-based tooltip test, these lines are built straight from the stacks while
     * SHIFT is down: the rod shows its spendable points and marks the toggled-off Resonance
     * modifier, the glaive shows its origin line, and a plain bow gets nothing beyond its name.
     */
    @Test
    void tooltipShowsPointsSwitchedOffRanksTranslatedOriginsAndLeavesOtherItemsAlone() {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.client();
        ItemStack rod = new ItemStack(ModRegistry.DIVINING_ROD.get());
        rod.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0));
        RankToggles.toggle(rod, (ForsakenRelic) rod.getItem(), "divination", "resonance");
        key(mc, SHIFT, GLFW.GLFW_PRESS);
        List<String> rodLines = lines(mc, rod);
        List<String> glaiveLines = lines(mc, new ItemStack(ModRegistry.SHADOW_GLAIVE.get()));
        List<String> bowLines = lines(mc, new ItemStack(Items.BOW));
        key(mc, SHIFT, GLFW.GLFW_RELEASE);
        assertTrue(rodLines.contains("Level 5 / 30 (6 points)"), rodLines::toString);
        assertTrue(rodLines.contains("  + Resonance: a trail leads to the nearest find (off)"), rodLines::toString);
        assertTrue(glaiveLines.contains("Origin: Relics (since removed)"), glaiveLines::toString);
        assertEquals(1, bowLines.size(), bowLines::toString); // only its name
    }

    /**
     * Builds a stack's tooltip directly, without drawing a frame, and flattens each component to
     * plain text.
     */
    private static List<String> lines(Minecraft mc, ItemStack stack) {
        return Screen.getTooltipFromItem(mc, stack).stream().map(Component::getString).toList();
    }

    /**
     * Five wearable relics go into the inventory, a fall from y 30 opens the sail, and the
     * third-person camera makes the frame extract the player's own avatar; the five relic entities
     * are placed three blocks along +z so one client tick extracts them after the player, in the
     * order they were added.
     */
    @Test
    void aFrameExtractsTheRelicEntitiesTheWornRelicsAndTheGlide() throws ReflectiveOperationException {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.client();
        ServerLevel level = game.level();
        Inventory inv = game.player().getInventory();
        List.of(ModRegistry.WIND_SAIL, ModRegistry.WITCH_HAT, ModRegistry.SONIC_GLASSES, ModRegistry.SHOULDER_DRAGON,
                ModRegistry.HOLY_CLOAK).forEach(relic -> inv.add(new ItemStack(relic.get())));
        game.player().teleportTo(0.5, 30.0, 0.5);
        game.tick(8); // the player falls and the sail opens
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);

        ShadowGlaiveEntity glaive = new ShadowGlaiveEntity(ModRegistry.SHADOW_GLAIVE_ENTITY.get(), level);
        ShadowSawEntity saw = new ShadowSawEntity(ModRegistry.SHADOW_SAW_ENTITY.get(), level);
        RoyalBladeEntity blade = new RoyalBladeEntity(ModRegistry.ROYAL_BLADE_ENTITY.get(), level);
        // The yaw of 30, lid ticks of 8 and body turn of 40 are the values the assertions expect
        // back in the render states.
        blade.setYRot(30.0F);
        PickarangEntity pickarang = new PickarangEntity(ModRegistry.PICKARANG_ENTITY.get(), level);
        LuggageEntity luggage = new LuggageEntity(ModRegistry.LUGGAGE_ENTITY.get(), level);
        luggage.lidTicks = 8;
        luggage.yBodyRot = 40.0F;
        for (Entity entity : List.of(glaive, saw, blade, pickarang, luggage)) {
            entity.setPos(mc.player.position().add(0.0, 0.0, 3.0));
            level.addFreshEntity(entity);
        }
        mc.tick(); // the client's tick draws the frame (the server does not tick the new entities away)
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        List<EntityRenderState> drawn = mc.gameRenderer.lastEntities(); // the player, then the five in order

        AvatarRenderState avatar = assertInstanceOf(AvatarRenderState.class, drawn.get(0));
        for (String worn : List.of("HAT", "GLASSES", "DRAGON")) {
            // Hat, glasses and dragon are checked as item render states; the cloak's data is only
            // checked to exist.
            assertFalse(((ItemStackRenderState) data(avatar, WornLayers.class, worn)).isEmpty(), worn);
        }
        assertNotNull(data(avatar, WornLayers.class, "CLOAK"));
        assertFalse(((ItemStackRenderState) data(avatar, GliderPose.class, "SAIL")).isEmpty());
        // While gliding under the sail the avatar's walk animation speed reads zero.
        assertEquals(0.0F, avatar.walkAnimationSpeed);
        GlaiveRenderer.State glaiveState = assertInstanceOf(GlaiveRenderer.State.class, drawn.get(1));
        assertTrue(glaiveState.item.isAnimated()); // the glaive's item model is the SpinningGlaiveModel
        assertInstanceOf(GlaiveRenderer.State.class, drawn.get(2));
        RoyalBladeRenderer.State bladeState = assertInstanceOf(RoyalBladeRenderer.State.class, drawn.get(3));
        assertFalse(bladeState.item.isEmpty());
        assertEquals(30.0F, bladeState.yaw, 1.0E-3F);
        PickarangRenderer.State pickarangState = assertInstanceOf(PickarangRenderer.State.class, drawn.get(4));
        assertFalse(pickarangState.item.isEmpty());
        LuggageRenderer.State luggageState = assertInstanceOf(LuggageRenderer.State.class, drawn.get(5));
        assertEquals(40.0F, luggageState.body);
        assertTrue(luggageState.open > 0.0F);
    }

    @Test
    void sonicGlassesMarkAHeardSoundAndTheTrowelPreviewsItsConstruction() {
        Launcher.Game game = Launcher.start();
        Minecraft mc = game.client();
        ServerLevel level = game.level();
        ServerPlayer player = game.player();
        // The player stands on the floor facing south and looking 30 degrees down, so the trowel's
        // construction preview falls on the floor ahead; the glasses sit in slot 9 rather than in
        // a hand, and the husk 6 blocks south is the sound's source.
        player.teleportTo(0.5, 0.0, 0.5); // on the launcher's stone floor
        player.setYRot(0.0F); // south, along +z
        player.setXRot(30.0F); // down at the floor two blocks ahead
        ItemStack trowel = new ItemStack(ModRegistry.TROWEL.get());
        trowel.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(10, 0)); // construction opens at 10
        player.getInventory().setItem(0, trowel);
        ItemStack glasses = new ItemStack(ModRegistry.SONIC_GLASSES.get());
        glasses.set(ModRegistry.RELIC_PROGRESS.get(), RelicProgress.NEW.withLevel(5, 0)); // rank 1: subtitles
        player.getInventory().setItem(9, glasses);
        Husk husk = new Husk(EntityType.HUSK, level);
        husk.setPos(0.5, 0.0, 6.5);
        level.addFreshEntity(husk);
        game.tick(4);
        // A null player argument excludes no listener, so the sound goes to every player in range,
        // this one included.
        level.playSound(null, husk.getX(), husk.getY() + 1.0, husk.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0F, 1.0F);
        game.tick();

        // Only dust particles count as the trowel's preview marks; any other recorded particles
        // are ignored.
        List<Vec3> marks = level.recordedParticles().stream().filter(p -> p.options() instanceof DustParticleOptions)
                .map(p -> new Vec3(p.x(), p.y(), p.z())).toList();
        assertTrue(marks.size() > 1 && marks.contains(new Vec3(0.5, 0.5, 3.5)) && marks.stream().allMatch(m -> m.y == 0.5),
                marks::toString); // over the aimed floor block and the spots beside it that a use would fill
        // One heard sound yields exactly one marker, labelled with the sound's subtitle key.
        assertEquals(1, SonicGlassesClient.markerCount());
        assertTrue(mc.gameRenderer.lastGui().texts().contains("subtitles.entity.blaze.shoot")); // the marker's label

        husk.discard(); // gone: its marker lingers where it was heard, still ahead
        // After the husk is discarded a tick passes and the same single marker and label are still
        // drawn.
        game.tick();
        assertEquals(1, SonicGlassesClient.markerCount());
        assertTrue(mc.gameRenderer.lastGui().texts().contains("subtitles.entity.blaze.shoot"));
    }

    /**
     * The dev runs read their property once, when the mod loads, so each starts in its own JVM as the start command
     * does (the launcher's main, run until the script stops the game); both run at once (about 5 s of CPU each).
     */
    @Test
    void devRunsRunToTheirLastStep(@TempDir Path dir) throws Exception {
        // Both processes are started before either is waited on, so the two runs overlap; each is
        // then checked on its own, in whatever order the map gives.
        Map<String, Process> runs = Map.of("plain", devRun(dir, "plain"), "look", devRun(dir, "look"));
        for (Map.Entry<String, Process> run : runs.entrySet()) {
            // A run still going after 300 seconds is killed so the test cannot hang; its log and
            // exit code then decide the result.
            if (!run.getValue().waitFor(300, TimeUnit.SECONDS)) run.getValue().destroyForcibly();
            String log = Files.readString(dir.resolve(run.getKey() + ".log"));
            // The two runs expect different final lines, and both lines carry the "[plain]"
            // prefix.
            assertTrue(log.contains(run.getKey().equals("plain") ? "[plain] done" : "[plain] look done"), log);
            assertTrue(log.contains("Launcher - Stopped after"), log);
            assertFalse(log.contains("could not hold the mouse"), log); // DevMouse frees the pointer by its fields
            assertEquals(0, run.getValue().exitValue());
        }
    }

    private static Process devRun(Path dir, String name) throws IOException {
        // The child uses the running JVM's java binary and the same class path; the
        // norbetix.<name> system property picks the run, each run gets its own game directory
        // under the temp dir, and standard error is merged into that run's log file.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dnorbetix." + name + "=true",
                "-Dstand-in.gameDir=" + dir.resolve(name), Launcher.class.getName(), "-1")
                .redirectErrorStream(true).redirectOutput(dir.resolve(name + ".log").toFile()).start();
    }

    /** A value that a client class put into a render state under one of its private keys. */
    private static Object data(EntityRenderState state, Class<?> owner, String key) throws ReflectiveOperationException {
        // The key fields are static, so they are read with a null receiver and cast to the
        // ContextKey the render state is keyed by.
        Field field = owner.getDeclaredField(key);
        field.setAccessible(true);
        return state.getRenderData((ContextKey<?>) field.get(null));
    }

    private static List<String> tooltip(Minecraft mc) {
        // Reads the tooltip that the last drawn GUI frame recorded, so a frame must be drawn after
        // the pointer moves and before this call.
        return mc.gameRenderer.lastGui().tooltip().stream().map(Component::getString).toList();
    }

    /** The first clickable row that the relic screen laid out in its last frame. */
    @SuppressWarnings("unchecked")
    private static int[] row(Screen screen, String rows) throws ReflectiveOperationException {
        // Takes the first entry of the named layout list; an empty list makes get(0) throw, so the
        // screen must have laid out at least one row of that kind.
        var field = RelicScreen.class.getDeclaredField(rows);
        field.setAccessible(true);
        return ((List<int[]>) field.get(screen)).get(0);
    }

    /** Presses and lets go of a key as the game's keyboard callback reports it. */
    private static void tap(Minecraft mc, int key) {
        // Both events go through the keyboard handler in order, so a tap leaves the key released.
        key(mc, key, GLFW.GLFW_PRESS);
        key(mc, key, GLFW.GLFW_RELEASE);
    }

    /** A right click with nothing open, as the mouse callback reports it. */
    private static void use(Minecraft mc) {
        // Press and release follow each other directly, making a quick click with no modifier
        // bits.
        mc.mouseHandler.onButton(0L, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0), GLFW.GLFW_PRESS);
        mc.mouseHandler.onButton(0L, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0), GLFW.GLFW_RELEASE);
    }

    private static void key(Minecraft mc, int key, int action) {
        mc.keyboardHandler.keyPress(0L, action, new KeyEvent(key, 0, 0));
    }

    /** Moves the pointer (in window pixels, as the mouse reports it) to a GUI point. */
    private static void pointAt(Minecraft mc, double x, double y) {
        // Window pixels per GUI unit: a window 854 pixels wide with a GUI width of 427 gives 2, so
        // the GUI point (10, 20) is sent as (20, 40).
        double scale = (double) mc.getWindow().getWidth() / mc.getWindow().getGuiScaledWidth();
        mc.mouseHandler.onMove(0L, x * scale, y * scale);
    }

    /** Opens the inventory screen (176 x 166) with the pointer over the middle of inventory slot 0. */
    private static InventoryScreen openInventoryOverSlot0(Minecraft mc) {
        InventoryScreen screen = new InventoryScreen(mc.player);
        mc.setScreen(screen);
        // The inventory menu also holds crafting and armour slots, so the slot is found by its
        // container and container index rather than by its menu position.
        Slot slot = screen.getMenu().slots.stream().filter(s -> s.container == mc.player.getInventory()
                && s.getContainerSlot() == 0).findFirst().orElseThrow();
        // The screen is centred, so its left edge is (width - 176) / 2; adding the slot's offset
        // and 8 reaches the middle of the 16-pixel slot.
        pointAt(mc, (screen.width - 176) / 2 + slot.x + 8, (screen.height - 166) / 2 + slot.y + 8);
        return screen;
    }

    private static void click(Minecraft mc, double x, double y) {
        // The pointer moves first so the press and release both land at the given point.
        pointAt(mc, x, y);
        mc.mouseHandler.onButton(0L, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0), GLFW.GLFW_PRESS);
        mc.mouseHandler.onButton(0L, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0), GLFW.GLFW_RELEASE);
    }
}
