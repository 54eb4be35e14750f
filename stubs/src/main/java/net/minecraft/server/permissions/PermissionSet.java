// Stand-in for Minecraft's PermissionSet: what a command source may do.
package net.minecraft.server.permissions;

public interface PermissionSet {}
