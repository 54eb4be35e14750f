// Stand-in for Minecraft's Climate: only the sampler type that biome filling passes along (no noise here).
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    public record Sampler() {}
}
