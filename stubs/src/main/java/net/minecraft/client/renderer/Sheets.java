// Stand-in for Minecraft's Sheets: the texture atlases the mod names.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public final class Sheets {
    public static final Identifier CHEST_SHEET = Identifier.withDefaultNamespace("textures/atlas/chest.png");

    private Sheets() {
    }
}
