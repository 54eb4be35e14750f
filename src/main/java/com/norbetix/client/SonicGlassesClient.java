package com.norbetix.client;

import com.norbetix.ModRegistry;
import com.norbetix.SonicGlassesItem;
import com.norbetix.Worn;
import com.norbetix.relic.Ability;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Echolocation and Danger Sense, client side.
 *
 * Echolocation listens to the sounds the client plays (PlaySoundEvent) and
 * turns each one into a marker over its source, kept for a few seconds and
 * fading out.
 *
 * Danger Sense marks nearby mobs that threaten the player; markers are drawn
 * in the world when on screen and pinned to a ring around the crosshair
 * otherwise.
 */
public final class SonicGlassesClient {

    private SonicGlassesClient() {}

    /** The marker icons: 16-px cells side by side in one texture. */
    private static final net.minecraft.resources.Identifier ATLAS =
            net.minecraft.resources.Identifier.fromNamespaceAndPath(
                    "forsaken_relics", "textures/misc/sonic_markers.png");
    private static final int ATLAS_WIDTH = 144; // nine 16-px cells
    private static final int CELL_ARROW = 6;    // off-screen pointer chevron
    private static final int CELL_RING = 7;     // backing ring
    private static final int CELL_WARNING = 8;  // big pulsing "!" for danger

    /** Marker lifetime in ticks, off-screen ring radius in pixels, and the
     *  most markers kept at once. */
    private static final int LIFE = 40, RING = 44, MAX_MARKERS = 48;

    /** What a marker is, which decides its colour and icon. */
    enum Kind {
        /**
         * Each kind's ordinal is also its atlas cell, so the order here must match cells 0 to 5. A
         * seventh kind would land on CELL_ARROW.
         */
        HOSTILE(0xFF5A4A),
        CREATURE(0x7AE06A),
        PLAYER(0x6AB4FF),
        BLOCK(0xFFB24A),
        OTHER(0x6AE8E0),
        DANGER(0xFF3020);

        final int colour;
        Kind(int colour) { this.colour = colour; }

        /** The kind for a sound's source channel, or null for channels that
         *  get no marker. */
        static @Nullable Kind of(SoundSource source) {
            return switch (source) {
                case HOSTILE -> HOSTILE;
                case NEUTRAL -> CREATURE;
                case PLAYERS -> PLAYER;
                case BLOCKS -> BLOCK;
                case WEATHER, RECORDS -> OTHER;
                default -> null;
            };
        }
    }

    /** A thing that made a sound: where, what it was, and how long to show. */
    private static final class Marker {
        final Kind kind;
        final int entity;                      // -1 when not tied to an entity
        final @Nullable EntityType<?> type;
        final ItemStack item;                  // the block or pick-result item to draw
        Vec3 pos;
        @Nullable Component label;
        int age, life;

        Marker(Kind kind, int entity, @Nullable EntityType<?> type, ItemStack item,
               Vec3 pos, @Nullable Component label, int life) {
            this.kind = kind;
            this.entity = entity;
            this.type = type;
            this.item = item;
            this.pos = pos;
            this.label = label;
            this.life = life;
        }
    }

    private static final List<Marker> MARKERS = new ArrayList<>();
    /** Entities created per type to draw a marker whose real entity isn't
     *  loaded, kept for the current level. */
    private static final java.util.Map<EntityType<?>, LivingEntity> STAND_INS = new java.util.HashMap<>();
    private static @Nullable ClientLevel standInLevel;

    /** How many markers are alive. */
    static int markerCount() {
        return MARKERS.size();
    }

    /** A line per marker describing its state. */
    static String markerDump() {
        StringBuilder out = new StringBuilder();
        for (Marker m : MARKERS) {
            out.append(String.format("%n  %s entity %d type %s item %s at %.1f %.1f %.1f age %d/%d %s",
                    m.kind, m.entity, m.type == null ? "-" : EntityType.getKey(m.type),
                    m.item.isEmpty() ? "-" : m.item.getItem(), m.pos.x, m.pos.y, m.pos.z,
                    m.age, m.life, m.label == null ? "" : m.label.getString()));
        }
        return out.toString();
    }

    static void register() {
        // HIGHEST: the sound is only read here, never cancelled.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SonicGlassesClient::onSound);
        NeoForge.EVENT_BUS.addListener(SonicGlassesClient::onTick);
        NeoForge.EVENT_BUS.addListener(SonicGlassesClient::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(SonicGlassesClient::onRenderGui);
    }

    /** The worn glasses' ability with this id, if it is usable. */
    private static @Nullable Ability ability(LocalPlayer player, String id) {
        ItemStack glasses = Worn.find(player, ModRegistry.SONIC_GLASSES.get());
        if (glasses.isEmpty()) return null;
        // The found stack's item is taken to be a SonicGlassesItem.
        Ability ability = ((SonicGlassesItem) glasses.getItem()).ability(player, glasses, id);
        return ability.usable() ? ability : null;
    }

    // Echolocation: listen.

    /** Turns a positioned sound into a marker, as far as the ability's mode
     *  and radius allow. */
    private static void onSound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (sound == null || player == null || mc.level == null) return;
        // Relative and unattenuated sounds have no place in the world to mark.
        if (sound.isRelative() || sound.getAttenuation() == SoundInstance.Attenuation.NONE) return;
        Kind kind = Kind.of(sound.getSource());
        if (kind == null) return;
        Ability echo = ability(player, "echolocation");
        if (echo == null) return;

        String mode = echo.mode();
        if ("hostile".equals(mode) && kind != Kind.HOSTILE) return;
        // Any other mode lets every kind through.
        if ("creatures".equals(mode) && kind != Kind.HOSTILE && kind != Kind.CREATURE && kind != Kind.PLAYER) return;

        Vec3 pos = new Vec3(sound.getX(), sound.getY(), sound.getZ());
        double distance = pos.distanceTo(player.getEyePosition());
        // Sounds within 2.5 blocks of the eyes get no marker, which leaves out the player's own
        // sounds.
        if (distance < 2.5 || distance > echo.stat("radius")) return;

        // With the subtitles rank, the marker carries the sound's subtitle.
        Component label = null;
        if (echo.rank("subtitles")) {
            // The label stays null when the sound id is unknown or the event has no subtitle.
            var events = mc.getSoundManager().getSoundEvent(sound.getIdentifier());
            if (events != null) label = events.getSubtitle();
        }
        // The lingering rank keeps markers twice as long.
        int life = echo.rank("lingering") ? LIFE * 2 : LIFE;

        // A block sound shows the nearest block's item.
        if (kind == Kind.BLOCK) {
            ItemStack item = block(mc.level, pos);
            if (!item.isEmpty()) {
                // If no block with an item is near, the sound is matched to an entity instead.
                add(new Marker(kind, -1, null, item, pos, label, life));
                return;
            }
        }
        // A living entity at the spot gets a marker that follows it.
        Entity source = source(mc.level, player, pos);
        if (source instanceof LivingEntity) {
            add(new Marker(kind, source.getId(), source.getType(), ItemStack.EMPTY, pos, label, life));
            return;
        }
        // Any other entity shows as its pick-result item, if it has one.
        if (source != null) {
            ItemStack item = source.getPickResult();
            if (item != null && !item.isEmpty()) {
                add(new Marker(kind, -1, null, item, pos, label, life));
                return;
            }
        }
        // Otherwise fall back to the entity type named in the sound's id, if any.
        add(new Marker(kind, -1, typeFromSound(sound.getIdentifier()), ItemStack.EMPTY, pos, label, life));
    }

    /** The nearest non-air block with an item within one block of the sound,
     *  as that item, or empty. */
    private static ItemStack block(ClientLevel level, Vec3 pos) {
        ItemStack best = ItemStack.EMPTY;
        double bestDistance = Double.MAX_VALUE;
        net.minecraft.core.BlockPos centre = net.minecraft.core.BlockPos.containing(pos);
        // This checks the 27 blocks of the 3×3×3 cube around the sound.
        for (net.minecraft.core.BlockPos at : net.minecraft.core.BlockPos.betweenClosed(
                centre.offset(-1, -1, -1), centre.offset(1, 1, 1))) {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(at);
            if (state.isAir()) continue;
            ItemStack item = state.getBlock().asItem().getDefaultInstance();
            double d = at.getCenter().distanceToSqr(pos);
            // On a tie, the block found first is kept. Blocks with no item form are passed over.
            if (!item.isEmpty() && d < bestDistance) {
                bestDistance = d;
                best = item;
            }
        }
        return best;
    }

    /** The visible entity nearest the sound, within 1.5 blocks of it. */
    private static @Nullable Entity source(ClientLevel level, LocalPlayer player, Vec3 pos) {
        Entity best = null;
        double bestDistance = 1.5 * 1.5;
        // The search box is a cube. Starting bestDistance at 1.5² trims it to a sphere. The player
        // is excluded.
        for (Entity entity : level.getEntities(player, new AABB(pos, pos).inflate(1.5),
                e -> !e.isInvisible())) {
            // Whichever is nearer: the entity's feet or the middle of its body.
            double d = Math.min(entity.position().distanceToSqr(pos),
                    entity.getBoundingBox().getCenter().distanceToSqr(pos));
            if (d < bestDistance) {
                bestDistance = d;
                best = entity;
            }
        }
        return best;
    }

    /** A sound event named after the entity that makes it: entity.<type>.<line>. */
    private static @Nullable EntityType<?> typeFromSound(net.minecraft.resources.Identifier sound) {
        String[] parts = sound.getPath().split("\\.");
        if (parts.length >= 3 && "entity".equals(parts[0])) {
            // For example, minecraft:entity.zombie.ambient gives minecraft:zombie. Ids with fewer
            // than three parts, or not under entity, give null, and the marker then shows the
            // kind's own cell.
            return EntityType.byString(sound.getNamespace() + ":" + parts[1]).orElse(null);
        }
        return null;
    }

    /** A fresh marker refreshes an existing one rather than stacking: a mob
     *  shouting four times in a second is one voice, not four. */
    private static void add(Marker fresh) {
        // Entity markers match on kind as well, so one mob can hold a DANGER marker and a sound
        // marker at the same time.
        for (Marker marker : MARKERS) {
            // Entity markers match by entity and kind; others by kind, a
            // nearby position and the same label.
            boolean same = fresh.entity >= 0
                    ? marker.entity == fresh.entity && marker.kind == fresh.kind
                    : marker.kind == fresh.kind && marker.entity < 0
                        && marker.pos.distanceToSqr(fresh.pos) < 1.5 * 1.5
                        && java.util.Objects.equals(marker.label, fresh.label);
            if (same) {
                marker.pos = fresh.pos; // current position (may have moved)
                marker.label = fresh.label;        // and what it says now
                marker.age = 0;
                // The refresh takes the newest life, so a danger refresh keeps life at 6 and a
                // plain echo can shorten a lingering one.
                marker.life = fresh.life;
                return;
            }
        }
        // This drops the earliest added marker. A refresh doesn't move a marker in the list, so a
        // long-refreshed one can be the first to go.
        if (MARKERS.size() >= MAX_MARKERS) MARKERS.remove(0);
        MARKERS.add(fresh);
    }

    // Inputs: ageing markers and Danger Sense.

    private static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Out of a world: drop the markers and the stand-ins.
        if (mc.player == null || mc.level == null) {
            MARKERS.clear();
            STAND_INS.clear();
            standInLevel = null;
            return;
        }
        // Markers don't age while the game is paused.
        if (mc.isPaused()) return;

        Iterator<Marker> it = MARKERS.iterator();
        while (it.hasNext()) {
            Marker marker = it.next();
            // A marker is removed on the tick its age passes its life, so a 40-tick marker shows
            // for 41 ticks. Danger markers outlive their 6 ticks only because the loop below
            // re-adds them, which resets age to 0.
            if (++marker.age > marker.life) it.remove();
        }

        // Danger Sense: every threatening mob in reach gets a short-lived
        // marker, renewed each tick while the threat lasts.
        Ability danger = ability(mc.player, "danger_sense");
        if (danger == null) return;
        double reach = danger.stat("reach");
        for (Mob mob : mc.level.getEntitiesOfClass(Mob.class,
                mc.player.getBoundingBox().inflate(reach),
                m -> m.isAlive() && SonicGlassesItem.threatens(m, mc.player))) {
            // The 6-tick life lets a warning vanish shortly after the mob stops threatening or
            // leaves reach. No new warnings are added while paused.
            add(new Marker(Kind.DANGER, mob.getId(), mob.getType(), ItemStack.EMPTY, mob.position(), null, 6));
        }
    }

    // Drawing: in the world when on screen, on a ring around the crosshair
    // otherwise.

    private static final org.joml.Matrix4f VIEW_PROJECTION = new org.joml.Matrix4f();
    private static net.minecraft.world.phys.Vec3 cameraPos = net.minecraft.world.phys.Vec3.ZERO;

    private static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentParticles event) {
        // Projection times model-view gives camera-relative world -> clip space.
        net.minecraft.client.renderer.state.level.CameraRenderState camera =
                event.getLevelRenderState().cameraRenderState;
        // onRenderGui reads this matrix and cameraPos later in the same frame. project() subtracts
        // cameraPos before applying it, so positions must stay camera-relative.
        VIEW_PROJECTION.set(camera.projectionMatrix).mul(event.getModelViewMatrix());
        cameraPos = camera.pos;
    }

    /** Project a world point to GUI pixels, or null when it's behind you. */
    private static float @Nullable [] project(Vec3 pos, int width, int height) {
        Vector4f clip = new Vector4f((float) (pos.x - cameraPos.x),
                (float) (pos.y - cameraPos.y), (float) (pos.z - cameraPos.z), 1)
                .mul(VIEW_PROJECTION);
        // Points behind the camera have w at or below zero. The small margin also keeps the divide
        // away from zero.
        if (clip.w <= 0.05f) return null; // behind the camera, or degenerate
        // x/w and y/w run from -1 to 1 and map to 0..width and 0..height, with y flipped because
        // GUI y grows downwards. With width 320, x/w of 0.5 lands at 240.
        return new float[]{
                (clip.x / clip.w * 0.5f + 0.5f) * width,
                (0.5f - clip.y / clip.w * 0.5f) * height};
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || mc.options.hideGui || mc.screen != null
                || MARKERS.isEmpty()) return;
        Ability echo = ability(player, "echolocation");
        Ability danger = ability(player, "danger_sense");
        if (echo == null && danger == null) return;
        boolean allAround = echo != null && echo.rank("all_around");

        GuiGraphicsExtractor gui = event.getGuiGraphics();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        int width = gui.guiWidth();
        int height = gui.guiHeight();

        // Stand-ins belong to the level they were created in.
        if (standInLevel != mc.level) {
            STAND_INS.clear();
            standInLevel = mc.level;
        }
        // Draw far first, so the near ones land on top of the stack.
        List<Marker> sorted = new ArrayList<>(MARKERS);
        // Sorting is by squared distance, largest first.
        sorted.sort((a, b) -> Double.compare(
                b.pos.distanceToSqr(cameraPos), a.pos.distanceToSqr(cameraPos)));

        // A mob with a danger marker is drawn only through that marker, which
        // takes over the label of the mob's own sound marker.
        java.util.Set<Integer> warned = new java.util.HashSet<>();
        java.util.Map<Integer, Component> warnedLabels = new java.util.HashMap<>();
        // The first pass collects mobs with a danger marker. The second takes the labels of their
        // other markers.
        for (Marker marker : MARKERS)
            if (marker.kind == Kind.DANGER) warned.add(marker.entity);
        for (Marker marker : MARKERS)
            if (marker.kind != Kind.DANGER && marker.entity >= 0 && warned.contains(marker.entity)
                    && marker.label != null)
                warnedLabels.put(marker.entity, marker.label);
        // Screen rectangles already used, so labels can be placed clear of them.
        final List<int[]> taken = new ArrayList<>();
        // Labels are drawn after every icon, on a later stratum.
        final List<Object[]> pending = new ArrayList<>();
        for (Marker marker : sorted) {
            if (marker.kind != Kind.DANGER && marker.entity >= 0 && warned.contains(marker.entity))
                continue; // the warning is this mob, speaking
            LivingEntity figure = figure(mc, marker);
            // Follow a live entity to where it is now.
            Vec3 pos = marker.pos;
            if (figure != null && marker.entity >= 0 && figure == mc.level.getEntity(marker.entity))
                pos = figure.getPosition(partial);
            // Icons sit at half the body's height; the warning sits above the head.
            Vec3 centre = pos.add(0, figure != null ? figure.getBbHeight() * 0.5 : 0, 0);
            // Without a figure, the warning sits 2.4 blocks above the marker, as if over a
            // 1.8-block body.
            if (marker.kind == Kind.DANGER) centre = pos.add(0, (figure != null ? figure.getBbHeight() : 1.8) + 0.6, 0);
            // Fade out over the last ten ticks.
            float alpha = alpha(marker, partial);
            float[] at = project(centre, width, height);
            // Anything else, including null, is off screen. It is drawn on the ring only with the
            // all_around rank or for danger.
            boolean onScreen = at != null && at[0] >= 0 && at[0] <= width
                    && at[1] >= 0 && at[1] <= height;
            if (onScreen) {
                // Scale with distance, so near things read big and far ones
                // don't crowd the horizon.
                double distance = centre.distanceTo(cameraPos);
                // 176 / distance, clamped to 13..24, gives 24 px up to about 7.3 blocks, 22 at 8
                // blocks, and 13 from about 13.5 on. The warning pulse then scales by 1.1 to 1.4,
                // so a 24-px warning swings between about 26 and 34 px.
                float size = (float) Mth.clamp(176.0 / Math.max(distance, 1), 13, 24);
                // The warning pulses.
                if (marker.kind == Kind.DANGER) size *= 1.25f + 0.15f * Mth.sin((player.tickCount + partial) * 0.8f);
                draw(gui, marker, figure, at[0], at[1], size, alpha);
                int half = Math.round(size / 2f);
                taken.add(new int[]{Math.round(at[0]) - half, Math.round(at[1]) - half,
                        Math.round(at[0]) + half, Math.round(at[1]) + half});
                Component label = marker.kind == Kind.DANGER
                        ? warnedLabels.get(marker.entity) : marker.label;
                if (label != null)
                    pending.add(new Object[]{label, at[0], at[1], size, alpha});
            } else if (allAround || marker.kind == Kind.DANGER) {
                // Off screen: on the ring, without a label.
                taken.add(ring(gui, player, marker, figure, centre, partial, width, height, alpha));
            }
        }
        // The labels, last and clear of what was drawn.
        gui.nextStratum();
        for (Object[] p : pending)
            label(gui, mc, taken, (Component) p[0], (float) p[1], (float) p[2], (float) p[3], (float) p[4]);
    }

    /** A label on a dark plate near its icon: tries rows alternately below
     *  and above the icon, stepping outwards, and takes the first that
     *  overlaps nothing already drawn, else the first row below. */
    private static void label(GuiGraphicsExtractor gui, Minecraft mc,
                              List<int[]> taken, Component label,
                              float x, float y, float size, float alpha) {
        final int SLOT = 11;
        int width = mc.font.width(label);
        // The plate has 2 px of padding each side of the text.
        int left = Math.round(x - width / 2f) - 2;
        int right = left + width + 4;
        int below = Math.round(y + size / 2f) + 1;
        int above = Math.round(y - size / 2f) - SLOT;
        int top = below; // all tiers taken: stay with the first try
        // Tiers 0 to 5 try below, above, below + 11, above - 11, below + 22, above - 22.
        for (int tier = 0; tier < 6; tier++) {
            int candidate = tier % 2 == 0 ? below + (tier / 2) * SLOT : above - (tier / 2) * SLOT;
            boolean clear = true;
            for (int[] box : taken) {
                // Boxes are {left, top, right, bottom}. The comparisons are strict, so edges may
                // touch without counting as overlap.
                if (left < box[2] && right > box[0] && candidate < box[3] && candidate + SLOT - 1 > box[1]) {
                    clear = false;
                    break;
                }
            }
            if (clear) { top = candidate; break; }
        }
        taken.add(new int[]{left, top, right, top + SLOT - 1});
        // The plate is black, with alpha up to 0x90 scaled by the marker's fade.
        gui.fill(left, top, right, top + SLOT - 1, Math.round(alpha * 0x90) << 24);
        // Text alpha is floored at 4 of 255, even when the marker has faded to zero.
        gui.text(mc.font, label, left + 2, top + 1, (Math.max(4, Math.round(alpha * 255)) << 24) | 0xFFFFFF, false);
    }

    private static float alpha(Marker marker, float partial) {
        if (marker.kind == Kind.DANGER) return 1f;
        // With life 40, age 35 and partial 0.5, alpha is 4.5 / 10 = 0.45. It reaches 0 as age
        // reaches life.
        return Mth.clamp((marker.life - marker.age - partial) / 10f, 0, 1);
    }

    /** The entity to draw for a marker: the live entity if it is loaded,
     *  otherwise a cached stand-in of the marker's type. Types that don't
     *  create a living entity give null and are not cached. */
    private static @Nullable LivingEntity figure(Minecraft mc, Marker marker) {
        if (marker.entity >= 0 && mc.level.getEntity(marker.entity) instanceof LivingEntity living
                && !living.isRemoved() && !living.isDeadOrDying()) {
            return living;
        }
        if (marker.type == null) return null;
        // computeIfAbsent stores nothing for a null result, so those types are tried again each
        // frame.
        return STAND_INS.computeIfAbsent(marker.type, type -> {
            Entity created = type.create(mc.level, net.minecraft.world.entity.EntitySpawnReason.LOAD);
            return created instanceof LivingEntity standIn ? standIn : null;
        });
    }

    /** A marker's icon: the coloured ring, then the entity's figure, the
     *  item, or the kind's own cell, plus the warning badge for danger. */
    private static void draw(GuiGraphicsExtractor gui, Marker marker, @Nullable LivingEntity figure,
                             float x, float y, float size, float alpha) {
        int s = Math.round(size);
        gui.pose().pushMatrix();
        gui.pose().translate(x, y);
        blitCell(gui, CELL_RING, -s / 2, -s / 2, s, ARGB.color(alpha, marker.kind.colour));
        int white = ARGB.color(alpha, 0xFFFFFF);

        if (figure != null) {
            // figure() draws at absolute GUI coordinates, so the translation is popped first and
            // pushed again afterwards, keeping the final popMatrix balanced.
            gui.pose().popMatrix();
            figure(gui, figure, x, y, size * 0.72f);
            gui.pose().pushMatrix();
            gui.pose().translate(x, y);
        } else if (!marker.item.isEmpty()) {
            // Items draw at 16x16, so scale them to fit the ring.
            float k = size * 0.62f / 16f;
            // Size 24 gives k ≈ 0.93. Drawing at -8, -8 in the scaled space keeps the item
            // centred.
            gui.pose().pushMatrix();
            gui.pose().scale(k, k);
            gui.item(marker.item, -8, -8);
            gui.pose().popMatrix();
        } else {
            // The kind's own cell.
            blitCell(gui, marker.kind.ordinal(), -s / 2, -s / 2, s, white);
        }
        if (marker.kind == Kind.DANGER) {
            // Warning badge at the top-right corner, half the icon's size.
            int b = Math.round(size * 0.5f);
            // The badge is half the icon's size, offset 2 px outward, at full opacity whatever the
            // fade.
            blitCell(gui, CELL_WARNING, s / 2 - b + 2, -s / 2 - 2, b, 0xFFFFFFFF);
        }
        gui.pose().popMatrix();
    }

    /** A square from the marker atlas: cell index along, laid flat. */
    private static void blitCell(GuiGraphicsExtractor gui, int cell, int x, int y, int size, int color) {
        // The u coordinate is cell × 16. ATLAS_WIDTH of 144 holds cells 0 to 8.
        gui.blit(RenderPipelines.GUI_TEXTURED, ATLAS, x, y,
                cell * 16, 0, size, size, 16, 16, ATLAS_WIDTH, 16, color);
    }

    /** The entity's own model drawn in the GUI at a fixed pose, fitted to
     *  the given size. */
    private static void figure(GuiGraphicsExtractor gui, LivingEntity entity, float x, float y, float size) {
        net.minecraft.client.renderer.entity.state.EntityRenderState state;
        // Some entities can't give a render state and throw here.
        try {
            state = Minecraft.getInstance().getEntityRenderDispatcher()
                    .getRenderer(entity).createRenderState(entity, 1f);
        } catch (RuntimeException e) {
            return; // no renderer state: the ring is drawn without a figure
        }
        state.shadowPieces.clear(); // no shadow
        state.outlineColor = 0;     // no outline
        if (state instanceof net.minecraft.client.renderer.entity.state.LivingEntityRenderState living) {
            living.bodyRot = 200;
            living.yRot = 0;
            living.xRot = 0;
        }
        // The figure is fitted to the larger of its height and 1.2 times its width. The 0.3 floor
        // caps the scale for tiny entities. A body 2 blocks tall and 0.6 wide at size 17.28 draws
        // at 8.64 px per block.
        float extent = Math.max(entity.getBbHeight(), entity.getBbWidth() * 1.2f);
        float scale = size / Math.max(extent, 0.3f);
        int half = Math.max(1, Math.round(size / 2f));
        int cx = Math.round(x);
        int cy = Math.round(y);
        // The half turn about z stands the model upright in GUI space, where y grows downward. The
        // last four numbers bound the drawing to a square of side size around (x, y).
        gui.entity(state, scale, new Vector3f(0, state.boundingBoxHeight / 2f, 0), // centred on the middle of the body
                new Quaternionf().rotateZ((float) Math.PI), null,
                cx - half, cy - half, cx + half, cy + half);
    }

    /** An off-screen marker: a small icon on the ring around the crosshair
     *  at its bearing, with an arrow pointing that way. Returns the area used. */
    private static int[] ring(GuiGraphicsExtractor gui, LocalPlayer player, Marker marker,
                              @Nullable LivingEntity figure, Vec3 centre, float partial,
                              int width, int height, float alpha) {
        Vec3 to = centre.subtract(player.getEyePosition(partial));
        // This is Minecraft yaw (0 faces +z, 90 faces -x). It is measured the same way as
        // getViewYRot, so the difference is the bearing from the view direction.
        float absolute = (float) Math.toDegrees(Math.atan2(-to.x, to.z)); // compass yaw: 0 = south
        float relative = Mth.wrapDegrees(absolute - player.getViewYRot(partial)); // + = to the right
        double radians = Math.toRadians(relative);
        // A bearing of 0 puts the icon straight above the crosshair, 90 to its right, and ±180
        // below. A bearing of 90 gives (width / 2 + 44, height / 2).
        float x = width / 2f + (float) Math.sin(radians) * RING;
        float y = height / 2f - (float) Math.cos(radians) * RING;
        draw(gui, marker, figure, x, y, 12, alpha);
        gui.pose().pushMatrix();
        gui.pose().translate(x, y);
        // Turned with the bearing, the chevron 14 px above the icon points away from the
        // crosshair.
        gui.pose().rotate((float) Math.toRadians(relative));
        blitCell(gui, CELL_ARROW, -3, -14, 6, ARGB.color(alpha, 0xFFFFFF));
        gui.pose().popMatrix();
        // 14 px each way roughly covers the 12-px icon and the chevron at any rotation.
        return new int[]{Math.round(x) - 14, Math.round(y) - 14, Math.round(x) + 14, Math.round(y) + 14};
    }
}
