// Stand-in for Minecraft 1.21.1's AbstractContainerEventHandler: keeps the focused child and the dragging flag.
package net.minecraft.client.gui.components.events;

import javax.annotation.Nullable;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    @Nullable
    private GuiEventListener focused;
    private boolean isDragging;

    @Override
    public final boolean isDragging() { return isDragging; }

    @Override
    public final void setDragging(boolean dragging) { isDragging = dragging; }

    @Nullable
    @Override
    public GuiEventListener getFocused() { return focused; }

    @Override
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }
}
