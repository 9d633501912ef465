// Stand-in for Minecraft 1.21.1's AbstractContainerScreen: a screen over a menu; centres the frame (leftPos/topPos) before the subclass init, draws slots, labels and tooltips, and turns clicks, drags, releases and keys into menu clicks through the game mode.
package net.minecraft.client.gui.screens.inventory;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    public static final int SLOT_ITEM_BLIT_OFFSET = 100;

    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    @Nullable
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;
    protected final Set<Slot> quickCraftSlots = new LinkedHashSet<>();
    protected boolean isQuickCrafting;
    private int quickCraftingType;
    private int quickCraftingButton;
    private boolean skipNextRelease;
    @Nullable
    private Slot lastClickSlot;
    private long lastClickTime;
    private int lastClickButton;
    private boolean doubleclick;
    private ItemStack lastQuickMoved = ItemStack.EMPTY;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = playerInventory.getDisplayName();
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    // ---- rendering ----

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate((float) leftPos, (float) topPos, 0.0F);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                renderSlot(graphics, slot);
                if (isHovering(slot, mouseX, mouseY)) {
                    hoveredSlot = slot;
                    renderSlotHighlight(graphics, slot.x, slot.y, 0);
                }
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            // Minecraft also shows the count left on the carried stack during a quick-craft drag;
            // this stub draws the carried stack as it is.
            graphics.renderItem(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
            graphics.renderItemDecorations(font, carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        }
        graphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    public static void renderSlotHighlight(GuiGraphics graphics, int x, int y, int z) {
        renderSlotHighlight(graphics, x, y, z, 0x80FFFFFF);
    }

    public static void renderSlotHighlight(GuiGraphics graphics, int x, int y, int z, int color) {
        graphics.fillGradient(x, y, x + 16, y + 16, z, color, color);
    }

    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            graphics.renderTooltip(font, getTooltipFromContainerItem(stack), stack.getTooltipImage(), stack, x, y);
        }
    }

    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        return getTooltipFromItem(minecraft, stack);
    }

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        // Minecraft draws an empty slot's background icon and previews quick-craft amounts in
        // dragged-over slots; this stub draws nothing for an empty slot and no preview.
        if (stack.isEmpty()) return;
        graphics.renderItem(stack, slot.x, slot.y, slot.x + slot.y * imageWidth);
        graphics.renderItemDecorations(font, stack, slot.x, slot.y, null);
    }

    // ---- slots under the mouse ----

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (isHovering(slot, mouseX, mouseY) && slot.isActive()) return slot;
        }
        return null;
    }

    @Nullable
    public Slot getSlotUnderMouse() { return hoveredSlot; }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - leftPos;
        double my = mouseY - topPos;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int button) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }

    // ---- mouse ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Minecraft takes the pick-block key binding, which may be any mouse button; this stub
        // treats only button 2 as pick.
        boolean pick = button == 2;
        Slot slot = findSlot(mouseX, mouseY);
        long now = System.currentTimeMillis();
        doubleclick = lastClickSlot == slot && now - lastClickTime < 250L && lastClickButton == button;
        skipNextRelease = false;
        // For other buttons Minecraft swaps the hovered slot when the button is bound to a hotbar
        // or offhand-swap key; this stub ignores them.
        if (button == 0 || button == 1 || pick) {
            boolean outside = hasClickedOutside(mouseX, mouseY, leftPos, topPos, button);
            if (slot != null) outside = false; // NeoForge: no dropping through slots outside the frame
            int slotId = slot != null ? slot.index : -1;
            if (outside) slotId = -999;
            if (slotId != -1 && !isQuickCrafting) {
                if (menu.getCarried().isEmpty()) {
                    if (pick) {
                        slotClicked(slot, slotId, button, ClickType.CLONE);
                    } else {
                        boolean quick = slotId != -999 && hasShiftDown();
                        ClickType type = ClickType.PICKUP;
                        if (quick) {
                            lastQuickMoved = slot != null && slot.hasItem() ? slot.getItem().copy() : ItemStack.EMPTY;
                            type = ClickType.QUICK_MOVE;
                        } else if (slotId == -999) {
                            type = ClickType.THROW;
                        }
                        slotClicked(slot, slotId, button, type);
                    }
                    skipNextRelease = true;
                } else {
                    isQuickCrafting = true;
                    quickCraftingButton = button;
                    quickCraftSlots.clear();
                    quickCraftingType = button == 0 ? 0 : button == 1 ? 1 : 2;
                }
            }
        }
        lastClickSlot = slot;
        lastClickTime = now;
        lastClickButton = button;
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (isQuickCrafting && slot != null && !carried.isEmpty()
                && (carried.getCount() > quickCraftSlots.size() || quickCraftingType == 2)
                && AbstractContainerMenu.canItemQuickReplace(slot, carried, true)
                && slot.mayPlace(carried) && menu.canDragTo(slot)) {
            // Minecraft also recounts what would be left on the carried stack here; this stub
            // keeps no such count.
            quickCraftSlots.add(slot);
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        super.mouseReleased(mouseX, mouseY, button);
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = hasClickedOutside(mouseX, mouseY, leftPos, topPos, button);
        if (slot != null) outside = false;
        int slotId = slot != null ? slot.index : -1;
        if (outside) slotId = -999;
        if (doubleclick && slot != null && button == 0 && menu.canTakeItemForPickAll(ItemStack.EMPTY, slot)) {
            if (hasShiftDown()) {
                if (!lastQuickMoved.isEmpty()) {
                    for (Slot other : menu.slots) {
                        if (other != null && other.mayPickup(minecraft.player) && other.hasItem()
                                && other.container == slot.container
                                && AbstractContainerMenu.canItemQuickReplace(other, lastQuickMoved, true)) {
                            slotClicked(other, other.index, button, ClickType.QUICK_MOVE);
                        }
                    }
                }
            } else {
                slotClicked(slot, slotId, button, ClickType.PICKUP_ALL);
            }
            doubleclick = false;
            lastClickTime = 0L;
        } else {
            if (isQuickCrafting && quickCraftingButton != button) {
                isQuickCrafting = false;
                quickCraftSlots.clear();
                skipNextRelease = true;
                return true;
            }
            if (skipNextRelease) {
                skipNextRelease = false;
                return true;
            }
            if (isQuickCrafting && !quickCraftSlots.isEmpty()) {
                if (quickCraftSlots.size() == 1) {
                    Slot only = quickCraftSlots.iterator().next();
                    isQuickCrafting = false;
                    quickCraftSlots.clear();
                    slotClicked(only, only.index, quickCraftingButton, ClickType.PICKUP);
                    return true;
                }
                slotClicked(null, -999, AbstractContainerMenu.getQuickcraftMask(0, quickCraftingType), ClickType.QUICK_CRAFT);
                for (Slot s : quickCraftSlots) {
                    slotClicked(s, s.index, AbstractContainerMenu.getQuickcraftMask(1, quickCraftingType), ClickType.QUICK_CRAFT);
                }
                slotClicked(null, -999, AbstractContainerMenu.getQuickcraftMask(2, quickCraftingType), ClickType.QUICK_CRAFT);
            } else if (!menu.getCarried().isEmpty() && slotId != -1) {
                if (button == 2) {
                    slotClicked(slot, slotId, button, ClickType.CLONE);
                } else {
                    boolean quick = slotId != -999 && hasShiftDown();
                    if (quick) lastQuickMoved = slot != null && slot.hasItem() ? slot.getItem().copy() : ItemStack.EMPTY;
                    slotClicked(slot, slotId, button, quick ? ClickType.QUICK_MOVE : ClickType.PICKUP);
                }
            }
        }
        if (menu.getCarried().isEmpty()) lastClickTime = 0L;
        isQuickCrafting = false;
        quickCraftSlots.clear();
        return true;
    }

    /** Sends a click on a slot (or on slotId when slot is null) to the menu through the game mode. */
    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    // ---- keys ----

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Minecraft matches the inventory key binding, which players can rebind; this stub checks
        // the fixed code.
        if (keyCode == 69) { // the inventory key (E)
            onClose();
            return true;
        }
        boolean handled = checkHotbarKeyPressed(keyCode, scanCode);
        // Minecraft matches the drop key binding, also clones the hovered stack on the pick-block
        // key, and reports the drop key handled even with nothing under the mouse to drop; this
        // stub does none of these.
        if (hoveredSlot != null && hoveredSlot.hasItem() && keyCode == 81) { // the drop key (Q)
            slotClicked(hoveredSlot, hoveredSlot.index, hasControlDown() ? 1 : 0, ClickType.THROW);
            handled = true;
        }
        return handled;
    }

    protected boolean checkHotbarKeyPressed(int keyCode, int scanCode) {
        // Minecraft matches the rebindable offhand-swap and hotbar key bindings; this stub accepts
        // only the fixed codes.
        if (menu.getCarried().isEmpty() && hoveredSlot != null) {
            if (keyCode == 70) { // swap with offhand (F)
                slotClicked(hoveredSlot, hoveredSlot.index, 40, ClickType.SWAP);
                return true;
            }
            if (keyCode >= 49 && keyCode <= 57) { // hotbar keys 1..9
                slotClicked(hoveredSlot, hoveredSlot.index, keyCode - 49, ClickType.SWAP);
                return true;
            }
        }
        return false;
    }

    // ---- lifecycle ----

    @Override
    public void removed() {
        if (minecraft != null && minecraft.player != null) menu.removed(minecraft.player);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public final void tick() {
        super.tick();
        if (minecraft.player.isAlive() && !minecraft.player.isRemoved()) {
            containerTick();
        } else {
            minecraft.player.closeContainer();
        }
    }

    protected void containerTick() {}

    @Override
    public T getMenu() { return menu; }

    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    public int getGuiLeft() { return leftPos; }

    public int getGuiTop() { return topPos; }

    public int getXSize() { return imageWidth; }

    public int getYSize() { return imageHeight; }
}
