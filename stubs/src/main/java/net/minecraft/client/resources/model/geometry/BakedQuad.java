// Stand-in for Minecraft's BakedQuad: the four corners of a baked face.
package net.minecraft.client.resources.model.geometry;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3) {
}
