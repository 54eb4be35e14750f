// Stand-in for Minecraft's CommandSourceStack: who runs a command, with which permissions, and whether output is shown.
package net.minecraft.commands;

import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

public record CommandSourceStack(@Nullable Entity entity, PermissionSet permissions, boolean silent) {
    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(entity, permissions, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(entity, permissions, true);
    }
}
