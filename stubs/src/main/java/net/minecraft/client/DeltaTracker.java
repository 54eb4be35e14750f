// Stand-in for Minecraft's DeltaTracker: frames are drawn right after each tick, so the partial tick is whole.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
