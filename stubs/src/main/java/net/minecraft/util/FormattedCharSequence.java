// Stand-in for Minecraft's FormattedCharSequence: a line laid out for drawing; here it only keeps its text.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }
}
