// Stand-in for Minecraft 1.21.1's TypedDataComponent: one component type paired with its value.
package net.minecraft.core.component;

import java.util.Map;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    @SuppressWarnings("unchecked")
    static <T> TypedDataComponent<T> fromEntryUnchecked(Map.Entry<DataComponentType<?>, Object> entry) {
        return new TypedDataComponent<>((DataComponentType<T>) entry.getKey(), (T) entry.getValue());
    }

    @Override
    public String toString() { return type + "=>" + value; }
}
