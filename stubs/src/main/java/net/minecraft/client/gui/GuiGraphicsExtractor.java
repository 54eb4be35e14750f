// Stand-in for Minecraft's GuiGraphicsExtractor: GUI draw calls draw nothing; the text and tooltips of a frame
// are recorded so a run can read back what a screen showed. The 2D pose stack is real JOML.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();
    private final List<Component> tooltip = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Every string drawn in this frame, in order. */
    public List<String> texts() {
        return texts;
    }

    /** The tooltip lines set for this frame (the last one set wins, as in the game). */
    public List<Component> tooltip() {
        return tooltip;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            @Nullable Quaternionf cameraOrientation, int x0, int y0, int x1, int y1) {
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip.clear();
        tooltip.addAll(lines);
    }
}
