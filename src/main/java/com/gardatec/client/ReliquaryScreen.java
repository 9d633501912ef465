package com.gardatec.client;

import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.menu.ReliquaryMenu;
import com.gardatec.net.RenameReliquaryPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reliquary menu screen. An editable name replaces the title, locked slots are veiled, and the
 * link status sits beside the inventory label.
 */
public class ReliquaryScreen extends TarContainerScreen<ReliquaryMenu> {
    private EditBox nameBox;
    /** Last name sent to the server, to skip redundant sends. */
    private String sentName;

    public ReliquaryScreen(ReliquaryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
        // Start from the name the menu was opened with.
        this.sentName = menu.initialName();
    }

    @Override
    protected void init() {
        super.init();
        // Borderless name field along the top edge of the frame.
        nameBox = new EditBox(font, leftPos + 8, topPos + 5, imageWidth - 16, 10, Component.translatable("gui.gardatec.reliquary.name"));
        nameBox.setBordered(false);
        nameBox.setMaxLength(ReliquaryBlockEntity.MAX_NAME_LENGTH);
        nameBox.setTextColor(C_TEXT);
        // init runs again on resize, so the field restarts from the last committed name.
        nameBox.setValue(sentName);
        nameBox.setHint(Component.translatable("gui.gardatec.reliquary.name_hint").withColor(C_TEXT_DIM));
        addRenderableWidget(nameBox);
    }

    /** Send the name only when it actually changed. */
    private void commitName() {
        // The value is compared after strip(), so changing only the padding never triggers a send.
        // Clearing the field does send an empty name.
        String name = nameBox.getValue().strip();
        if (!name.equals(sentName)) {
            sentName = name;
            PacketDistributor.sendToServer(new RenameReliquaryPayload(menu.containerId, name));
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the field has focus it takes every key except Escape. canConsumeInput() makes
        // unhandled keys, such as the inventory key, count as consumed.
        if (nameBox.isFocused()) {
            // Enter commits and releases the field; Escape commits and falls through to
            // close the screen (the close reaches the server before anything removed() sends).
            if (keyCode == 257 || keyCode == 335) { // Enter, numpad Enter
                commitName();
                nameBox.setFocused(false);
                // Also clears the screen's own focus, so later keys reach the container rather
                // than the field.
                setFocused(null);
                return true;
            }
            if (keyCode == 256) {
                commitName(); // Escape
            } else {
                // Inventory keys must type, not close the screen.
                return nameBox.keyPressed(keyCode, scanCode, modifiers) || nameBox.canConsumeInput();
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Focus is read before and after the click, so any click that takes focus away commits,
        // wherever it lands.
        boolean wasFocused = nameBox.isFocused();
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (wasFocused && !nameBox.isFocused()) {
            commitName();
        }
        return handled;
    }

    @Override
    public void removed() {
        // Every way of closing, Escape included, passes through here, so the name is committed
        // before teardown.
        commitName();
        super.removed();
    }

    private int lockedSlotAt(double mx, double my) {
        // Slots from unlocked() up to 18 are the locked ones. The hit test covers the 16×16 item
        // square, excluding its right and bottom edges, and returns -1 when no locked slot is
        // under the pointer.
        for (int i = menu.unlocked(); i < ReliquaryBlockEntity.CONTRACT_SLOTS; i++) {
            Slot slot = menu.slots.get(i);
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (mx >= x && mx < x + 16 && my >= y && my < y + 16) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so the tooltip sits above the slots and items.
        if (lockedSlotAt(mouseX, mouseY) >= 0) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.gardatec.reliquary.locked").withStyle(ChatFormatting.GOLD),
                    Component.translatable("gui.gardatec.reliquary.locked_hint").withStyle(ChatFormatting.GRAY)
            ), mouseX, mouseY);
        }
    }

    @Override
    protected void renderExtras(GuiGraphics g, int mouseX, int mouseY) {
        // Locked slots show a candle under a dark veil.
        for (int i = menu.unlocked(); i < ReliquaryBlockEntity.CONTRACT_SLOTS; i++) {
            Slot slot = menu.slots.get(i);
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            g.renderItem(new ItemStack(Items.CANDLE), x, y);
            g.pose().pushPose();
            g.pose().translate(0, 0, 200); // above the candle icon
            g.fill(x, y, x + 16, y + 16, 0xB0100C0A);
            g.pose().popPose();
        }
        // The thin seam under the name, brighter while the box takes keys.
        g.fill(leftPos + 7, topPos + 15, leftPos + imageWidth - 7, topPos + 16,
                nameBox != null && nameBox.isFocused() ? C_SPIRIT : C_SLOT_HI);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // The name field takes the title's place, so only the player inventory
        // is labelled here; the right side shows the link status.
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, C_TEXT_DIM, false);
        if (minecraft == null || minecraft.level == null) {
            return;
        }
        BlockState self = minecraft.level.getBlockState(menu.reliquaryPos());
        // If the block here is no longer a reliquary, it is treated as attached downward rather
        // than reading a property it lacks.
        ReliquaryBlock.Attach attach = self.getBlock() instanceof ReliquaryBlock
                ? self.getValue(ReliquaryBlock.ATTACH)
                : ReliquaryBlock.Attach.DOWN;
        // A null dir is the all-sides attachment, and below is then unused.
        BlockState below = attach.dir == null
                ? self
                : minecraft.level.getBlockState(menu.reliquaryPos().relative(attach.dir));
        boolean tuned = minecraft.level.getBlockEntity(menu.reliquaryPos()) instanceof ReliquaryBlockEntity be
                && be.link() != null;
        // Untuned outranks everything else. Otherwise the label shows all sides, an air neighbour,
        // or the neighbour's block name.
        Component binding = !tuned
                ? Component.translatable("gui.gardatec.reliquary.untuned")
                : attach.dir == null
                ? Component.translatable("gui.gardatec.reliquary.all_sides")
                : below.isAir()
                ? Component.translatable("gui.gardatec.reliquary.nothing")
                : Component.translatable("gui.gardatec.reliquary.bound_to", below.getBlock().getName());
        // Keep it clear of the player-inventory title, so trim to whatever room
        // is left between them.
        int room = imageWidth - 16 - font.width(playerInventoryTitle) - 8;
        // Example: a 45 px inventory title leaves 176 - 16 - 45 - 8 = 107 px. Longer text is cut,
        // not wrapped.
        String trimmed = font.plainSubstrByWidth(binding.getString(), room);
        // Right-aligned 8 px in from the frame edge. Label coordinates are relative to the frame's
        // corner, so leftPos is not added.
        g.drawString(font, trimmed, imageWidth - 8 - font.width(trimmed), inventoryLabelY,
                tuned ? C_SPIRIT : 0xFFB0503C, false);
    }
}
