// Stand-in for Minecraft 1.21.1's Tooltip: a widget tooltip's message, split into lines for drawing.
package net.minecraft.client.gui.components;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private static final int MAX_WIDTH = 170;
    private final Component message;
    @Nullable
    private final Component narration;

    private Tooltip(Component message, @Nullable Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message, @Nullable Component narration) { return new Tooltip(message, narration); }

    public static Tooltip create(Component message) { return new Tooltip(message, message); }

    /** The message (stand-in accessor, for callers that read what a widget's tooltip says). */
    public Component message() { return message; }

    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) {
        return minecraft.font.split(message, MAX_WIDTH);
    }
}
