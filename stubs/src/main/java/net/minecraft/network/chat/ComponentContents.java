// Stand-in for Minecraft's ComponentContents: the own text of a component (literal or translated), without siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
