// Stand-in for Minecraft 1.21.1's TextColor: an RGB text colour, named when it is one of the legacy colours.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.ChatFormatting;

import javax.annotation.Nullable;
import java.util.Objects;

public final class TextColor {
    public static final Codec<TextColor> CODEC = Codec.STRING.comapFlatMap(TextColor::parseColor, TextColor::serialize);

    private final int value;
    @Nullable private final String name;

    private TextColor(int value, @Nullable String name) { this.value = value & 0xFFFFFF; this.name = name; }

    /**
     * A value equal to a legacy colour gets that colour's name here, so serialize gives the name.
     * Minecraft's fromRgb leaves the name unset and serializes as hex.
     */
    public static TextColor fromRgb(int rgb) {
        for (ChatFormatting f : ChatFormatting.values())
            if (f.isColor() && f.getColor() == (rgb & 0xFFFFFF)) return new TextColor(rgb, f.getName());
        return new TextColor(rgb, null);
    }
    @Nullable public static TextColor fromLegacyFormat(ChatFormatting f) {
        return f.isColor() ? new TextColor(f.getColor(), f.getName()) : null;
    }

    public int getValue() { return value; }
    public String serialize() { return name != null ? name : formatValue(); }
    private String formatValue() { return String.format("#%06X", value); }

    public static DataResult<TextColor> parseColor(String s) {
        if (s.startsWith("#")) {
            try {
                return DataResult.success(fromRgb(Integer.parseInt(s.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + s);
            }
        }
        ChatFormatting f = ChatFormatting.getByName(s);
        if (f == null || !f.isColor()) return DataResult.error(() -> "Invalid color name: " + s);
        return DataResult.success(new TextColor(f.getColor(), f.getName()));
    }

    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }
    @Override public int hashCode() { return Objects.hash(value); }
    @Override public String toString() { return serialize(); }
}
