// Stand-in for Minecraft's EntityDataSerializer: names the value type of a synched entity field; nothing is sent.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
