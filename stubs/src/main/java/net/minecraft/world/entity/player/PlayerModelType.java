// Stand-in for Minecraft's PlayerModelType: the wide and slim player skins.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    WIDE("default"), SLIM("slim");

    private final String id;

    PlayerModelType(String id) { this.id = id; }

    public String id() { return id; }
}
