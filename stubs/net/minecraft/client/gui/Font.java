// Stand-in for Minecraft 1.21.1's Font: text metrics from a fixed table of ASCII glyph widths (6 px for most), substrings by width and word wrapping; drawing is GuiGraphics'.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /** Advance of one character in pixels (glyph plus one pixel of spacing), after the default font's ASCII widths. */
    public static int charWidth(int cp) {
        if (cp == ' ') return 4;
        if ("!',.:;i|".indexOf(cp) >= 0) return 2;
        if ("`l".indexOf(cp) >= 0) return 3;
        if ("I[]t".indexOf(cp) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(cp) >= 0) return 5;
        if ("@~".indexOf(cp) >= 0) return 7;
        return 6;
    }

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7' && i < text.length()) { // formatting code: zero width
                i++;
                continue;
            }
            w += charWidth(cp);
        }
        return w;
    }

    public int width(FormattedText text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(plain(text)); }

    /** The characters of a sequence, in order. */
    public static String plain(FormattedCharSequence text) { return FormattedCharSequence.plainText(text); }

    public String plainSubstrByWidth(String text, int maxWidth) { return plainSubstrByWidth(text, maxWidth, false); }

    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        int w = 0;
        if (!tail) {
            int i = 0;
            while (i < text.length()) {
                int cp = text.codePointAt(i);
                int cw = charWidth(cp);
                if (w + cw > maxWidth) break;
                w += cw;
                i += Character.charCount(cp);
            }
            return text.substring(0, i);
        }
        int i = text.length();
        while (i > 0) {
            int cp = text.codePointBefore(i);
            int cw = charWidth(cp);
            if (w + cw > maxWidth) break;
            w += cw;
            i -= Character.charCount(cp);
        }
        return text.substring(i);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth));
    }

    public FormattedText ellipsize(FormattedText text, int maxWidth) {
        String s = text.getString();
        if (width(s) <= maxWidth) return text;
        return FormattedText.of(plainSubstrByWidth(s, maxWidth - width("...")) + "...");
    }

    /** Word-wraps a text to lines of at most maxWidth pixels (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Lines come back with Style.EMPTY, so colours and formatting of the input are lost,
        // unlike Minecraft's Font.split, which keeps each span's style.
        for (String line : wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        return out;
    }

    public List<FormattedText> splitIgnoringLanguage(FormattedText text, int maxWidth) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) out.add(FormattedText.of(line));
        return out;
    }

    public int wordWrapHeight(String text, int maxWidth) { return lineHeight * wrap(text, maxWidth).size(); }

    public int wordWrapHeight(FormattedText text, int maxWidth) { return wordWrapHeight(text.getString(), maxWidth); }

    /**
     * Always false in this stub, whereas Minecraft's Font reports whether the current language
     * reads right to left.
     */
    public boolean isBidirectional() { return false; }

    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String rest = para;
            while (width(rest) > maxWidth && !rest.isEmpty()) {
                String fit = plainSubstrByWidth(rest, Math.max(maxWidth, 0));
                int cut = fit.length() < rest.length() && rest.charAt(fit.length()) == ' ' ? fit.length() : fit.lastIndexOf(' ');
                if (cut <= 0) cut = Math.max(1, fit.length());
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut);
                if (rest.startsWith(" ")) rest = rest.substring(1);
            }
            lines.add(rest);
        }
        return lines;
    }
}
