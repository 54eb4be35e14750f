// Stand-in for Minecraft's CameraRenderState: where the camera is, which way it looks, and its projection.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public final Quaternionf orientation = new Quaternionf();
    public final Matrix4f projectionMatrix = new Matrix4f();
}
