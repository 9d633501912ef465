// Stand-in for Minecraft 1.21.1's Language: the current translation table (key -> text) that translatable components render with.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public abstract class Language {
    public static final String DEFAULT = "en_us";
    private static final Table DEFAULT_TABLE = new Table();
    private static volatile Language instance = DEFAULT_TABLE;

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    public abstract String getOrDefault(String key, String fallback);
    public abstract boolean has(String key);
    public boolean isDefaultRightToLeft() { return false; }
    public String getOrDefault(String key) { return getOrDefault(key, key); }

    /** Reads a lang JSON file ({"key": "text", ...}) into output. */
    public static void loadFromJson(InputStream in, BiConsumer<String, String> output) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) output.accept(e.getKey(), e.getValue().getAsString());
    }

    /** Host hook: adds the entries of a lang JSON file (e.g. assets/gardatec/lang/en_us.json) to the default table. */
    public static void loadStandIn(InputStream in) { loadFromJson(in, DEFAULT_TABLE.entries::put); }

    /** Host hook: adds one entry to the default table. */
    public static void putStandIn(String key, String text) { DEFAULT_TABLE.entries.put(key, text); }

    /** The stand-in's language: one mutable table. */
    private static final class Table extends Language {
        final Map<String, String> entries = new ConcurrentHashMap<>();
        @Override public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
        @Override public boolean has(String key) { return entries.containsKey(key); }
    }
}
