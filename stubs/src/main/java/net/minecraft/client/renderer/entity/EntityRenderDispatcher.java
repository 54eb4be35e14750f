// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type, made from the registered
// providers; types the mod did not register get a plain renderer that draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;

public class EntityRenderDispatcher {
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRendererProvider.Context context;
    private final EntityRenderer<Entity, EntityRenderState> plain;
    private final EntityRenderer<LivingEntity, LivingEntityRenderState> living;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers = Map.of();

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.context = new EntityRendererProvider.Context(itemModelResolver, entityModels);
        this.plain = new EntityRenderer<>(context) {
            @Override
            public EntityRenderState createRenderState() {
                return new EntityRenderState();
            }
        };
        this.living = new LivingEntityRenderer<>(context, new Model<LivingEntityRenderState>(new ModelPart()) {
        }, 0.5F) {
            @Override
            public LivingEntityRenderState createRenderState() {
                return new LivingEntityRenderState();
            }
        };
    }

    /** Makes the renderers from the providers, as the game does on a resource reload (before AddLayers). */
    public void createRenderers() {
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createAvatarRenderers(context);
    }

    public Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> getPlayerRenderers() {
        return playerRenderers;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Every client player gets the wide-arm avatar renderer here, while Minecraft picks the
        // slim or wide one from the player's skin model.
        if (entity instanceof AbstractClientPlayer && playerRenderers.containsKey(PlayerModelType.WIDE)) {
            return (EntityRenderer<? super T, ?>) playerRenderers.get(PlayerModelType.WIDE);
        }
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        if (renderer != null) {
            return (EntityRenderer<? super T, ?>) renderer;
        }
        return (EntityRenderer<? super T, ?>) (entity instanceof LivingEntity ? living : plain);
    }
}
