// Stand-in for NeoForge's RenderPlayerEvent: Pre and Post wrap the drawing of a player avatar; cancelling Pre skips it.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderPlayerEvent<T extends Avatar & ClientAvatarEntity> extends Event {
    private final AvatarRenderState renderState;
    private final PoseStack poseStack;
    private final SubmitNodeCollector submitNodeCollector;

    protected RenderPlayerEvent(AvatarRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector) {
        this.renderState = renderState;
        this.poseStack = poseStack;
        this.submitNodeCollector = collector;
    }

    public AvatarRenderState getRenderState() { return renderState; }
    public PoseStack getPoseStack() { return poseStack; }
    public SubmitNodeCollector getSubmitNodeCollector() { return submitNodeCollector; }

    public static class Pre<T extends Avatar & ClientAvatarEntity> extends RenderPlayerEvent<T> implements ICancellableEvent {
        public Pre(AvatarRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector) {
            super(renderState, poseStack, collector);
        }
    }

    public static class Post<T extends Avatar & ClientAvatarEntity> extends RenderPlayerEvent<T> {
        public Post(AvatarRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector) {
            super(renderState, poseStack, collector);
        }
    }
}
