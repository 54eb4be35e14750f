// Stand-in for NeoForge's RenderLevelStageEvent: posted at the stages of drawing the level, with the frame's render state.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final Matrix4f modelViewMatrix;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, Matrix4f modelViewMatrix) {
        this.levelRenderState = levelRenderState;
        this.modelViewMatrix = modelViewMatrix;
    }

    public LevelRenderState getLevelRenderState() { return levelRenderState; }
    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public static class AfterTranslucentParticles extends RenderLevelStageEvent {
        public AfterTranslucentParticles(LevelRenderState levelRenderState, Matrix4f modelViewMatrix) {
            super(levelRenderState, modelViewMatrix);
        }
    }
}
