// Stand-in for Minecraft 1.21.1's PatchedDataComponentMap: a prototype map (the item's defaults) plus a mutable patch (a stack's own changes).
package net.minecraft.core.component;

import javax.annotation.Nullable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) { this(prototype, new LinkedHashMap<>()); }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap m = new PatchedDataComponentMap(prototype);
        m.applyPatch(patch);
        return m;
    }

    @Nullable @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> o = patch.get(type);
        return o != null ? (T) o.orElse(null) : prototype.get(type);
    }

    /** Sets the value (null removes it); returns the previous value. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked") T old = (T) get(type);
        if (value == null) {
            if (prototype.has(type)) patch.put(type, Optional.empty());
            else patch.remove(type);
            return old;
        }
        if (value.equals(prototype.get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return old;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (prototype.has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return old;
    }

    public void applyPatch(DataComponentPatch p) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : p.entrySet()) applyEntry(e.getKey(), e.getValue());
    }

    private void applyEntry(DataComponentType<?> type, Optional<?> value) {
        Object proto = prototype.get(type);
        if (value.isPresent()) {
            if (value.get().equals(proto)) patch.remove(type);
            else patch.put(type, value);
        } else if (proto != null) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
    }

    /** Replaces this map's changes with the given patch. */
    public void restorePatch(DataComponentPatch p) {
        // Every entry goes through applyEntry here, so an entry equal to the prototype's value is
        // dropped from the patch. Minecraft copies the given patch's entries in unchanged.
        patch.clear();
        applyPatch(p);
    }

    public void setAll(DataComponentMap values) {
        for (TypedDataComponent<?> c : values) applyEntry(c.type(), Optional.of(c.value()));
    }

    public DataComponentPatch asPatch() {
        return patch.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(new LinkedHashMap<>(patch));
    }

    public PatchedDataComponentMap copy() { return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch)); }

    public boolean isPatchEmpty() { return patch.isEmpty(); }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new java.util.LinkedHashSet<>();
        keys.addAll(prototype.keySet());
        patch.forEach((t, v) -> {
            if (v.isPresent()) keys.add(t);
            else keys.remove(t);
        });
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PatchedDataComponentMap m && prototype.equals(m.prototype) && patch.equals(m.patch);
    }

    @Override
    public int hashCode() { return prototype.hashCode() * 31 + patch.hashCode(); }

    @Override
    public String toString() { return "{" + prototype + " patched " + patch + "}"; }
}
