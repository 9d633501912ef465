package com.gardatec.client;

import com.gardatec.menu.OssuaryMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The ossuary's panel: three entries a page, each a name with its row of
 * contract slots. Arrows turn the pages, and the scroll wheel does the same
 * above the inventory. Slots not yet unlocked are covered by a dimmed candle.
 */
public class OssuaryScreen extends TarContainerScreen<OssuaryMenu> {

    private static final int ARROW_W = 12;

    public OssuaryScreen(OssuaryMenu menu, Inventory inventory, Component title) {
        // Panel size 176 by 258.
        super(menu, inventory, title, OssuaryMenu.IMAGE_WIDTH, OssuaryMenu.IMAGE_HEIGHT);
    }

    /** The prev/next arrows, right-aligned in the header. */
    private int prevX() {
        // The prev arrow sits one arrow width plus 2 px left of the next arrow. With leftPos 0
        // that puts prev at 142 and next at 156.
        return leftPos + imageWidth - 8 - ARROW_W * 2 - 2;
    }

    private int nextX() {
        return leftPos + imageWidth - 8 - ARROW_W;
    }

    private int arrowY() {
        return topPos + 4;
    }

    private void turn(int dir) {
        // 0 = back, 1 = on — the menu reads the same numbers.
        int id = dir < 0 ? 0 : 1;
        // Turned locally first. The click goes to the server only when the menu accepts it, which
        // keeps both sides on the same page.
        if (menu.clickMenuButton(minecraft.player, id) && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * The index of the entry whose name is under the cursor, or -1 when it
     * isn't over a name.
     */
    private int nameAt(double mx, double my) {
        // Three entries a page, so page 2 starts at entry 6.
        int start = menu.page() * OssuaryMenu.PER_PAGE;
        for (int i = 0; i < OssuaryMenu.PER_PAGE; i++) {
            int e = start + i;
            if (e >= menu.entries().size()) {
                break;
            }
            // Each entry takes a 48 px band; its name line is at the top of the band.
            int y = topPos + OssuaryMenu.LIST_Y + i * OssuaryMenu.ENTRY_H;
            // The hit area is 11 px tall (y - 1 to y + 10), the same rectangle as the hover wash.
            if (mx >= leftPos + 7 && mx < leftPos + imageWidth - 7 && my >= y - 1 && my < y + 10) {
                return e;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (in(mx, my, prevX(), arrowY(), ARROW_W, 10)) {
            turn(-1);
            return true;
        }
        if (in(mx, my, nextX(), arrowY(), ARROW_W, 10)) {
            turn(1);
            return true;
        }
        // A name lights the machine up, or puts the light out again.
        int e = nameAt(mx, my);
        if (e >= 0) {
            OssuaryMenu.Entry entry = menu.entries().get(e);
            // target() is null once the box has faded, so clicking a timed-out machine shows it
            // again rather than clearing.
            if (entry.machine().equals(MachineHighlight.target())) {
                MachineHighlight.clear();
            } else {
                MachineHighlight.show(entry.machine());
            }
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Above the inventory area a wheel turn turns the page.
        if (dy != 0 && my < topPos + OssuaryMenu.INV_Y - 12) {
            turn(dy > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private boolean onThisPage(int slotIndex) {
        // Contract slots come 18 per entry, so slot 60 belongs to entry 3, which is on page 1.
        int entry = slotIndex / OssuaryMenu.SLOTS_PER;
        return entry < menu.entries().size() && entry / OssuaryMenu.PER_PAGE == menu.page();
    }

    @Override
    protected boolean drawWell(Slot slot) {
        // Contract slots of entries on another page are not drawn.
        int contractSlots = menu.entries().size() * OssuaryMenu.SLOTS_PER;
        // Slots past the contract slots, such as the player inventory, are always drawn.
        return slot.index >= contractSlots || onThisPage(slot.index);
    }

    @Override
    protected void renderExtras(GuiGraphics g, int mouseX, int mouseY) {
        // The arrows go grey at the ends rather than vanish.
        boolean canBack = menu.page() > 0;
        // When pages() is 0 or 1 this is false, so the forward arrow stays grey.
        boolean canOn = menu.page() < menu.pages() - 1;
        arrow(g, prevX(), "<", canBack, in(mouseX, mouseY, prevX(), arrowY(), ARROW_W, 10));
        arrow(g, nextX(), ">", canOn, in(mouseX, mouseY, nextX(), arrowY(), ARROW_W, 10));

        // Page counter, left of the arrows, in grey.
        String pages = (menu.page() + 1) + "/" + menu.pages();
        // Right-aligned, ending 4 px left of the prev arrow.
        g.drawString(font, pages, prevX() - 4 - font.width(pages), arrowY() + 1, C_TEXT_DIM, false);

        int start = menu.page() * OssuaryMenu.PER_PAGE;
        int hovered = nameAt(mouseX, mouseY);
        for (int i = 0; i < OssuaryMenu.PER_PAGE; i++) {
            int e = start + i;
            if (e >= menu.entries().size()) {
                break;
            }
            OssuaryMenu.Entry entry = menu.entries().get(e);
            int y = topPos + OssuaryMenu.LIST_Y + i * OssuaryMenu.ENTRY_H;
            // The name is clickable, so it gets a hover wash.
            if (e == hovered) {
                g.fill(leftPos + 7, y - 1, leftPos + imageWidth - 7, y + 10, 0x30FFFFFF);
            }
            // The machine's own item, where it has one, at half size.
            ItemStack icon = new ItemStack(entry.machineState().getBlock().asItem());
            if (!icon.isEmpty()) {
                g.pose().pushPose();
                g.pose().translate(leftPos + 8, y, 0);
                g.pose().scale(0.5F, 0.5F, 1F);
                g.renderItem(icon, 0, 0);
                g.pose().popPose();
            }
            // The name, highlighted when it is the machine currently lit up.
            boolean lit = entry.machine().equals(MachineHighlight.target());
            String label = font
                    .plainSubstrByWidth(name(entry).getString(), imageWidth - 10 - 20);
            g.drawString(font, label, leftPos + 18, y + 1, lit ? C_SPIRIT : C_TEXT, false);

            // Slots not yet unlocked: a candle under a dark wash.
            for (int s = entry.unlocked(); s < OssuaryMenu.SLOTS_PER; s++) {
                // Slot layout is entry * 18 + slot, the same as onThisPage and the tooltip loop.
                Slot slot = menu.slots.get(e * OssuaryMenu.SLOTS_PER + s);
                int sx = leftPos + slot.x;
                int sy = topPos + slot.y;
                g.renderItem(new ItemStack(Items.CANDLE), sx, sy);
                g.pose().pushPose();
                // Lifted to z 200, so the dark wash covers the candle item drawn just before.
                g.pose().translate(0, 0, 200);
                g.fill(sx, sy, sx + 16, sy + 16, 0xB0100C0A);
                g.pose().popPose();
            }
        }
    }

    /**
     * An entry's name as the panel shows it: its custom name, else a count when
     * it covers several machines, else the block's own name, or "nothing" for air.
     */
    private static Component name(OssuaryMenu.Entry entry) {
        if (!entry.name().isEmpty()) {
            return Component.literal(entry.name());
        }
        if (entry.machines() > 1) {
            // Used only when no custom name is set and the entry covers more than one machine.
            return Component.translatable("gui.gardatec.ossuary.all_sides", entry.machines());
        }
        return entry.machineState().isAir()
                ? Component.translatable("gui.gardatec.ossuary.nothing")
                : entry.machineState().getBlock().getName();
    }

    private void arrow(GuiGraphics g, int x, String label, boolean enabled, boolean hover) {
        // The hover shade appears only on an enabled arrow.
        g.fill(x, arrowY(), x + ARROW_W, arrowY() + 10, enabled && hover ? C_PANEL_HI : C_SLOT_HI);
        int textColor = enabled ? C_TEXT : C_TEXT_DIM;
        g.drawString(font, label, x + (ARROW_W - font.width(label)) / 2, arrowY() + 1, textColor, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        // A name tooltip wins over a locked-slot tooltip; the return stops both from showing at
        // once.
        int e = nameAt(mouseX, mouseY);
        if (e >= 0) {
            OssuaryMenu.Entry entry = menu.entries().get(e);
            boolean lit = entry.machine().equals(MachineHighlight.target());
            // Name, coordinates and what a click will do.
            BlockPos p = entry.machine();
            g.renderComponentTooltip(font, List.of(
                    name(entry).copy().withStyle(ChatFormatting.WHITE),
                    Component.translatable("gui.gardatec.ossuary.at", p.getX(), p.getY(), p.getZ())
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable(
                                    lit ? "gui.gardatec.ossuary.hide" : "gui.gardatec.ossuary.show")
                            .withStyle(ChatFormatting.DARK_AQUA)), mouseX, mouseY);
            return;
        }

        // Tooltip for a contract slot that is still locked.
        int start = menu.page() * OssuaryMenu.PER_PAGE;
        for (int i = 0; i < OssuaryMenu.PER_PAGE && start + i < menu.entries().size(); i++) {
            OssuaryMenu.Entry entry = menu.entries().get(start + i);
            for (int s = entry.unlocked(); s < OssuaryMenu.SLOTS_PER; s++) {
                Slot slot = menu.slots.get((start + i) * OssuaryMenu.SLOTS_PER + s);
                if (in(mouseX, mouseY, leftPos + slot.x, topPos + slot.y, 16, 16)) {
                    g.renderComponentTooltip(font, List.of(
                            Component.translatable("gui.gardatec.reliquary.locked").withStyle(ChatFormatting.GOLD),
                            Component.translatable("gui.gardatec.reliquary.locked_hint")
                                    .withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
                    return;
                }
            }
        }
    }
}
