// Stand-in for Minecraft 1.21.1's IdMap: values numbered by int ids.
package net.minecraft.core;

import javax.annotation.Nullable;

/**
 * Numbers values by int id; the OrThrow defaults throw where lookups miss.
 */
public interface IdMap<T> extends Iterable<T> {
    int DEFAULT = -1;

    int getId(T value);

    @Nullable
    T byId(int id);

    default T byIdOrThrow(int id) {
        T value = byId(id);
        if (value == null) throw new IllegalArgumentException("No value with id " + id);
        return value;
    }

    default int getIdOrThrow(T value) {
        int id = getId(value);
        if (id == DEFAULT) throw new IllegalArgumentException("Can't find id for '" + value + "' in map " + this);
        return id;
    }

    int size();
}
