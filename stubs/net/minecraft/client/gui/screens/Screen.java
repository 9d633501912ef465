// Stand-in for Minecraft 1.21.1's Screen: widgets (children and renderables), init/resize, render with deferred tooltips, Escape closing, and the controllable modifier-key state.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    private static boolean shiftDown;
    private static boolean controlDown;
    private static boolean altDown;

    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;
    @Nullable
    private List<FormattedCharSequence> deferredTooltip;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    // ---- modifier keys (the stand-in has no keyboard: callers set them) ----

    public static boolean hasShiftDown() { return shiftDown; }

    /**
     * Minecraft polls the window's live key state and uses the Command keys on macOS; this stub
     * reads one flag on every platform.
     */
    public static boolean hasControlDown() { return controlDown; }

    public static boolean hasAltDown() { return altDown; }

    /** Stand-in: holds or releases Shift for the following input. */
    public static void setShiftDown(boolean down) { shiftDown = down; }

    /** Stand-in: holds or releases Control for the following input. */
    public static void setControlDown(boolean down) { controlDown = down; }

    /** Stand-in: holds or releases Alt for the following input. */
    public static void setAltDown(boolean down) { altDown = down; }

    public static boolean isCut(int key) { return key == 88 && controlDown && !shiftDown && !altDown; }

    public static boolean isPaste(int key) { return key == 86 && controlDown && !shiftDown && !altDown; }

    public static boolean isCopy(int key) { return key == 67 && controlDown && !shiftDown && !altDown; }

    public static boolean isSelectAll(int key) { return key == 65 && controlDown && !shiftDown && !altDown; }

    // ---- rendering ----

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(graphics, mouseX, mouseY, partialTick);
    }

    /** Renders, then the tooltip a widget asked for during this frame (what Minecraft calls each frame). */
    public final void renderWithTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
        if (deferredTooltip != null) {
            graphics.renderTooltip(font, deferredTooltip, mouseX, mouseY);
            deferredTooltip = null;
        }
    }

    /**
     * Empty in this stub, so nothing is drawn behind the widgets; Minecraft draws a blurred menu
     * backdrop here.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public void renderTransparentBackground(GuiGraphics graphics) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public void setTooltipForNextRenderPass(List<FormattedCharSequence> tooltip) { deferredTooltip = tooltip; }

    public void setTooltipForNextRenderPass(Component tooltip) {
        // Minecraft wraps the text to a width taken from the screen; this stub never wraps it by
        // width and, with no Minecraft set, stores an empty tooltip.
        setTooltipForNextRenderPass(minecraft != null ? minecraft.font.split(tooltip, Integer.MAX_VALUE) : List.of());
    }

    // ---- input ----

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // When no child takes the key, Minecraft also moves focus with Tab and the arrow keys;
        // this stub does not.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() {
        if (minecraft != null) minecraft.setScreen(null);
    }

    // ---- widgets ----

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.remove(r);
        children.remove(listener);
        if (getFocused() == listener) setFocused(null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    @Override
    public List<? extends GuiEventListener> children() { return children; }

    /** The renderables, in drawing order (stand-in accessor). */
    public List<Renderable> renderables() { return renderables; }

    protected void clearFocus() { setFocused(null); }

    // ---- lifecycle ----

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            init();
        } else {
            // Minecraft calls the overridable repositionElements here, which rebuilds by default;
            // this stub always rebuilds.
            rebuildWidgets();
        }
        initialized = true;
    }

    protected void rebuildWidgets() {
        clearWidgets();
        clearFocus();
        init();
    }

    public void resize(Minecraft minecraft, int width, int height) { init(minecraft, width, height); }

    protected void init() {}

    public void tick() {}

    public void added() {}

    public void removed() {}

    public boolean isPauseScreen() { return true; }

    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player,
                minecraft.options.advancedItemTooltips ? TooltipFlag.Default.ADVANCED : TooltipFlag.Default.NORMAL);
    }
}
