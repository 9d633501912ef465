// Stand-in for Minecraft 1.21.1's TranslatableContents: a translation key, optional fallback and arguments, rendered through Language.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

import javax.annotation.Nullable;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    @Nullable private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key; this.fallback = fallback; this.args = args;
    }

    public String getKey() { return key; }
    @Nullable public String getFallback() { return fallback; }
    public Object[] getArgs() { return args; }

    /** The translation with %s / %n$s replaced by the arguments; a malformed format gives the raw translation. */
    @Override public String render() {
        Language lang = Language.getInstance();
        String format = fallback != null ? lang.getOrDefault(key, fallback) : lang.getOrDefault(key);
        try {
            return format(format);
        } catch (IllegalArgumentException e) {
            return format;
        }
    }

    private String format(String format) {
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT_PATTERN.matcher(format);
        int next = 0, pos = 0;
        while (m.find(pos)) {
            out.append(format, pos, m.start());
            pos = m.end();
            String type = m.group(2);
            if ("%".equals(type) && m.group(1) == null) { out.append('%'); continue; }
            if (!"s".equals(type)) throw new IllegalArgumentException("Unsupported format: '" + m.group() + "'");
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) throw new IllegalArgumentException("Invalid index " + index + " for " + key);
            out.append(argString(args[index]));
        }
        out.append(format.substring(pos));
        return out.toString();
    }

    private static String argString(@Nullable Object arg) {
        // A Component argument is flattened to its plain string, so its style is lost, whereas
        // Minecraft keeps component arguments as styled parts of the translated text.
        if (arg instanceof Component c) return c.getString();
        return arg == null ? "null" : arg.toString();
    }

    @Override public boolean equals(Object o) {
        return o == this || o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }
    @Override public int hashCode() { return 31 * Objects.hash(key, fallback) + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "") + ", args=" + Arrays.toString(args) + "}"; }
}
