// Stand-in for NeoForge 21.1's ModConfigSpec: a tree of typed config values held in memory; they answer their defaults once built.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private final Map<String, String> comments;
    private int saves;

    private ModConfigSpec(Map<String, ConfigValue<?>> values, Map<String, String> comments) {
        this.values = Collections.unmodifiableMap(values);
        this.comments = Collections.unmodifiableMap(comments);
    }

    /** Every value by its dotted path ("section.key"), in definition order. */
    public Map<String, ConfigValue<?>> getValues() { return values; }

    /** The comment given for a dotted path, or null. */
    public String getComment(String path) { return comments.get(path); }

    /** Values are held in memory and answer their defaults from the start. */
    public boolean isLoaded() { return true; }

    /** How many times a value of this spec was saved. */
    public int saveCount() { return saves; }

    /** Host side: sets values from a path → raw value map (e.g. a parsed config file), correcting each one. */
    public void load(Map<String, ?> raw) {
        raw.forEach((path, v) -> {
            ConfigValue<?> cv = values.get(path);
            if (cv != null) cv.setRaw(v);
        });
    }

    /** Host side: every value back to its default. */
    public void reset() { values.values().forEach(ConfigValue::reset); }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String pendingComment;
        private String pendingTranslation;
        private ModConfigSpec built;

        public Builder comment(String comment) { pendingComment = comment; return this; }

        public Builder comment(String... comment) { pendingComment = String.join("\n", comment); return this; }

        /**
         * The key is kept only until the next push or value clears it. NeoForge attaches it to
         * that value for the config screen.
         */
        public Builder translation(String key) { pendingTranslation = key; return this; }

        /**
         * This and gameRestart are ignored here, while NeoForge marks the next value as needing a
         * world or game restart to take effect.
         */
        public Builder worldRestart() { return this; }

        public Builder gameRestart() { return this; }

        public Builder push(String name) { return push(Arrays.asList(name.split("\\."))); }

        public Builder push(List<String> names) {
            if (pendingComment != null) comments.put(String.join(".", concat(names)), pendingComment);
            pendingComment = null;
            pendingTranslation = null;
            path.addAll(names);
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + path);
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private List<String> concat(List<String> names) {
            List<String> p = new ArrayList<>(path);
            p.addAll(names);
            return p;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            if (built != null) throw new IllegalStateException("Spec already built");
            String key = String.join(".", concat(Arrays.asList(name.split("\\."))));
            if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate config value " + key);
            value.path = key;
            values.put(key, value);
            if (pendingComment != null) comments.put(key, pendingComment);
            pendingComment = null;
            pendingTranslation = null;
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(name, new ConfigValue<>(defaultValue, validator));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(name, new EnumValue<>(defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(name, new ConfigValue<List<? extends T>>(defaultValue,
                    v -> v instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return defineList(name, defaultValue, elementValidator);
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Missing pop() for " + path);
            built = new ModConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(comments));
            values.values().forEach(v -> v.spec = built);
            return built;
        }
    }

    /** One config entry; get() answers the current (default until set) value. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        String path;
        ModConfigSpec spec;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = Objects.requireNonNull(defaultValue);
            this.validator = validator;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Here get() needs only a built spec, while NeoForge throws until the config has been
            // loaded from its file.
            if (spec == null) throw new IllegalStateException("Cannot get config value before spec is built");
            return value;
        }

        public T getRaw() { return get(); }

        public T getDefault() { return defaultValue; }

        public List<String> getPath() { return Arrays.asList(path.split("\\.")); }

        /** Changes the in-memory value, correcting it like a loaded file would be. */
        public void set(T value) { this.value = correct(value); }

        /**
         * Here save() only counts calls, while NeoForge writes the loaded config back to its file.
         */
        public void save() { if (spec != null) spec.saves++; }

        public void clearCache() {}

        void reset() { value = defaultValue; }

        /** The value to keep for a requested one: the default when invalid. */
        protected T correct(Object v) {
            @SuppressWarnings("unchecked") T t = (T) v;
            return v != null && validator.test(v) ? t : defaultValue;
        }

        void setRaw(Object raw) { value = correct(convert(raw)); }

        protected Object convert(Object raw) { return raw; }

        @Override
        public String toString() { return path + "=" + value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(boolean def) { super(def, v -> v instanceof Boolean); }

        @Override protected Object convert(Object raw) { return raw instanceof String s ? Boolean.valueOf(s) : raw; }

        @Override public boolean getAsBoolean() { return get(); }

        public boolean isTrue() { return getAsBoolean(); }

        public boolean isFalse() { return !getAsBoolean(); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min, max;

        IntValue(int def, int min, int max) { super(def, v -> v instanceof Number); this.min = min; this.max = max; }

        @Override protected Integer correct(Object v) {
            if (!(v instanceof Number n)) return getDefault();
            return (int) Math.max(min, Math.min(max, n.longValue()));
        }

        @Override protected Object convert(Object raw) { return raw instanceof String s ? Long.valueOf(s.trim()) : raw; }

        @Override public int getAsInt() { return get(); }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        private final long min, max;

        LongValue(long def, long min, long max) { super(def, v -> v instanceof Number); this.min = min; this.max = max; }

        @Override protected Long correct(Object v) {
            if (!(v instanceof Number n)) return getDefault();
            return Math.max(min, Math.min(max, n.longValue()));
        }

        @Override protected Object convert(Object raw) { return raw instanceof String s ? Long.valueOf(s.trim()) : raw; }

        @Override public long getAsLong() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private final double min, max;

        DoubleValue(double def, double min, double max) { super(def, v -> v instanceof Number); this.min = min; this.max = max; }

        @Override protected Double correct(Object v) {
            if (!(v instanceof Number n) || Double.isNaN(n.doubleValue())) return getDefault();
            return Math.max(min, Math.min(max, n.doubleValue()));
        }

        @Override protected Object convert(Object raw) { return raw instanceof String s ? Double.valueOf(s.trim()) : raw; }

        @Override public double getAsDouble() { return get(); }
    }

    /** Stored and read by constant name. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E def) { super(def, v -> def.getDeclaringClass().isInstance(v)); }

        @Override protected Object convert(Object raw) {
            if (raw instanceof String s) {
                for (E e : getDefault().getDeclaringClass().getEnumConstants())
                    if (e.name().equalsIgnoreCase(s)) return e;
                return null;
            }
            return raw;
        }
    }
}
