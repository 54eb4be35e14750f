// Stand-in for Minecraft's LevelBasedPermissionSet: the classic operator levels, 0 (all) to 4 (owner).
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(int level) implements PermissionSet {
    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(0);
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(4);
}
