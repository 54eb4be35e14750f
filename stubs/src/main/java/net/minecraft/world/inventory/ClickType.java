// Stand-in for Minecraft's ClickType: the kind of menu click; only plain pick-up/put-down clicks are rebuilt.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
