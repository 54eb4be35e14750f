// Stand-in for Minecraft's GameRenderer: picks what the player looks at, and draws a frame by running the entity
// renderers (keeping their render states), RenderLevelStageEvent, RenderGuiEvent and the open screen into recorders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class GameRenderer {
    /**
     * Both reaches are fixed here; the game reads them from the player's block and entity
     * interaction range attributes.
     */
    private static final double BLOCK_RANGE = 4.5;
    private static final double ENTITY_RANGE = 3.0;
    private static final SubmitNodeCollector COLLECTOR = new SubmitNodeCollector() {
    };

    private final Minecraft minecraft;
    @Nullable private GuiGraphicsExtractor lastGui;
    private final List<EntityRenderState> lastEntities = new ArrayList<>();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The GUI of the last frame: the text and tooltips it drew. */
    @Nullable
    public GuiGraphicsExtractor lastGui() {
        return lastGui;
    }

    /** The render states that the entity renderers extracted for the last frame. */
    public List<EntityRenderState> lastEntities() {
        return lastEntities;
    }

    /** The block or entity under the crosshair, within the game's interaction ranges. */
    public HitResult pick() {
        LocalPlayer player = minecraft.player;
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 view = player.getViewVector(1.0F);
        HitResult block = minecraft.level.clip(new ClipContext(eye, eye.add(view.scale(BLOCK_RANGE)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Vec3 reach = view.scale(ENTITY_RANGE);
        double best = Math.min(ENTITY_RANGE * ENTITY_RANGE, block.getType() == HitResult.Type.MISS
                ? Double.MAX_VALUE : block.getLocation().distanceToSqr(eye));
        EntityHitResult found = null;
        AABB area = player.getBoundingBox().expandTowards(reach).inflate(1.0);
        for (Entity entity : minecraft.level.getEntities(player, area, e -> !e.isSpectator() && e.isPickable())) {
            // Each box is used as it is; the game first grows it by the entity's pick radius.
            AABB box = entity.getBoundingBox();
            Optional<Vec3> hit = box.contains(eye) ? Optional.of(eye) : box.clip(eye, eye.add(reach));
            if (hit.isPresent() && hit.get().distanceToSqr(eye) < best) {
                best = hit.get().distanceToSqr(eye);
                found = new EntityHitResult(entity, hit.get());
            }
        }
        return found != null ? found : block;
    }

    public void render(DeltaTracker delta) {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        float partial = delta.getGameTimeDeltaPartialTick(true);
        if (minecraft.player != null && minecraft.level != null) {
            renderLevel(partial);
        }
        Window window = minecraft.getWindow();
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (minecraft.player != null && !minecraft.options.hideGui) {
            // Only the Post stage of RenderGuiEvent is posted here; the game also posts its Pre
            // stage, and RenderFrameEvent.Post at the end of the frame.
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, delta));
        }
        if (minecraft.screen != null) {
            minecraft.screen.extractRenderState(gui, (int) minecraft.mouseHandler.getScaledXPos(window),
                    (int) minecraft.mouseHandler.getScaledYPos(window), partial);
        }
        lastGui = gui;
    }

    private void renderLevel(float partial) {
        LevelRenderState levelState = new LevelRenderState();
        CameraRenderState camera = levelState.cameraRenderState;
        setupCamera(camera, partial);
        PoseStack pose = new PoseStack();
        lastEntities.clear();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity != minecraft.player || !minecraft.options.getCameraType().isFirstPerson()) {
                lastEntities.add(submit(minecraft.getEntityRenderDispatcher().getRenderer(entity), entity, partial, camera, pose));
            }
        }
        Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(camera.orientation).conjugate());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentParticles(levelState, modelView));
    }

    private static <T extends Entity, S extends EntityRenderState> S submit(EntityRenderer<T, S> renderer,
            T entity, float partial, CameraRenderState camera, PoseStack pose) {
        S state = renderer.createRenderState(entity, partial);
        pose.pushPose();
        pose.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        renderer.submit(state, pose, COLLECTOR, camera);
        pose.popPose();
        return state;
    }

    /** At the eyes, or up to four blocks back (clipped by blocks) in third person; 70 degrees field of view. */
    private void setupCamera(CameraRenderState camera, float partial) {
        LocalPlayer player = minecraft.player;
        CameraType type = minecraft.options.getCameraType();
        float yaw = player.getViewYRot(partial);
        float pitch = player.getViewXRot(partial);
        if (type.isMirrored()) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        camera.orientation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) -Math.toRadians(pitch),
                0.0F);
        Vec3 eye = player.getEyePosition(partial);
        camera.pos = eye;
        if (!type.isFirstPerson()) {
            Vector3f forward = new Vector3f(0, 0, -1).rotate(camera.orientation);
            Vec3 back = eye.subtract(forward.x * 4.0, forward.y * 4.0, forward.z * 4.0);
            // A single ray sets the distance here; the game casts eight slightly offset rays and
            // keeps the shortest.
            HitResult hit = minecraft.level.clip(new ClipContext(eye, back, ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, player));
            camera.pos = hit.getType() == HitResult.Type.MISS ? back : hit.getLocation();
        }
        Window window = minecraft.getWindow();
        // The field of view is fixed; the game takes it from the options and changes it for
        // sprinting, effects and zoom.
        camera.projectionMatrix.setPerspective((float) Math.toRadians(70.0),
                (float) window.getWidth() / window.getHeight(), 0.05F, 1024.0F);
    }
}
