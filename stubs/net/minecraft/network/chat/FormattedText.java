// Stand-in for Minecraft 1.21.1's FormattedText: text that can be measured and split (reduced to its plain string).
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) { return () -> text; }
    static FormattedText of(String text, Style style) { return () -> text; }
    static FormattedText composite(FormattedText... parts) {
        return () -> {
            StringBuilder b = new StringBuilder();
            for (FormattedText t : parts) b.append(t.getString());
            return b.toString();
        };
    }
}
