// Stand-in for Minecraft 1.21.1's Pack: an offered pack's id, title, source, whether it is always on, and its default position.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

/**
 * Unlike the real Pack, it holds only listing details and cannot open the pack's contents.
 */
public class Pack {
    private final String id;
    private final Component title;
    private final PackSource source;
    private final boolean required;
    private final Position defaultPosition;

    public Pack(String id, Component title, PackSource source, boolean required, Position defaultPosition) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.required = required;
        this.defaultPosition = defaultPosition;
    }

    public String getId() { return id; }

    public Component getTitle() { return title; }

    public PackSource getPackSource() { return source; }

    public boolean isRequired() { return required; }

    public Position getDefaultPosition() { return defaultPosition; }

    public enum Position {
        TOP,
        BOTTOM;

        public Position opposite() { return this == TOP ? BOTTOM : TOP; }
    }
}
