// Stand-in for Minecraft's VoxelShape: a union of boxes in block-local units (0..1).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/**
 * Minecraft's VoxelShape is abstract; this one is a final box list.
 */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    @Override
    public boolean equals(Object o) { return o instanceof VoxelShape s && s.boxes.equals(boxes); }

    @Override
    public int hashCode() { return boxes.hashCode(); }
}
