// Stand-in for Minecraft 1.21.1's FormattedCharSequence: styled text as a sequence of code points (what Font draws and splits).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence codepoint(int codePoint, Style style) { return sink -> sink.accept(0, style, codePoint); }

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(FormattedCharSequence... parts) { return composite(List.of(parts)); }
    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }

    /** Stand-in helper: the plain text of a sequence (GUI text capture). */
    static String plainText(FormattedCharSequence seq) {
        StringBuilder b = new StringBuilder();
        seq.accept((pos, style, cp) -> { b.appendCodePoint(cp); return true; });
        return b.toString();
    }
}
