// Stand-in for Minecraft's StringSplitter: measures text by a width function and word-wraps it.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final ToDoubleFunction<String> widths;

    public StringSplitter(ToDoubleFunction<String> widths) {
        this.widths = widths;
    }

    public float stringWidth(String text) {
        return (float) widths.applyAsDouble(text);
    }

    /** Breaks at spaces (and newlines) so that each line fits maxWidth; a single longer word stays whole. */
    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && stringWidth(next) > maxWidth) {
                    lines.add(FormattedText.of(line.toString()));
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(next);
                }
            }
            lines.add(FormattedText.of(line.toString()));
        }
        return lines;
    }
}
