// Stand-in for Minecraft's ItemModelResolver: fills an item's render state from its model. A model type named in
// assets/<ns>/items/<item>.json and registered by the mod is decoded and baked (without geometry: no model files
// are read); every other item gets a plain one-layer model.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public class ItemModelResolver {
    private static final ItemModel PLAIN = (output, item, resolver, context, level, owner, seed) -> {
        output.appendModelIdentityElement(item.getItem());
        output.newLayer();
    };
    private static final ResolvedModel NO_GEOMETRY = new ResolvedModel() {
        @Override
        public TextureSlots getTopTextureSlots() {
            return TextureSlots.EMPTY;
        }

        @Override
        public QuadCollection bakeTopGeometry(TextureSlots slots, ModelBaker baker, BlockModelRotation rotation) {
            return new QuadCollection(java.util.List.of());
        }

        @Override
        public boolean getTopGuiLight() {
            return false;
        }
    };

    private final Map<Item, ItemModel> models = new HashMap<>();

    public void updateForLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext context,
            LivingEntity entity) {
        updateForTopItem(output, stack, context, entity, entity.getId() + context.ordinal());
    }

    public void updateForNonLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext context,
            Entity entity) {
        updateForTopItem(output, stack, context, null, entity.getId());
    }

    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext context,
            @Nullable ItemOwner owner, int seed) {
        output.clear();
        if (!stack.isEmpty()) {
            output.displayContext = context;
            // The model always gets the client's current level, whereas Minecraft's resolver
            // passes on the level it is given, which is the entity's own level for the entity
            // variants.
            model(stack.getItem()).update(output, stack, this, context, Minecraft.getInstance().level, owner, seed);
        }
    }

    /**
     * Models are looked up and cached per item; Minecraft instead resolves the model named by the
     * stack's item-model component, so a stack whose component was changed still gets its item's
     * model here.
     */
    private ItemModel model(Item item) {
        return models.computeIfAbsent(item, ItemModelResolver::bake);
    }

    private static ItemModel bake(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        String path = "assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json";
        try (InputStream in = ItemModelResolver.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return PLAIN;
            }
            var json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("model");
            MapCodec<? extends ItemModel.Unbaked> codec =
                    ItemModels.ID_MAPPER.get(Identifier.parse(json.get("type").getAsString()));
            if (codec == null) {
                return PLAIN; // a vanilla model type: drawn as a plain item
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>) JsonOps.INSTANCE.toJava(json);
            ItemModel.Unbaked unbaked = codec.read(fields).getOrThrow();
            unbaked.resolveDependencies(dependency -> { });
            return unbaked.bake(new ItemModel.BakingContext(model -> NO_GEOMETRY), new Matrix4f());
        } catch (IOException e) {
            throw new UncheckedIOException("Reading " + path, e);
        }
    }
}
