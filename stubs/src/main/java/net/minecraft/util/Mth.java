// Stand-in for Minecraft's Mth: the math helpers the mod and the stand-in use, computed with java.lang.Math.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;

    /**
     * Uses exact Math.sin, while the game's Mth.sin and cos read a precomputed table and its atan2
     * approximates, so results can differ slightly.
     */
    public static float sin(double x) { return (float) Math.sin(x); }

    public static float cos(double x) { return (float) Math.cos(x); }

    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int floor(double x) { return (int) Math.floor(x); }

    public static int ceil(double x) { return (int) Math.ceil(x); }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }

    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    public static float wrapDegrees(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double wrapDegrees(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float rotLerp(float t, float from, float to) { return from + t * wrapDegrees(to - from); }
}
