// Stand-in for Minecraft's EntityRenderers: the renderer providers by entity type (the mod's come from
// EntityRenderersEvent.RegisterRenderers) and the making of the renderers from them.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;

public final class EntityRenderers {
    /**
     * Public and empty at start in this stub, unlike Minecraft's private map, which holds a
     * provider for every vanilla entity type.
     */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRenderers() {
    }

    public static Map<EntityType<?>, EntityRenderer<?, ?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return renderers;
    }

    public static Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> createAvatarRenderers(
            EntityRendererProvider.Context context) {
        return Map.of(PlayerModelType.WIDE, new AvatarRenderer<>(context, false),
                PlayerModelType.SLIM, new AvatarRenderer<>(context, true));
    }
}
