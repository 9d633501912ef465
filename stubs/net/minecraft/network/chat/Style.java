// Stand-in for Minecraft 1.21.1's Style: colour and bold/italic/underlined/strikethrough/obfuscated flags of text (click/hover events are not kept).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import javax.annotation.Nullable;
import java.util.Objects;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null);

    @Nullable private final TextColor color;
    @Nullable private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    @Nullable private final String insertion;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                  @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable String insertion) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.obfuscated = obfuscated; this.insertion = insertion;
    }

    @Nullable public TextColor getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public boolean isUnderlined() { return underlined == Boolean.TRUE; }
    public boolean isStrikethrough() { return strikethrough == Boolean.TRUE; }
    public boolean isObfuscated() { return obfuscated == Boolean.TRUE; }
    @Nullable public String getInsertion() { return insertion; }
    public boolean isEmpty() { return this.equals(EMPTY); }

    /** The raw (possibly unset) flags, for serialization. */
    @Nullable public Boolean bold() { return bold; }
    @Nullable public Boolean italic() { return italic; }
    @Nullable public Boolean underlined() { return underlined; }
    @Nullable public Boolean strikethrough() { return strikethrough; }
    @Nullable public Boolean obfuscated() { return obfuscated; }

    public Style withColor(@Nullable TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style withColor(@Nullable ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style withBold(@Nullable Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, insertion); }
    public Style withItalic(@Nullable Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, insertion); }
    public Style withUnderlined(@Nullable Boolean v) { return new Style(color, bold, italic, v, strikethrough, obfuscated, insertion); }
    public Style withStrikethrough(@Nullable Boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated, insertion); }
    public Style withObfuscated(@Nullable Boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v, insertion); }
    public Style withInsertion(@Nullable String v) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, v); }

    /** Applies one legacy format: a colour sets the colour, a flag sets it, RESET clears everything. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }
    /**
     * A colour format starts again from EMPTY, so the five flags end up unset and any insertion is
     * dropped. Minecraft keeps the insertion, click, hover and font and sets the five flags to
     * false. So after applyTo, a bold parent can make this text bold here but not in Minecraft.
     */
    public Style applyLegacyFormat(ChatFormatting f) { return f.isColor() ? EMPTY.withColor(f) : applyFormat(f); }
    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** This style with unset values taken from parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, insertion != null ? insertion : parent.insertion);
    }

    @Override public boolean equals(Object o) {
        return o == this || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(insertion, s.insertion);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion); }
    /**
     * Prints every field, with unset ones as null, whereas Minecraft's Style.toString lists only
     * the values that are set.
     */
    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", insertion=" + insertion + "}";
    }
}
