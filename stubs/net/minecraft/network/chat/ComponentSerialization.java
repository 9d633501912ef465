// Stand-in for Minecraft 1.21.1's ComponentSerialization: codecs for components (JSON object form, flat JSON-string form, network form).
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

import java.util.Optional;

public final class ComponentSerialization {
    private ComponentSerialization() {}

    /** {"text": ...} / {"translate": key, "fallback": ..., "with": [...]}, style keys, "extra": [siblings]; a bare string is literal text. */
    public static final Codec<Component> CODEC = Codec.of(
            new Encoder<>() {
                // The prefix argument is ignored and the whole JSON is converted to the target
                // ops, while a standard DataFixerUpper encoder adds its output to the prefix.
                public <T> DataResult<T> encode(Component c, DynamicOps<T> ops, T prefix) { return DataResult.success(JsonOps.INSTANCE.convertTo(ops, toJson(c))); }
            },
            new Decoder<>() {
                public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
                    try {
                        return DataResult.success(Pair.of(fromJson(ops.convertTo(JsonOps.INSTANCE, input)), ops.empty()));
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Not a component: " + input + " (" + e.getMessage() + ")");
                    }
                }
            }, "Component");
    /** The JSON text as one string. */
    public static final Codec<Component> FLAT_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(fromJson(JsonParser.parseString(s)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a component: " + s);
        }
    }, c -> toJson(c).toString());
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistriesTrusted(CODEC);
    public static final StreamCodec<ByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC = ByteBufCodecs.fromCodecTrusted(CODEC);

    /**
     * Only translatable and plain-text contents keep their form; any other contents is written as
     * a text entry holding its rendered string, so it reads back as literal text. Click events,
     * hover events and the font are neither written here nor read by fromJson, unlike Minecraft's
     * codec.
     */
    public static JsonElement toJson(Component c) {
        Style style = c.getStyle();
        if (c.getContents() instanceof PlainTextContents p && style.isEmpty() && c.getSiblings().isEmpty()) return new JsonPrimitive(p.text());
        JsonObject o = new JsonObject();
        if (c.getContents() instanceof TranslatableContents t) {
            o.addProperty("translate", t.getKey());
            if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
            if (t.getArgs().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : t.getArgs()) {
                    if (arg instanceof Component a) with.add(toJson(a));
                    else if (arg instanceof Number n) with.add(n);
                    else if (arg instanceof Boolean b) with.add(b);
                    else with.add(String.valueOf(arg));
                }
                o.add("with", with);
            }
        } else if (c.getContents() instanceof PlainTextContents p) {
            o.addProperty("text", p.text());
        } else {
            o.addProperty("text", c.getContents().render());
        }
        if (style.getColor() != null) o.addProperty("color", style.getColor().serialize());
        if (style.bold() != null) o.addProperty("bold", style.bold());
        if (style.italic() != null) o.addProperty("italic", style.italic());
        if (style.underlined() != null) o.addProperty("underlined", style.underlined());
        if (style.strikethrough() != null) o.addProperty("strikethrough", style.strikethrough());
        if (style.obfuscated() != null) o.addProperty("obfuscated", style.obfuscated());
        if (style.getInsertion() != null) o.addProperty("insertion", style.getInsertion());
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component s : c.getSiblings()) extra.add(toJson(s));
            o.add("extra", extra);
        }
        return o;
    }

    /** Throws on malformed input. */
    public static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        if (json.isJsonArray()) {
            JsonArray a = json.getAsJsonArray();
            if (a.isEmpty()) throw new IllegalArgumentException("Empty component array");
            MutableComponent first = fromJson(a.get(0));
            for (int i = 1; i < a.size(); i++) first.append(fromJson(a.get(i)));
            return first;
        }
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            Object[] args = TranslatableContents.NO_ARGS;
            if (o.has("with")) {
                JsonArray with = o.getAsJsonArray("with");
                args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement e = with.get(i);
                    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) args[i] = e.getAsString();
                    else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) args[i] = e.getAsBoolean();
                    else if (e.isJsonPrimitive()) args[i] = numberArg(e.getAsJsonPrimitive());
                    else args[i] = fromJson(e);
                }
            }
            String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
            c = MutableComponent.create(new TranslatableContents(o.get("translate").getAsString(), fallback, args));
        } else if (o.has("text")) {
            c = Component.literal(o.get("text").getAsString());
        } else {
            throw new IllegalArgumentException("Don't know how to turn " + json + " into a Component");
        }
        Style style = Style.EMPTY;
        if (o.has("color")) style = style.withColor(TextColor.parseColor(o.get("color").getAsString()).getOrThrow(IllegalArgumentException::new));
        if (o.has("bold")) style = style.withBold(bool(o.get("bold")));
        if (o.has("italic")) style = style.withItalic(bool(o.get("italic")));
        if (o.has("underlined")) style = style.withUnderlined(bool(o.get("underlined")));
        if (o.has("strikethrough")) style = style.withStrikethrough(bool(o.get("strikethrough")));
        if (o.has("obfuscated")) style = style.withObfuscated(bool(o.get("obfuscated")));
        if (o.has("insertion")) style = style.withInsertion(o.get("insertion").getAsString());
        c.setStyle(style);
        if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
        return c;
    }

    /** JSON booleans, or numbers as NBT gives them. */
    private static boolean bool(JsonElement e) {
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? p.getAsNumber().intValue() != 0 : p.getAsBoolean();
    }

    private static Object numberArg(JsonPrimitive p) {
        Number n = p.getAsNumber();
        double d = n.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) return (int) d;
        if (d == Math.rint(d)) return (long) d;
        return d;
    }
}
