// Stand-in for Minecraft's EntityRendererProvider: makes a renderer from the shared renderer context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final ItemModelResolver itemModelResolver;
        private final EntityModelSet modelSet;
        /**
         * This stub's sprite getter is an empty anonymous SpriteGetter, unlike Minecraft's
         * context, which hands out the game's atlas sprite lookup.
         */
        private final SpriteGetter sprites = new SpriteGetter() {
        };

        public Context(ItemModelResolver itemModelResolver, EntityModelSet modelSet) {
            this.itemModelResolver = itemModelResolver;
            this.modelSet = modelSet;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }

        public SpriteGetter getSprites() {
            return sprites;
        }
    }
}
