// Stand-in for Jade's tooltip: keeps the added lines so a caller can read them.
package snownee.jade.host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import snownee.jade.api.ITooltip;

public final class JadeTooltip implements ITooltip {
    private final List<Component> lines = new ArrayList<>();

    @Override
    public void add(Component component) {
        lines.add(component);
    }

    @Override
    public int size() {
        return lines.size();
    }

    @Override
    public void clear() {
        lines.clear();
    }

    public List<Component> lines() {
        return List.copyOf(lines);
    }

    /** The lines as plain text. */
    public List<String> strings() {
        return lines.stream().map(Component::getString).toList();
    }

    @Override
    public String toString() {
        return strings().toString();
    }
}
