/*
 * Carries worn relics from a player into the avatar render state and draws them. The modifier
 * installed by registerModifiers works on each Player avatar. It stores a cloak texture, prepared
 * item render states for hat, glasses and shoulder dragon, and a helmet flag under private context
 * keys. addLayers adds Cloak, Dragon and Headwear layers to each player renderer. At submit time
 * each layer reads only its own keys and skips when the data is null or empty or the avatar is
 * invisible.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.norbetix.HolyCloakItem;
import com.norbetix.ModRegistry;
import com.norbetix.Worn;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

/**
 * Copies worn relics of a player into the avatar render state and draws them
 * with extra player render layers.
 */
public final class WornLayers {
    /**
     * Keys under which extract() stores per-frame data and the layers read it back; CLOAK holds a
     * texture identifier, and the item keys hold prepared render states.
     */
    private static final ContextKey<Identifier> CLOAK =
            new ContextKey<>(NorbeTix.id("cloak"));
    private static final ContextKey<ItemStackRenderState> HAT =
            new ContextKey<>(NorbeTix.id("hat"));
    private static final ContextKey<ItemStackRenderState> GLASSES =
            new ContextKey<>(NorbeTix.id("glasses"));
    private static final ContextKey<ItemStackRenderState> DRAGON =
            new ContextKey<>(NorbeTix.id("dragon"));
    /**
     * True when the head equipment slot holds anything; it drives the Headwear fit factor.
     */
    private static final ContextKey<Boolean> HELMET =
            new ContextKey<>(NorbeTix.id("helmet"));

    /**
     * Cloak textures, chosen in extract() from the cloak's grace mode.
     */
    private static final Identifier VIRTUE =
            NorbeTix.id("textures/entity/cloak/virtue.png");
    private static final Identifier SIN =
            NorbeTix.id("textures/entity/cloak/sin.png");
    private static final Identifier BALANCE =
            NorbeTix.id("textures/entity/cloak/balance.png");

    private WornLayers() {
    }

    /** Fills the render state of each player avatar with its worn relics. */
    static void registerModifiers(RegisterRenderStateModifiersEvent event) {
        event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
            @Override
            public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state) {
                // Avatars that are not Player instances get no relic data, so every layer skips
                // them.
                if (avatar instanceof Player player) {
                    extract(player, state);
                }
            }
        });
    }

    private static void extract(Player player, AvatarRenderState state) {
        // No cloak texture is recorded when none is worn or an elytra fills the chest slot, so the
        // Cloak layer draws nothing.
        ItemStack cloak = Worn.findWorn(player, ModRegistry.HOLY_CLOAK.get());
        if (!cloak.isEmpty() && !player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)) {
            // Casts the worn stack's item to HolyCloakItem to read the mode of its GRACE ability.
            String mode = ((HolyCloakItem) cloak.getItem()).ability(player, cloak, HolyCloakItem.GRACE).mode();
            // "sin" maps to SIN and "balance" to BALANCE; any other mode, null included, falls
            // back to VIRTUE because equals is called on the literal.
            state.setRenderData(CLOAK, "sin".equals(mode) ? SIN
                    : "balance".equals(mode) ? BALANCE : VIRTUE);
        }

        // item() returns null when the relic is not worn, so these keys may hold null, and the
        // layers test for it.
        state.setRenderData(HAT, item(player, ModRegistry.WITCH_HAT.get(), ItemDisplayContext.HEAD));
        state.setRenderData(GLASSES, item(player, ModRegistry.SONIC_GLASSES.get(), ItemDisplayContext.HEAD));
        // The dragon is resolved with the FIXED display context, while hat and glasses use HEAD.
        state.setRenderData(DRAGON, item(player, ModRegistry.SHOULDER_DRAGON.get(), ItemDisplayContext.FIXED));
        state.setRenderData(HELMET, !player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        // Glider pose data goes into the same state after the relics.
        GliderPose.extract(player, state);
    }

    /**
     * Resolves the worn stack's model through the client's ItemModelResolver for the given context
     * and owner, building a fresh render state on each call.
     */
    private static ItemStackRenderState item(Player player, Item item, ItemDisplayContext context) {
        ItemStack stack = Worn.findWorn(player, item);
        if (stack.isEmpty()) return null;
        var out = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver()
                .updateForLiving(out, stack, context, player);
        return out;
    }

    static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Layers are added once per player skin type, in the order Cloak, Dragon, Headwear; a
        // missing renderer for a type is skipped.
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
            if (renderer == null) continue;
            renderer.addLayer(new Cloak(renderer, event.getEntityModels()));
            renderer.addLayer(new Dragon(renderer));
            renderer.addLayer(new Headwear(renderer));
        }
    }

    static class Cloak extends RenderLayer<AvatarRenderState, PlayerModel> {
        private final HumanoidModel<AvatarRenderState> model;

        Cloak(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet models) {
            super(parent);
            // The cape model is baked once per layer instance from the player cape layer and
            // reused on every submit.
            model = new PlayerCapeModel(models.bakeLayer(ModelLayers.PLAYER_CAPE));
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int light, AvatarRenderState state,
                           float yRot, float xRot) {
            Identifier texture = state.getRenderData(CLOAK);
            // Returns before touching the pose stack, so no push is left unbalanced.
            if (texture == null || state.isInvisible) return;
            // Push and pop keep the 0.015 Z offset local to this submission, so later layers start
            // from the parent pose.
            pose.pushPose();
            pose.translate(0.0F, 0.0F, 0.015F);
            // Draws with a cutout render type using the chosen texture, the given light and no
            // overlay.
            collector.submitModel(model, state, pose, RenderTypes.entityCutout(texture), light,
                    OverlayTexture.NO_OVERLAY, state.outlineColor, null);
            pose.popPose();
        }
    }

    static class Headwear extends RenderLayer<AvatarRenderState, PlayerModel> {
        Headwear(RenderLayerParent<AvatarRenderState, PlayerModel> parent) { super(parent); }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                           AvatarRenderState state, float yRot, float xRot) {
            // Invisible avatars draw neither hat nor glasses.
            if (state.isInvisible) return;
            // Enlarge slightly when a helmet is worn so the headwear fits over it.
            float fit = Boolean.TRUE.equals(state.getRenderData(HELMET)) ? 1.14F : 1.0F;
            // Hat and glasses share the same fit and transform; each draw pushes and pops its own
            // pose.
            draw(pose, collector, light, state, state.getRenderData(HAT), fit);
            draw(pose, collector, light, state, state.getRenderData(GLASSES), fit);
        }

        private void draw(PoseStack pose, SubmitNodeCollector collector, int light,
                          AvatarRenderState state, ItemStackRenderState item, float fit) {
            // An absent or empty render state draws nothing.
            if (item == null || item.isEmpty()) return;
            pose.pushPose();
            // Follows the model root and then the head, so the item moves with head rotation.
            getParentModel().root().translateAndRotate(pose);
            getParentModel().translateToHead(pose);
            // Move to the head's center, then turn and flip into item space.
            pose.translate(0.0F, -0.25F, 0.0F);
            pose.mulPose(Axis.YP.rotationDegrees(180.0F));
            // The negative Y and Z scale flip the item into head orientation; with a helmet the
            // factor becomes 0.625 × 1.14 = 0.7125 instead of 0.625.
            pose.scale(0.625F * fit, -0.625F * fit, -0.625F * fit);
            item.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
            pose.popPose();
        }
    }

    static class Dragon extends RenderLayer<AvatarRenderState, PlayerModel> {
        Dragon(RenderLayerParent<AvatarRenderState, PlayerModel> parent) { super(parent); }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                           AvatarRenderState state, float yRot, float xRot) {
            ItemStackRenderState dragon = state.getRenderData(DRAGON);
            if (dragon == null || dragon.isEmpty() || state.isInvisible) return;
            pose.pushPose();
            getParentModel().root().translateAndRotate(pose);
            // Attaching to root and then body makes the dragon follow the torso rather than the
            // head.
            getParentModel().body.translateAndRotate(pose);
            // The offset oscillates with age between -0.012 and 0.012, so the Y translation below
            // swings between -0.228 and -0.252.
            float breathe = Mth.sin(state.ageInTicks * 0.12F) * 0.012F;
            pose.translate(0.39F, -0.24F - breathe, 0.02F);
            // Turns 180 degrees about Z and -90 about Y before the uniform 0.62 scale.
            pose.mulPose(Axis.ZP.rotationDegrees(180.0F));
            pose.mulPose(Axis.YP.rotationDegrees(-90.0F));
            pose.scale(0.62F, 0.62F, 0.62F);
            dragon.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
            pose.popPose();
        }
    }
}
