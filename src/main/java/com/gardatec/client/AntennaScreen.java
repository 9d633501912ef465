/*
 * Opens an antenna's settings panel on the client and sends each change to the server. open reads
 * the antenna's mode from its block state and its priority from the block entity at its base, then
 * builds the screen. init lays out one button per PoolAccess value, four priority steps and a
 * close button. Each click changes the screen's own mode or priority, sends both values at once
 * through send, and then refreshButtons disables the button of the current mode.
 */
package com.gardatec.client;

import com.gardatec.block.TarAntennaBlock;
import com.gardatec.block.TarAntennaBlockEntity;
import com.gardatec.net.AntennaSettingsPayload;
import com.gardatec.network.PoolAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Settings screen for the antenna: pick its pool access mode and its priority.
 * Every edit is sent to the server as an {@link AntennaSettingsPayload}.
 */
public class AntennaScreen extends Screen {

    /**
     * Panel size in GUI pixels; init, render and renderBackground each centre it, e.g. a 480-wide
     * window gives left = (480 - 220) / 2 = 130.
     */
    private static final int W = 220;
    private static final int H = 120;

    private final BlockPos pos;
    private final BlockPos base;
    /**
     * The screen's own copy of both settings; each send carries both, so a mode click also resends
     * the current priority.
     */
    private PoolAccess mode;
    private int priority;

    /**
     * Indexed in PoolAccess.values() order; filled only in init, so refreshButtons checks for
     * null.
     */
    private final Button[] modeButtons = new Button[PoolAccess.values().length];

    private AntennaScreen(BlockPos pos, BlockPos base, PoolAccess mode, int priority) {
        super(Component.translatable("block.gardatec.tar_antenna"));
        this.pos = pos;
        this.base = base;
        this.mode = mode;
        this.priority = priority;
    }

    /** Opens the editor for the antenna block at {@code pos}. */
    public static void open(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        BlockState state = mc.level.getBlockState(pos);
        // The block at pos may have changed before the screen opened; without this, reading MODE
        // from another block's state would fail.
        if (!(state.getBlock() instanceof TarAntennaBlock)) {
            return;
        }
        // The mode comes from the block state, the priority from the base's block entity.
        BlockPos base = TarAntennaBlock.baseOf(mc.level, pos, state);
        // Falls back to 0 when the base has no antenna block entity.
        int priority = mc.level.getBlockEntity(base) instanceof TarAntennaBlockEntity be ? be.priority() : 0;
        mc.setScreen(new AntennaScreen(pos, base, state.getValue(TarAntennaBlock.MODE), priority));
    }

    @Override
    protected void init() {
        int left = (width - W) / 2;
        int top = (height - H) / 2;

        // Each mode button is 66 wide with a 4-pixel gap, so button i starts at left + 6 + i * 70,
        // e.g. i = 2 gives left + 146.
        int bw = 66;
        PoolAccess[] modes = PoolAccess.values();
        for (int i = 0; i < modes.length; i++) {
            // Copied per iteration so each lambda sets its own mode.
            PoolAccess m = modes[i];
            modeButtons[i] = addRenderableWidget(Button.builder(
                            Component.translatable("mode.gardatec." + m.getSerializedName()),
                            b -> {
                                mode = m;
                                send();
                            })
                    .bounds(left + 6 + i * (bw + 4), top + 30, bw, 20)
                    .build());
        }

        // Priority nudge row: two to each side of a readout that sits between them.
        int y = top + 70;
        addRenderableWidget(Button.builder(Component.literal("-10"), b -> bump(-10))
                .bounds(left + 10, y, 30, 20).build());
        addRenderableWidget(Button.builder(Component.literal("-1"), b -> bump(-1))
                .bounds(left + 42, y, 24, 20).build());
        // The plus buttons are placed from the right edge to mirror the minus buttons; the centred
        // readout sits between the two pairs.
        addRenderableWidget(Button.builder(Component.literal("+1"), b -> bump(1))
                .bounds(left + W - 66, y, 24, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+10"), b -> bump(10))
                .bounds(left + W - 40, y, 30, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + W / 2 - 40, top + H - 24, 80, 18).build());

        // Disables the button of the mode the screen opened with, before any click.
        refreshButtons();
    }

    private void bump(int d) {
        // Clamps to -99..99, e.g. 95 + 10 gives 99; a step that changes nothing is still sent.
        priority = Math.max(-99, Math.min(99, priority + d));
        send();
    }

    private void send() {
        // Sends the clicked block's pos, not base.
        PacketDistributor.sendToServer(new AntennaSettingsPayload(pos, mode, priority));
        refreshButtons();
    }

    /** The chosen mode's button is disabled, the others stay clickable. */
    private void refreshButtons() {
        PoolAccess[] modes = PoolAccess.values();
        for (int i = 0; i < modes.length; i++) {
            if (modeButtons[i] != null) {
                modeButtons[i].active = modes[i] != mode;
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int top = (height - H) / 2;

        g.drawCenteredString(font, title, width / 2, top + 6, 0xFFCDBB9A);
        g.drawCenteredString(font, Component.translatable("gui.gardatec.antenna.mode"),
                width / 2, top + 18, 0xFF8C7D66);

        g.drawCenteredString(font,
                Component.translatable("mode.gardatec." + mode.getSerializedName() + ".desc"),
                width / 2, top + 54, 0xFF8C7D66);

        // Only positive values get a "+", so 5 shows "+5", 0 shows "0" and -3 shows "-3".
        g.drawCenteredString(font, Component.translatable("gui.gardatec.antenna.priority",
                        (priority > 0 ? "+" : "") + priority),
                width / 2, top + 76, 0xFFF0E4C8);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int left = (width - W) / 2;
        int top = (height - H) / 2;
        // Filling a box one pixel larger, then drawing the inner fill over it, leaves a 1-pixel
        // black border.
        g.fill(left - 1, top - 1, left + W + 1, top + H + 1, 0xFF000000);
        g.fill(left, top, left + W, top + H, 0xFF2B2622);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
