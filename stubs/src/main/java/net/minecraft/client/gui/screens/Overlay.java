// Stand-in for Minecraft's Overlay: the loading overlay type; the stand-in never shows one.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
