// Stand-in for Minecraft's Biome: a biome's temperature and whether it has rain or snow (no generation data).
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;
    private final boolean precipitation;

    public Biome(float temperature, boolean precipitation) {
        this.temperature = temperature;
        this.precipitation = precipitation;
    }

    public float getBaseTemperature() { return temperature; }
    public boolean hasPrecipitation() { return precipitation; }
}
