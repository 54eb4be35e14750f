// Stand-in for Minecraft's LevelReader: a BlockGetter that also knows its height range.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    int getMinY();

    boolean isClientSide();
}
