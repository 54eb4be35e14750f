// Stand-in for Minecraft's Font: every glyph is 6 pixels wide (5 plus spacing); no glyphs are loaded.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private final StringSplitter splitter = new StringSplitter(text -> text.codePointCount(0, text.length()) * 6);

    public int width(String text) {
        return (int) Math.ceil(splitter.stringWidth(text));
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        // Each line takes only the component's own style; the game keeps every part's style when
        // it splits.
        return splitter.splitLines(text.getString(), maxWidth, text.getStyle()).stream()
                .map(line -> FormattedCharSequence.forward(line.getString(), text.getStyle())).toList();
    }
}
