package com.gardatec.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Shared chrome for Gardatec containers. No background texture is used —
 * each screen paints its panel and slot wells from a fixed palette, and
 * subclasses draw only what is unique to them.
 */
public abstract class TarContainerScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {

    // Panel, slot and text colours.
    protected static final int C_OUTLINE = 0xFF000000;
    protected static final int C_PANEL = 0xFF2B2622;
    protected static final int C_PANEL_HI = 0xFF4D443C;
    protected static final int C_PANEL_LO = 0xFF15110F;
    protected static final int C_SLOT = 0xFF171311;
    protected static final int C_SLOT_LO = 0xFF0A0807;
    protected static final int C_SLOT_HI = 0xFF4A4038;
    protected static final int C_TEXT = 0xFFCDBB9A;
    protected static final int C_TEXT_DIM = 0xFF8C7D66;
    protected static final int C_SPIRIT = 0xFF7FE6F0;

    protected TarContainerScreen(M menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(menu, inventory, title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // This is the offset vanilla uses: a 166-high screen puts the inventory label at 72.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so the tooltip sits over slots and items.
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        // One flat tray, notched corners, a pressed-in shadow to the bottom-right.
        g.fill(x + 1, y, x + imageWidth - 1, y + imageHeight, C_OUTLINE);
        // The two outline rectangles, one inset horizontally and one vertically, leave the four
        // corner pixels bare; that gap is the notch.
        g.fill(x, y + 1, x + imageWidth, y + imageHeight - 1, C_OUTLINE);
        // Leaves a one-pixel outline on every side.
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, C_PANEL);
        // Two-pixel highlight on the top and left edges, two-pixel shadow on the bottom and right.
        g.fill(x + 1, y + 1, x + imageWidth - 2, y + 3, C_PANEL_HI);
        g.fill(x + 1, y + 1, x + 3, y + imageHeight - 2, C_PANEL_HI);
        g.fill(x + 3, y + imageHeight - 3, x + imageWidth - 1, y + imageHeight - 1, C_PANEL_LO);
        g.fill(x + imageWidth - 3, y + 3, x + imageWidth - 1, y + imageHeight - 1, C_PANEL_LO);

        for (Slot slot : menu.slots) {
            if (drawWell(slot)) {
                // Slot positions mark the 16 px item's top-left corner, so the 18 px well starts
                // one pixel up and left to frame it.
                inset(g, x + slot.x - 1, y + slot.y - 1, 18, 18);
            }
        }

        renderExtras(g, mouseX, mouseY);
    }

    /** Whether this slot gets a drawn well. */
    protected boolean drawWell(Slot slot) {
        return true;
    }

    /** Painted over the panel and slot wells, under the slot contents. */
    protected void renderExtras(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // false turns off the text drop shadow.
        g.drawString(font, title, titleLabelX, titleLabelY, C_TEXT, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, C_TEXT_DIM, false);
    }

    /** A recessed well: dark top-left edges, light bottom-right edges. */
    protected static void inset(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, C_SLOT);
        // The dark top and left edges stop a pixel short, so the light bottom and right edges own
        // the far corners.
        g.fill(x, y, x + w - 1, y + 1, C_SLOT_LO);
        g.fill(x, y, x + 1, y + h - 1, C_SLOT_LO);
        g.fill(x + 1, y + h - 1, x + w, y + h, C_SLOT_HI);
        g.fill(x + w - 1, y + 1, x + w, y + h, C_SLOT_HI);
    }
}
