// Stand-in for Minecraft's EntityRenderState: what a renderer took from an entity for one frame, plus NeoForge's
// extra render data by key.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public float shadowRadius;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, @Nullable T value) {
        if (value == null) {
            renderData.remove(key);
        } else {
            renderData.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }

    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {
    }
}
