// Stand-in for Jade's ITooltip: the lines of a Jade tooltip.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);

    default void addAll(Iterable<Component> components) {
        for (Component c : components) add(c);
    }

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    void clear();
}
