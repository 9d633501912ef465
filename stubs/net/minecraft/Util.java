// Stand-in for Minecraft 1.21.1's Util: clocks, make(...), executors and small collection helpers.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private Util() {}

    public static long getMillis() { return getNanos() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }

    public static <T> T make(T value, Consumer<? super T> init) { init.accept(value); return value; }
    public static <T> T make(Supplier<T> factory) { return factory.get(); }

    /** The stand-in runs "background" work at once on the calling thread. */
    public static Executor backgroundExecutor() { return Runnable::run; }
    public static Executor ioPool() { return Runnable::run; }

    public static <K, V> Collector<Map.Entry<? extends K, ? extends V>, ?, Map<K, V>> toMap() {
        return Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    public static <T> T lastOf(List<T> list) { return list.get(list.size() - 1); }

    public static <T, R> Function<T, R> memoize(Function<T, R> f) {
        Map<T, R> cache = new java.util.concurrent.ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }

    public static String makeDescriptionId(String type, @javax.annotation.Nullable net.minecraft.resources.ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
