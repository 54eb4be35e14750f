// Stand-in for Minecraft's HoeItem: a damageable tool the mod recognises by type; no tilling.
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(Properties properties) {
        super(properties);
    }
}
