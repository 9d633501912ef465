// Stand-in for Minecraft 1.21.1's PackSource: where a pack comes from, and whether it is added automatically.
package net.minecraft.server.packs.repository;

import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;

public interface PackSource {
    UnaryOperator<Component> NO_DECORATION = UnaryOperator.identity();
    PackSource DEFAULT = create(NO_DECORATION, true);
    /**
     * No source decorates names here; the real non-default sources append a source label.
     */
    PackSource BUILT_IN = create(NO_DECORATION, true);
    PackSource FEATURE = create(NO_DECORATION, false);
    PackSource WORLD = create(NO_DECORATION, true);
    PackSource SERVER = create(NO_DECORATION, true);

    Component decorate(Component name);

    boolean shouldAddAutomatically();

    static PackSource create(UnaryOperator<Component> decorator, boolean addAutomatically) {
        return new PackSource() {
            public Component decorate(Component name) { return decorator.apply(name); }
            public boolean shouldAddAutomatically() { return addAutomatically; }
        };
    }
}
