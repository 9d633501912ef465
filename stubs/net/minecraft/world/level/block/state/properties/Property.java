// Stand-in for Minecraft 1.21.1's block state Property: a named, finite set of values a state holds.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    public abstract Collection<T> getPossibleValues();
    public abstract String getName(T value);
    public abstract Optional<T> getValue(String name);

    /** Index of a value among the possible values (used for cycling). */
    public int getInternalIndex(T value) {
        int i = 0;
        for (T t : getPossibleValues()) { if (t.equals(value)) return i; i++; }
        return -1;
    }

    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + "}"; }
}
