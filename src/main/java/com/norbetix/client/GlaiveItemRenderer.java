/*
 * Draws a glaive item from one standalone baked model instead of the usual item model.
 * renderByItem loads MODEL, centres the pose and, in first person, applies the grip selected by
 * the static grip index plus a sine bob. Everywhere except item frames it also spins the model
 * about the negative Z axis by game time. It then renders with a foil-aware cutout buffer. The
 * grip index is shared mutable state that every first-person frame reads.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the Shadow Glaive from its standalone 3D model, applying the
 * first-person grip, a slight bob and a spin by hand in {@link #renderByItem}.
 */
public class GlaiveItemRenderer extends BlockEntityWithoutLevelRenderer {

    public static final ModelResourceLocation MODEL =
            ModelResourceLocation.standalone(NorbeTix.id("item/shadow_glaive_3d"));

    /** First-person rest position: offset in pixels, rotation in degrees, scale. */
    public record Grip(float tx, float ty, float tz,
                       float rx, float ry, float rz, float scale) {}

    /**
     * The offsets in each grip are in pixels and are divided by 16 at render time.
     */
    public static final Grip[] GRIPS = {
            new Grip(2.5f, 3.0f, -1.5f,    0f, -70f, 12f, 0.50f),
            new Grip(1.5f, 2.0f, -1.5f,  -80f,   0f,  0f, 0.50f),
            new Grip(2.0f, 2.5f, -1.0f,   40f, -20f, -10f, 0.45f),
    };

    /** Index into {@link #GRIPS} used at start. */
    public static final int DEFAULT_GRIP = 2;
    /**
     * Any int is accepted, because render wraps it with floorMod: −1 selects grip 2 and 4 selects
     * grip 1.
     */
    public static int grip = DEFAULT_GRIP;

    public GlaiveItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
              Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                             PoseStack pose, MultiBufferSource buffers,
                             int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        BakedModel model = mc.getModelManager().getModel(MODEL);
        // Whole ticks plus the partial tick keep the bob and spin smooth between ticks. Without a
        // level, time starts from 0.
        double t = (mc.level != null ? mc.level.getGameTime() : 0L)
                + mc.getTimer().getGameTimeDeltaPartialTick(true);

        // pushPose here and popPose at the end keep these transforms out of the caller's pose.
        pose.pushPose();
        pose.translate(0.5f, 0.5f, 0.5f);

        if (ctx.firstPerson()) {
            Grip g = GRIPS[Math.floorMod(grip, GRIPS.length)];
            boolean left = ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
            // The left hand mirrors the x offset and the y and z rotations, but keeps the x
            // rotation.
            pose.translate((left ? -g.tx() : g.tx()) / 16f, g.ty() / 16f, g.tz() / 16f);
            pose.mulPose(Axis.XP.rotationDegrees(g.rx()));
            pose.mulPose(Axis.YP.rotationDegrees(left ? -g.ry() : g.ry()));
            pose.mulPose(Axis.ZP.rotationDegrees(left ? -g.rz() : g.rz()));
            pose.scale(g.scale(), g.scale(), g.scale());
            // Bobs by 0.03 blocks with a period of 2π/0.12, about 52 ticks.
            pose.translate(0f, (float) Math.sin(t * 0.12f) * 0.03f, 0f); // slight bob
        }

        if (ctx != ItemDisplayContext.FIXED) {
            // Spins everywhere except item frames; slower in first person.
            float degPerTick = ctx.firstPerson() ? 5f : 8f;
            // For example, in first person at t = 100 this gives 500 % 360 = 140 degrees.
            pose.mulPose(Axis.ZN.rotationDegrees((float) (t * degPerTick % 360f)));
        }

        // Undoes the centring, so rotation and scale pivot on the model's centre (0.5, 0.5, 0.5).
        pose.translate(-0.5f, -0.5f, -0.5f);
        // stack.hasFoil decides whether the enchantment glint is drawn.
        VertexConsumer vc = ItemRenderer.getFoilBufferDirect(buffers, Sheets.cutoutBlockSheet(), true, stack.hasFoil());
        mc.getItemRenderer().renderModelLists(model, stack, light, overlay, pose, vc);
        pose.popPose();
    }
}
