// Stand-in for Minecraft's AvatarRenderer: a player avatar; NeoForge's avatar render-state modifiers run after
// extraction, and RenderPlayerEvent.Pre/Post wrap each submit.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Avatar;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.common.NeoForge;

public class AvatarRenderer<AvatarlikeEntity extends Avatar & ClientAvatarEntity>
        extends LivingEntityRenderer<AvatarlikeEntity, AvatarRenderState, PlayerModel> {
    /** Filled by RegisterRenderStateModifiersEvent. */
    public static final List<AvatarRenderStateModifier> MODIFIERS = new ArrayList<>();

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        // No render layers are added here, whereas Minecraft's avatar renderer adds armor,
        // held-item, cape and other layers, so only layers added through addLayer run.
        super(context, new PlayerModel(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim),
                0.5F);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(AvatarlikeEntity avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        for (AvatarRenderStateModifier modifier : MODIFIERS) {
            modifier.accept(avatar, state);
        }
    }

    @Override
    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector,
            CameraRenderState camera) {
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre<>(state, pose, collector)).isCanceled()) {
            return;
        }
        super.submit(state, pose, collector, camera);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post<>(state, pose, collector));
    }
}
