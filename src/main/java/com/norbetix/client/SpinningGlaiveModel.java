/*
 * Builds and drives a custom item model for a spinning glaive. The nested Unbaked record is
 * decoded by its codec and declares its referenced model as a dependency. Its bake() turns that
 * model into quads and render properties. On each update(), the quads are copied into a fresh
 * layer and a pose is computed from game time. First-person contexts get a grip offset and a bob,
 * and every context except FIXED gets a Z spin. The static grip index is shared by all instances.
 */
package com.norbetix.client;

import com.norbetix.NorbeTix;
import com.google.common.base.Suppliers;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.item.CuboidItemModelWrapper;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/// Item model that spins the glaive around its Z axis every frame and, in first
/// person, places it in the hand using a selectable grip. Item frames (FIXED)
/// show it without spinning.
public final class SpinningGlaiveModel implements ItemModel {
    public static final Identifier ID = NorbeTix.id("spinning_glaive");

    /// First-person hand placement: translation in pixels, rotation in degrees,
    /// and a uniform scale.
    public record Grip(float tx, float ty, float tz, float rx, float ry, float rz, float scale) {}

    /**
     * Entries are picked by floorMod of grip, so any int selects one; the third entry is the one
     * DEFAULT_GRIP points at.
     */
    public static final Grip[] GRIPS = {
            new Grip(2.5f, 3.0f, -1.5f, 0f, -70f, 12f, 0.50f),
            new Grip(1.5f, 2.0f, -1.5f, -80f, 0f, 0f, 0.50f),
            new Grip(2.0f, 2.5f, -1.0f, 40f, -20f, -10f, 0.45f), // default
    };

    /**
     * Must be a valid index into GRIPS; it names the entry marked default.
     */
    public static final int DEFAULT_GRIP = 2;
    /// Selected grip index; wraps around the length of GRIPS.
    public static int grip = DEFAULT_GRIP;

    /// Baked geometry and its lazily computed extents, shared by every update() call.
    private final QuadCollection quads;
    private final ModelRenderProperties properties;
    /**
     * Comes from bake() and is multiplied in last in update(), so it acts on vertices before the
     * grip and spin.
     */
    private final Matrix4fc transformation;
    private final Supplier<Vector3fc[]> extents;

    private SpinningGlaiveModel(QuadCollection quads, ModelRenderProperties properties, Matrix4fc transformation) {
        this.quads = quads;
        this.properties = properties;
        this.transformation = transformation;
        // Suppliers.memoize runs computeExtents over all quads only on the first get() and returns
        // the cached array afterwards.
        this.extents = Suppliers.memoize(
                () -> CuboidItemModelWrapper.computeExtents(quads.getAll()));
    }

    @Override
    public void update(
            ItemStackRenderState output,
            ItemStack item,
            ItemModelResolver resolver,
            ItemDisplayContext context,
            @Nullable ClientLevel level,
            @Nullable ItemOwner owner,
            int seed
    ) {
        output.appendModelIdentityElement(this);
        // The pose changes every frame, so the render state is marked as animated.
        output.setAnimated();

        // One new layer per call holds every quad, and foil is set only when the stack reports
        // hasFoil.
        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        if (item.hasFoil()) {
            layer.setFoilType(ItemStackRenderState.FoilType.STANDARD);
        }
        layer.setExtents(this.extents);
        this.properties.applyToLayer(layer, context);
        layer.prepareQuadList().addAll(this.quads.getAll());

        Minecraft mc = Minecraft.getInstance();
        // Time in ticks plus the fractional partial tick, so motion is smooth between ticks; with
        // no level loaded it falls back to 0 plus the partial tick.
        double time = (mc.level != null ? mc.level.getGameTime() : 0L)
                + mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // Transforms are applied around the item's center at (0.5, 0.5, 0.5).
        Matrix4f pose = new Matrix4f().translate(0.5f, 0.5f, 0.5f);
        if (context.firstPerson()) {
            // floorMod keeps the index in range for negative or oversized values: grip -1 picks
            // entry 2, and grip 4 picks entry 1.
            Grip g = GRIPS[Math.floorMod(grip, GRIPS.length)];
            // Grip translations are in pixels, so dividing by 16 gives block units: the default tx
            // 2.0 becomes 0.125, or -0.125 in the left hand.
            boolean left = context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
            // Mirror the X offset and the Y/Z rotations for the left hand.
            pose.translate((left ? -g.tx() : g.tx()) / 16f, g.ty() / 16f, g.tz() / 16f);
            pose.rotateX((float) Math.toRadians(g.rx()));
            pose.rotateY((float) Math.toRadians(left ? -g.ry() : g.ry()));
            pose.rotateZ((float) Math.toRadians(left ? -g.rz() : g.rz()));
            // The bob is applied after the scale, so its 0.03 amplitude is scaled too, to 0.0135
            // with the default 0.45 grip.
            pose.scale(g.scale());
            // Gentle vertical bob.
            pose.translate(0f, (float) Math.sin(time * 0.12f) * 0.03f, 0f);
        }
        // FIXED skips only the spin; the centering translations still run.
        if (context != ItemDisplayContext.FIXED) {
            // Spins slower in first person than elsewhere.
            float degreesPerTick = context.firstPerson() ? 5.0f : 8.0f;
            // Example: at time 100 outside first person, 100 × 8 = 800, and 800 % 360 = 80, so the
            // item turns by -80 degrees about Z.
            pose.rotateZ((float) -Math.toRadians(time * degreesPerTick % 360.0f));
        }
        // Translating back by -0.5 completes the pivot around the center; because JOML
        // post-multiplies, the baked transformation reaches vertices first.
        pose.translate(-0.5f, -0.5f, -0.5f).mul(this.transformation);
        layer.setLocalTransform(pose);
    }

    public record Unbaked(Identifier model) implements ItemModel.Unbaked {
        /**
         * Decodes a map with one required field, "model", holding an Identifier.
         */
        public static final MapCodec<SpinningGlaiveModel.Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
                .group(Identifier.CODEC.fieldOf("model").forGetter(SpinningGlaiveModel.Unbaked::model))
                .apply(i, SpinningGlaiveModel.Unbaked::new));

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            // Marks the referenced model so it is resolved before bake() asks the baker for it.
            resolver.markDependency(this.model);
        }

        @Override
        public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) {
            ModelBaker modelBaker = context.blockModelBaker();
            ResolvedModel itemModel = modelBaker.getModel(this.model);
            TextureSlots textureSlots = itemModel.getTopTextureSlots();
            // Bakes only the top-level geometry with the identity rotation; all rotation comes
            // from the pose built in update().
            QuadCollection quads = itemModel.bakeTopGeometry(textureSlots, modelBaker, BlockModelRotation.IDENTITY);
            return new SpinningGlaiveModel(quads, ModelRenderProperties.fromResolvedModel(modelBaker, itemModel, textureSlots), transformation);
        }

        @Override
        public MapCodec<SpinningGlaiveModel.Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
