// Stand-in for Minecraft's TooltipDisplay: which components a tooltip hides; the stand-in shows all.
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
