// Stand-in for Minecraft 1.21.1's Component: chat/GUI text made of contents (literal or translatable), a style and sibling components.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

import javax.annotation.Nullable;
import java.util.List;

public interface Component extends FormattedText {
    Style getStyle();
    ComponentContents getContents();
    List<Component> getSiblings();

    /** The rendered text: contents then siblings, translations resolved through Language. */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(getContents().render());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }
    default String getString(int maxLength) {
        String s = getString();
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }
    default MutableComponent copy() { return new MutableComponent(getContents(), new java.util.ArrayList<>(getSiblings()), getStyle()); }
    /**
     * Gives the whole string in this component's own style only, so sibling styles are lost, while
     * Minecraft builds the visual order from each styled piece.
     */
    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString(), getStyle()); }
    /**
     * Returns just this component, while Minecraft splits it into literal components, one for each
     * non-empty styled run of text.
     */
    default List<Component> toFlatList() { return List.of(this); }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }
    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }
    static Component nullToEmpty(@Nullable String text) { return text != null ? literal(text) : empty(); }
    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS)); }
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }
    static MutableComponent translatableEscape(String key, Object... args) { return translatable(key, args); }
    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
    }
    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    /** JSON text form, as Minecraft writes it (used for block-entity custom names). */
    final class Serializer {
        private Serializer() {}

        /**
         * The registries argument is ignored here, while Minecraft builds registry-aware ops from
         * it before encoding.
         */
        public static JsonElement serialize(Component c, HolderLookup.Provider registries) {
            return ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, c).getOrThrow(IllegalArgumentException::new);
        }
        public static String toJson(Component c, HolderLookup.Provider registries) { return serialize(c, registries).toString(); }

        @Nullable public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return fromJson(JsonParser.parseString(json), registries);
        }
        @Nullable public static MutableComponent fromJson(@Nullable JsonElement json, HolderLookup.Provider registries) {
            if (json == null) return null;
            return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(IllegalArgumentException::new).copy();
        }
        @Nullable public static MutableComponent fromJsonLenient(String json, HolderLookup.Provider registries) { return fromJson(json, registries); }
    }
}
