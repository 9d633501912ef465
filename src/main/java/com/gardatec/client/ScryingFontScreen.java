/*
 * Draws and drives the client screen of the scrying font menu: a searchable, sortable grid of the
 * pool's items and fluids, a crafting grid with an optional recipe chooser and a spirit meter, two
 * side tabs that open one popout at a time (machines, or jobs with standing orders), and a modal
 * window for ordering crafts. Data arrives through the menu's client mirrors (pool entries, fluid
 * entries, tray), each with a version counter; containerTick compares these with seenVersion and
 * seenTrayVersion and rebuilds the view list and the craftable map when they move. Clicks that act
 * on items, fluids, jobs, recipes or machines become payloads sent to the server with the menu's
 * container id, while scrolling, tabs, search and sort stay local apart from the config values
 * they save. Rendering, tooltips, clicks and the wheel all test the overlays in a fixed priority:
 * request window, recipe chooser, tabs and buttons, pool grid, then popout.
 */
package com.gardatec.client;

import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.block.ShadeBlockEntity;
import com.gardatec.compat.SearchSync;
import com.gardatec.config.GardatecConfig;
import com.gardatec.contract.ContractData;
import com.gardatec.contract.ContractJob;
import com.gardatec.contract.CraftPlanner;
import com.gardatec.contract.StandingOrder;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.net.ChooseRecipePayload;
import com.gardatec.net.ContentsPayload;
import com.gardatec.net.FluidActionPayload;
import com.gardatec.net.FontActionPayload;
import com.gardatec.net.JobActionPayload;
import com.gardatec.net.OrderPlanPayload;
import com.gardatec.net.StandingTogglePayload;
import com.gardatec.net.TrayActionPayload;
import com.gardatec.net.TrayPayload;
import com.gardatec.network.BoundInventory;
import com.gardatec.network.FluidKey;
import com.gardatec.network.ItemKey;
import com.gardatec.network.TarNetwork;
import com.gardatec.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Extends the container screen, so imageWidth and imageHeight from the menu size the main panel,
 * and leftPos and topPos, set by the base init, anchor every position below; the side tabs,
 * popouts and request window are placed outside the panel from the same anchors.
 */
public class ScryingFontScreen extends AbstractContainerScreen<ScryingFontMenu> {
    // Palette: dark panels, recessed slots, parchment text.
    private static final int C_OUTLINE = 0xFF000000;
    /**
     * Panel colors: base fill, the lit top-left bevel and the shadowed bottom-right bevel, all
     * used by panel().
     */
    private static final int C_PANEL = 0xFF2B2622;
    private static final int C_PANEL_HI = 0xFF4D443C;
    private static final int C_PANEL_LO = 0xFF15110F;
    /**
     * Fill and edge colors for recessed wells; slots, scrollbar tracks, the search field and list
     * frames all share them through inset().
     */
    private static final int C_SLOT = 0xFF171311;
    private static final int C_SLOT_LO = 0xFF0A0807;
    private static final int C_SLOT_HI = 0xFF4A4038;
    /**
     * C_TEXT is normal label text, C_TEXT_BRIGHT marks selected or headline text, C_TEXT_DIM hints
     * and empty-state lines; C_WARN also fills the armed cancel-all button and colors missing plan
     * amounts.
     */
    private static final int C_TEXT = 0xFFCDBB9A;
    private static final int C_TEXT_BRIGHT = 0xFFF0E4C8;
    private static final int C_TEXT_DIM = 0xFF8C7D66;
    private static final int C_WARN = 0xFFB0503C;
    /**
     * Thumb colors: C_THUMB when there is something to scroll, C_THUMB_OFF when the maximum is
     * zero; C_THUMB_OFF also greys the start button while the request is not ready.
     */
    private static final int C_THUMB = 0xFF8C7D66;
    private static final int C_THUMB_OFF = 0xFF3A332D;
    /**
     * C_MACHINE colors machine names and the unbound mark; C_SPIRIT marks craftable grid corners,
     * tab counts, job progress bars, the pause glyph and the recipe count.
     */
    private static final int C_MACHINE = 0xFFB08A4A;
    private static final int C_SPIRIT = 0xFF7FE6F0;
    /** Row highlight behind the machine view's selected block. */
    private static final int C_ROW_SELECTED = 0xFF4A3F2E;
    /**
     * Hover tint for a machine heading that is not the selected one; the selected tint wins when
     * both apply.
     */
    private static final int C_ROW_HOVER = 0xFF362F28;
    /** Slot role stripes under machine slots: fuel and output. */
    private static final int C_ROLE_FUEL = 0xFFE0782A;
    /**
     * The output green also draws the standing-order bead, the plan's plain tick, the play glyph
     * and the frame around the current recipe choice.
     */
    private static final int C_ROLE_OUTPUT = 0xFF7FE0A0;

    private static final int SCROLL_X = 174;     // grid scrollbar
    private static final int SCROLL_Y = 18;
    private static final int SCROLL_W = 12;
    private static final int SCROLL_H = 90;
    /**
     * Thumb height in pixels, shared by every scrollbar; scrollbar() shrinks it to h - 2 when a
     * track is shorter.
     */
    private static final int THUMB_H = 15;

    private static final int TAB_W = 24;
    /**
     * The machines tab sits at TAB_Y, the jobs tab TAB_H + 2 lower, and the cancel-all button
     * another TAB_H + 2 below that.
     */
    private static final int TAB_H = 26;
    private static final int TAB_Y = 18;
    /**
     * Public size of a popout; trayArea() reports the same rectangle to callers outside this
     * screen.
     */
    public static final int POP_W = 118;          // popout size
    public static final int POP_H = 204;
    private static final int LIST_Y = 18;                        // list top, popout-relative
    private static final int VIEW_Y = LIST_Y;                    // machine view top, popout-relative
    /**
     * With VIEW_Y 18 the machine view ends at 198, inside the popout's 204-pixel height.
     */
    private static final int VIEW_H = 180;
    private static final int HDR_H = 20;                         // machine heading row height
    /**
     * Vertical gap between machine blocks; a one-pixel divider is drawn at its middle.
     */
    private static final int BLOCK_GAP = 4;
    private static final int SCROLL_STEP = 18;                   // machine view pixels per wheel notch
    /**
     * Row height shared by the job list and the standing-order list.
     */
    private static final int ROW_H = 20;
    /**
     * Left inset of the pool grid in the main panel, and of slots, icons and text inside the
     * popouts.
     */
    private static final int SLOTS_X = 8;
    /**
     * Five slot columns per machine block, 90 pixels, which ends left of the popout scrollbar at
     * 105.
     */
    private static final int SLOT_COLS = 5;
    private static final int POP_SCROLL_X = 105;  // popout scrollbar
    private static final int POP_SCROLL_W = 6;

    /** Visible rows of the pool grid. */
    private static final int VISIBLE_ROWS = 5;

    // ---- Sort -------------------------------------------------------------

    private enum Sort {
        /**
         * Each sort mode carries the one-character label for its button and the translation key
         * for its tooltip.
         */
        COUNT("C", "gui.gardatec.sort.count"),
        NAME("A", "gui.gardatec.sort.name"),
        MOD("@", "gui.gardatec.sort.mod");

        final String glyph;
        final String key;

        Sort(String glyph, String key) { this.glyph = glyph; this.key = key; }

        /**
         * Cycles COUNT, NAME, MOD and back to COUNT through the modulo.
         */
        Sort next() { return values()[(ordinal() + 1) % values().length]; }
    }

    /**
     * Static, so the chosen sort survives closing and reopening the screen for the rest of the
     * client session; the open pane is kept the same way.
     */
    private static Sort sort = Sort.COUNT;

    // ---- State ------------------------------------------------------------------

    private enum Pane { NONE, MACHINES, JOBS }

    /** Which popout is open — one at a time, same space. Client-only. */
    private static Pane pane = Pane.NONE;

    // ---- Pool view ----------------------------------------------------------

    /**
     * A thing requestable from a machine: its output (item, or fluid when
     * {@code fluid} is non-empty), the machine and contract slot that make it,
     * the contract itself and the machine's name.
     */
    private record Craftable(ItemStack output, FluidStack fluid, BlockPos machine, int slot,
                             ContractData contract, Component machineName) {
        /**
         * A craftable with a non-empty fluid counts as a fluid craftable; syncMachines passes an
         * empty output stack in that case.
         */
        boolean isFluid() { return !fluid.isEmpty(); }
        /** Type-only lookup key matching FluidKey/ItemKey on a pool entry. */
        Object key() { return isFluid() ? FluidKey.of(fluid) : ItemKey.of(output); }
        Component name() { return isFluid() ? fluid.getHoverName() : output.getHoverName(); }
    }

    /** Rebuilt when machines sync. First machine wins on shared outputs. */
    private final Map<Object, Craftable> craftables = new LinkedHashMap<>();
    /** Non-null while the request popout is open (a craftable's output was clicked). */
    @Nullable
    private Craftable requesting;
    /**
     * Amount typed into the request window, in items, or in buckets for a fluid request;
     * requestedUnits converts buckets to millibuckets. The step buttons and the wheel clamp it to
     * 1..maxRequest.
     */
    private int requestAmount;
    /**
     * First visible job row; clamped against jobMaxScroll when machines sync and whenever the
     * wheel moves it.
     */
    private int jobScroll;
    /**
     * First visible standing-order row, clamped the same way against standingMaxScroll.
     */
    private int standingScroll;
    // ---- Machines popout ------------------------------------------------------------

    /** Pixel scroll offset of the machine view. */
    private int machineScroll;

    // Spirit candle toggle and meter, panel-relative.
    private static final int CANDLE_X = 152;
    /**
     * renderSpirit draws the candle and meter at these offsets, and overCandle and overSpiritMeter
     * hit-test the same rectangles including a one-pixel border.
     */
    private static final int CANDLE_Y = 133;
    private static final int METER_X = 172;
    private static final int METER_Y = 115;
    private static final int METER_W = 8;
    private static final int METER_H = 52;

    // ---- Layout --------------------------------------------------------------

    private static final int SEARCH_X = 104;
    private static final int SEARCH_W = 68;

    /**
     * Recreated on every init, which runs again on each resize, so the callbacks always refer to
     * the current box; the old box's text is carried over first.
     */
    private EditBox searchBox;
    /** Hidden while there is no recipe viewer to sync with. */
    @Nullable
    private Button syncButton;
    /** Viewer search value when the sync code last ran, for remote-change detection. */
    private String lastViewerSearch = "";

    /** Search sync is on only when enabled in the config and a recipe viewer is present. */
    private static boolean syncOn() {
        // Both checks run on every call, so a changed config value or a viewer that becomes
        // available takes effect at the next tick or keystroke without reopening the screen.
        return GardatecConfig.CLIENT.syncViewerSearch.get() && SearchSync.available();
    }

    /**
     * The diamond is aqua while craftables sort first and dark grey otherwise; the button reads it
     * again after each toggle.
     */
    private static Component craftFirstLabel() {
        return Component.literal("◆").withStyle(
                GardatecConfig.CLIENT.craftablesFirst.get()
                        ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY);
    }

    private static Tooltip craftFirstTooltip() {
        return Tooltip.create(Component.translatable(
                GardatecConfig.CLIENT.craftablesFirst.get()
                        ? "gui.gardatec.craftables_first.on" : "gui.gardatec.craftables_first.off"));
    }

    /**
     * Read from the client config on each call, so the view mode persists once it has been saved.
     */
    private static GardatecConfig.PoolView poolView() {
        return GardatecConfig.CLIENT.poolView.get();
    }

    /** Glyph for the current pool view mode, one color per mode. */
    private static Component poolViewLabel() {
        // Covers ITEMS, FLUIDS and BOTH, so the switch needs no default branch.
        return switch (poolView()) {
            case ITEMS -> Component.literal("▪").withStyle(ChatFormatting.GOLD);
            case FLUIDS -> Component.literal("≈").withStyle(ChatFormatting.AQUA);
            case BOTH -> Component.literal("±").withStyle(ChatFormatting.GREEN);
        };
    }

    /**
     * The key is built from the constant's lowercased name, e.g. FLUIDS gives
     * "gui.gardatec.pool_view.fluids".
     */
    private static Tooltip poolViewTooltip() {
        return Tooltip.create(Component.translatable(
                "gui.gardatec.pool_view." + poolView().name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Shows the saved setting, not whether sync is active; an absent viewer hides the button
     * instead.
     */
    private static Component syncLabel() {
        return Component.literal("⇄").withStyle(GardatecConfig.CLIENT.syncViewerSearch.get()
                ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY);
    }

    private static Tooltip syncTooltip() {
        return Tooltip.create(Component.translatable(
                GardatecConfig.CLIENT.syncViewerSearch.get()
                        ? "gui.gardatec.search_sync.on" : "gui.gardatec.search_sync.off"));
    }

    /** Valid entries in display order, rebuilt on pool changes. */
    private final List<ContentsPayload.Entry> view = new ArrayList<>();
    /**
     * Pool version the view was last built or refreshed from; containerTick rebuilds or refreshes
     * whenever the menu reports a different one.
     */
    private int seenVersion = -1;
    /**
     * Top visible grid row; each row holds 9 entries, so the first shown index is scrollRow * 9.
     */
    private int scrollRow;
    /**
     * Set between a left press on the grid scrollbar and the left release; mouseDragged follows
     * the pointer while it is set.
     */
    private boolean draggingThumb;
    /** Machine viewed in the right-side view. */
    @Nullable
    private BlockPos selectedPos;
    /**
     * Tray version last turned into the craftable map; containerTick calls syncMachines when it
     * changes.
     */
    private int seenTrayVersion = -1;

    /**
     * The menu fixes the panel size; the base class reads imageWidth and imageHeight during init
     * to centre leftPos and topPos.
     */
    public ScryingFontScreen(ScryingFontMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = ScryingFontMenu.IMAGE_WIDTH;
        this.imageHeight = ScryingFontMenu.IMAGE_HEIGHT;
    }

    // ======== widgets ============================================================

    @Override
    protected void init() {
        // Runs first so leftPos and topPos are centred for the current window size before any
        // widget is placed from them.
        super.init();

        // Keep typed text across resizes; a fresh screen starts from the viewer's search when synced.
        String previous = searchBox != null ? searchBox.getValue() : "";
        // Only a first init, with no box yet, takes the viewer's search; a resize keeps what was
        // typed. A null from SearchSync.get leaves the empty default.
        if (searchBox == null && syncOn()) {
            String viewer = SearchSync.get();
            if (viewer != null) previous = viewer;
        }
        // Placed 3 pixels inside the 68-pixel search well and 5 pixels narrower, so the text stays
        // within the well's border.
        searchBox = new EditBox(font, leftPos + SEARCH_X + 3, topPos + 5,
                SEARCH_W - 5, 10, Component.translatable("gui.gardatec.search"));
        searchBox.setBordered(false);
        searchBox.setMaxLength(256);
        searchBox.setTextColor(0xFFE8DCC4);
        searchBox.setHint(Component.translatable("gui.gardatec.search").withStyle(ChatFormatting.DARK_GRAY));
        searchBox.setValue(previous);
        // Recording the starting text as the viewer's last value stops the next containerTick from
        // applying the same search again.
        lastViewerSearch = previous;
        // Any text change returns to the top row, mirrors the text to the viewer while sync is on,
        // and rebuilds the view; lastViewerSearch is set before SearchSync.set so containerTick
        // does not treat the echo as a viewer change.
        searchBox.setResponder(text -> {
            scrollRow = 0;
            if (syncOn()) {
                lastViewerSearch = text;
                SearchSync.set(text);
            }
            rebuildView();
        });
        addRenderableWidget(searchBox);
        searchBox.active = false;   // inactive until clicked; see mouseClicked and render

        // A row of 12-pixel buttons along the top edge at x 77, 90 and SCROLL_X; this one toggles
        // search sync, saves it at once and redraws its own label and tooltip.
        syncButton = addRenderableWidget(Button.builder(syncLabel(), b -> {
            // Toggle. Turning it on takes the viewer's search when the bar is empty,
            // otherwise pushes the bar's text to the viewer.
            boolean on = !syncOn();
            GardatecConfig.CLIENT.syncViewerSearch.set(on);
            GardatecConfig.CLIENT.syncViewerSearch.save();
            if (on) {
                String viewer = SearchSync.get();
                if (searchBox.getValue().isEmpty() && viewer != null && !viewer.isEmpty()) {
                    searchBox.setValue(viewer);
                } else {
                    SearchSync.set(searchBox.getValue());
                }
                lastViewerSearch = searchBox.getValue();
            }
            b.setMessage(syncLabel());
            b.setTooltip(syncTooltip());
        }).bounds(leftPos + 77, topPos + 3, 12, 12)
                .tooltip(syncTooltip()).build());
        // Hidden rather than removed, so containerTick can show it again when a viewer becomes
        // available.
        syncButton.visible = SearchSync.available();

        // Craftables-first only reorders entries, so the view is rebuilt without resetting the
        // scroll position.
        addRenderableWidget(Button.builder(craftFirstLabel(), b -> {
            GardatecConfig.CLIENT.craftablesFirst.set(!GardatecConfig.CLIENT.craftablesFirst.get());
            GardatecConfig.CLIENT.craftablesFirst.save();
            b.setMessage(craftFirstLabel());
            b.setTooltip(craftFirstTooltip());
            rebuildView();
        }).bounds(leftPos + 90, topPos + 3, 12, 12).tooltip(craftFirstTooltip()).build());

        // The sort mode lives in the static field, not the config, so it is not saved.
        addRenderableWidget(Button.builder(Component.literal(sort.glyph), b -> {
            sort = sort.next();
            b.setMessage(Component.literal(sort.glyph));
            b.setTooltip(Tooltip.create(Component.translatable(sort.key)));
            rebuildView();
        }).bounds(leftPos + SCROLL_X, topPos + 3, 12, 12)
                .tooltip(Tooltip.create(Component.translatable(sort.key))).build());

        // Changing which kinds the pool shows can change the row count completely, so the scroll
        // returns to the top.
        addRenderableWidget(Button.builder(poolViewLabel(), b -> {
            GardatecConfig.CLIENT.poolView.set(poolView().next());
            GardatecConfig.CLIENT.poolView.save();
            b.setMessage(poolViewLabel());
            b.setTooltip(poolViewTooltip());
            scrollRow = 0;
            rebuildView();
        }).bounds(leftPos + SLOTS_X, topPos + 115 + 13, 12, 12)
                .tooltip(poolViewTooltip()).build());

        // Sends CLEAR_GRID with an empty stack; nothing changes locally. It sits just above the
        // view-mode button, left of the crafting grid.
        addRenderableWidget(Button.builder(Component.literal("×"),
                        b -> send(FontActionPayload.Action.CLEAR_GRID, ItemStack.EMPTY))
                .bounds(leftPos + SLOTS_X, topPos + 115 - 1, 12, 12)
                .tooltip(Tooltip.create(Component.translatable("gui.gardatec.clear_grid")))
                .build());

        // The view is built first, then syncMachines fills the craftable map and rebuilds the view
        // a second time, now with ghosts and craftable marks.
        rebuildView();
        syncMachines();
    }

    /**
     * With a panel width W, the tab spans W - 3 to W + 20 relative to leftPos.
     */
    private int tabX() {
        // The tab starts 3 pixels inside the panel's right edge so their borders overlap.
        return leftPos + imageWidth - 3;
    }

    /**
     * The popout starts on the tab's last pixel column, so the two borders overlap by one pixel: a
     * tab at X covers X to X + 23 and the popout starts at X + 23.
     */
    private int popX() {
        return tabX() + TAB_W - 1;
    }

    // ======== view ===============================================================

    /** Lowercased display names keyed by stack identity, for sorting and search. */
    private final IdentityHashMap<Object, String> lowerNames = new IdentityHashMap<>();
    /**
     * True while shift holds the row order; containerTick rebuilds once shift is released.
     */
    private boolean frozen;

    /**
     * Cached by the stack object itself, so equal stacks held in different objects get separate
     * entries; rebuildView empties the cache when it grows too large.
     */
    private String lowerName(ItemStack proto) {
        return lowerNames.computeIfAbsent(proto, p -> proto.getHoverName().getString().toLowerCase(Locale.ROOT));
    }

    /** Cached lowercased name of a pool entry, fluid or item. */
    private String lowerName(ContentsPayload.Entry e) {
        // Fluid entries key on their FluidStack object and item entries on their proto stack; both
        // share one map because keys are compared by identity.
        return e.isFluid()
                ? lowerNames.computeIfAbsent(e.fluid(),
                f -> e.fluid().getHoverName().getString().toLowerCase(Locale.ROOT))
                : lowerName(e.proto());
    }

    /**
     * Namespace of the registry id, used by the MOD sort; fluids use the fluid registry, items the
     * item registry.
     */
    private static String namespace(ContentsPayload.Entry e) {
        return e.isFluid()
                ? BuiltInRegistries.FLUID.getKey(e.fluid().getFluid()).getNamespace()
                : namespace(e.proto());
    }

    /**
     * Type-only key of the same kind Craftable.key builds, so a pool entry can be looked up in
     * craftables.
     */
    private static Object key(ContentsPayload.Entry e) {
        return e.isFluid() ? FluidKey.of(e.fluid()) : ItemKey.of(e.proto());
    }

    /** What the pool view currently shows, per the {@code poolView} toggle: fluids, then items. */
    private List<ContentsPayload.Entry> shownEntries() {
        // Fluids are added before items, though rebuildView reorders everything afterwards.
        List<ContentsPayload.Entry> out = new ArrayList<>();
        if (poolView().fluids()) out.addAll(menu.clientFluidEntries());
        if (poolView().items()) out.addAll(menu.clientEntries());
        return out;
    }

    /**
     * Shift held: keep the current row order, just keep counts live. Entries that
     * left the pool show zero.
     */
    private void refreshFrozen() {
        // Records the version now so containerTick does not call this again until the pool changes
        // once more.
        seenVersion = menu.clientVersion();
        frozen = true;

        // Current counts of every shown entry by type key; a type missing here has left the pool.
        Map<Object, Long> now = new HashMap<>();
        for (ContentsPayload.Entry e : shownEntries()) now.put(key(e), e.count());

        // Only counts change: rows keep their positions, entries that disappeared stay at zero,
        // and entries new to the pool are not added until the next full rebuild.
        for (int i = 0; i < view.size(); i++) {
            ContentsPayload.Entry e = view.get(i);
            long count = now.getOrDefault(key(e), 0L);
            if (count != e.count()) view.set(i, e.withCount(count));
        }
    }

    private void rebuildView() {
        // Clearing the flag here means any rebuild, including one from typing, ends the frozen
        // state.
        frozen = false;
        seenVersion = menu.clientVersion();
        // The name and search caches are identity-keyed on stacks that get replaced
        // as the pool changes; clear them once they outgrow what is shown.
        if (lowerNames.size() > 2 * (menu.clientEntries().size()
                + menu.clientFluidEntries().size() + craftables.size()) + 256) {
            // With 100 item entries, 10 fluid entries and 5 craftables the limit is 2 * 115 + 256
            // = 486 cached names; the search cache is dropped with it because it holds names too.
            lowerNames.clear();
            searchInfo.clear();
        }
        // Surrounding spaces are ignored, so "  iron " searches the same as "iron".
        String raw = searchBox == null ? "" : searchBox.getValue().trim();
        view.clear();
        // The parse has to come before the filtering loops, which read search and jeiVerdict.
        prepareSearch(raw);

        // First the pool's own entries that pass the search, in the order shownEntries gives.
        for (ContentsPayload.Entry e : shownEntries()) {
            if (searchMatches(e.proto(), e.fluid(), e)) view.add(e);
        }

        // Ghosts: craftables the pool does not hold show at zero count.
        Set<ItemKey> present = new HashSet<>();
        // Presence is checked against every pool entry, not only the shown ones, so a stored
        // craftable never gets a second, zero-count row.
        for (ContentsPayload.Entry e : menu.clientEntries()) {
            present.add(ItemKey.of(e.proto()));
        }
        Set<FluidKey> presentFluids = new HashSet<>();
        for (ContentsPayload.Entry e : menu.clientFluidEntries()) {
            presentFluids.add(FluidKey.of(e.fluid()));
        }
        // Map order is tray scan order, so ghosts are appended in that order; the sort below moves
        // them.
        for (Map.Entry<Object, Craftable> c : craftables.entrySet()) {
            if (c.getKey() instanceof FluidKey fk) {
                if (poolView().fluids() && !presentFluids.contains(fk)
                        && searchMatches(ItemStack.EMPTY, c.getValue().fluid(), ContentsPayload.Entry.ofFluid(c.getValue().fluid(), 0L))) {
                    // The ghost gets a one-unit copy of the contract's fluid and a zero count,
                    // which renderMainPanel draws washed out.
                    view.add(ContentsPayload.Entry.ofFluid(c.getValue().fluid().copyWithAmount(1), 0L));
                }
                continue;
            }
            // Item ghosts are skipped when the view hides items or the item is already stored.
            if (!poolView().items() || present.contains(c.getKey())) continue;
            ItemStack proto = ((ItemKey) c.getKey()).proto();
            if (searchMatches(proto, FluidStack.EMPTY, null)) {
                view.add(new ContentsPayload.Entry(proto, 0L));
            }
        }

        // Names are compared through the cached lowercase strings, so case does not split the
        // order.
        Comparator<ContentsPayload.Entry> byName = Comparator.comparing(this::lowerName);
        Comparator<ContentsPayload.Entry> order = switch (sort) {
            // Highest stored count first; equal counts fall back to name, so ghosts at count 0
            // come last in their group, in name order.
            case COUNT -> Comparator.comparingLong(ContentsPayload.Entry::count).reversed().thenComparing(byName);
            case NAME -> byName;
            case MOD -> Comparator.<ContentsPayload.Entry, String>comparing(ScryingFontScreen::namespace).thenComparing(byName);
        };
        // Craftables before the plain entries, the chosen sort inside each half.
        if (GardatecConfig.CLIENT.craftablesFirst.get() && !craftables.isEmpty()) {
            // Identity set of the view's own entry objects, so the comparator tests membership
            // without building keys on every comparison.
            Set<ContentsPayload.Entry> craftable = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ContentsPayload.Entry e : view) if (craftables.containsKey(key(e))) craftable.add(e);
            order = Comparator.<ContentsPayload.Entry>comparingInt(e -> craftable.contains(e) ? 0 : 1)
                    .thenComparing(order);
        }
        // Fluids group at the front of whatever order the above chose.
        order = Comparator.<ContentsPayload.Entry>comparingInt(e -> e.isFluid() ? 0 : 1).thenComparing(order);
        // Resulting precedence, e.g. with both kinds shown, craftables first and the COUNT sort:
        // fluid craftables, other fluids, item craftables, other items, each by count then name.
        view.sort(order);
        // The view may have shrunk, so the row is clamped back into 0..maxScroll.
        scrollRow = Mth.clamp(scrollRow, 0, maxScroll());
    }

    // ---- Search ----------------------------------------------------------------

    /** Parsed search, rebuilt with the view. */
    private PoolSearch search = PoolSearch.parse("", false);
    /**
     * Viewer's own verdict for the current search text; null when the text is empty or the viewer
     * gave no answer.
     */
    @Nullable
    private SearchSync.Verdict jeiVerdict;
    /**
     * Search text the verdict was last requested for.
     */
    private String verdictText = "";
    /** False while JEI had no answer for this text yet, so it is asked again. */
    private boolean verdictFresh;

    /** Per-object search data (lowercased name and more), keyed by stack identity. */
    private final IdentityHashMap<Object, PoolSearch.Info> searchInfo = new IdentityHashMap<>();

    /**
     * Runs once per rebuild; the verdict is requested again only when the text changed or the last
     * request got no answer while SearchSync.jei is present.
     */
    private void prepareSearch(String raw) {
        // EMI's syntax applies when EMI is the only viewer.
        boolean emiStyle = SearchSync.emi != null && SearchSync.jei == null;
        // The flag switches the local parse to the other viewer's syntax.
        search = PoolSearch.parse(raw, emiStyle);
        // E.g. typing "ir" then "iro" asks twice; a later rebuild with "iro" unchanged asks again
        // only if the answer was null.
        if (!raw.equals(verdictText) || !verdictFresh) {
            verdictText = raw;
            // An empty search never asks the viewer.
            jeiVerdict = raw.isEmpty() ? null : SearchSync.jeiFor(raw);
            verdictFresh = jeiVerdict != null || SearchSync.jei == null;
        }
        // Keep the per-object cache bounded.
        if (searchInfo.size() > lowerNames.size() + 512) searchInfo.clear();
    }

    /**
     * Whether an item or fluid passes the search: JEI's verdict when it has one,
     * else the local parse.
     */
    private boolean searchMatches(ItemStack proto, FluidStack fluid, @Nullable ContentsPayload.Entry e) {
        // An empty parsed search lets everything through and skips both the verdict and the cache.
        if (search.isEmpty()) return true;
        boolean isFluid = !fluid.isEmpty();

        // The verdict answers per item or fluid; a null answer for one object falls through to the
        // local match for that object alone.
        if (jeiVerdict != null) {
            Boolean v = isFluid ? jeiVerdict.fluid(fluid) : jeiVerdict.item(proto);
            if (v != null) return v;
        }

        // The cache key is the fluid or proto object itself; ghost items pass no entry, so their
        // name comes from the proto.
        Object key = isFluid ? fluid : proto;
        PoolSearch.Info info = searchInfo.computeIfAbsent(key,
                k -> new PoolSearch.Info(proto, fluid, e != null ? lowerName(e) : lowerName(proto)));
        return search.matches(info);
    }

    private static String namespace(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
    }

    /**
     * Rows needed, rounded up, minus the five visible; e.g. 50 entries need (50 + 8) / 9 = 6 rows,
     * so the grid scrolls by at most one row, and 45 or fewer entries give 0.
     */
    private int maxScroll() {
        return Math.max(0, (view.size() + 9 - 1) / 9 - VISIBLE_ROWS);
    }

    /**
     * Floors the mouse position and makes it relative to the grid's top-left corner; anything
     * outside the 9 by 5 cell area returns -1.
     */
    private int hoveredIndex(double mouseX, double mouseY) {
        int rx = (int) Math.floor(mouseX) - leftPos - SLOTS_X;
        int ry = (int) Math.floor(mouseY) - topPos - 18;
        if (rx < 0 || ry < 0 || rx >= 9 * 18 || ry >= VISIBLE_ROWS * 18) return -1;
        // E.g. 40 pixels right and 20 down from the grid corner with scrollRow 2 is (2 + 1) * 9 +
        // 40 / 18 = 29; cells past the end of view return -1.
        int index = (scrollRow + ry / 18) * 9 + rx / 18;
        return index < view.size() ? index : -1;
    }

    /**
     * Same 162 by 90 area hoveredIndex tests, but true even over empty cells past the end of the
     * view.
     */
    private boolean overGrid(double mouseX, double mouseY) {
        return in(mouseX, mouseY, leftPos + SLOTS_X, topPos + 18, 9 * 18, VISIBLE_ROWS * 18);
    }

    /**
     * The 12 by 90 track of the grid scrollbar.
     */
    private boolean overScrollbar(double mouseX, double mouseY) {
        return in(mouseX, mouseY, leftPos + SCROLL_X, topPos + SCROLL_Y, SCROLL_W, SCROLL_H);
    }

    /**
     * Half-open rectangle test: x through x + w - 1 and y through y + h - 1 are inside, x + w is
     * not.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ======== machines popout =====================================================

    private List<TrayPayload.Machine> machines() {
        // An empty list while the menu has no tray yet, so the machine code can iterate without a
        // null check.
        TrayPayload tray = menu.clientTray();
        return tray == null ? List.of() : tray.machines();
    }

    @Nullable
    private TrayPayload.Machine selected() {
        // Looked up by position on each call, so a selection survives tray resends that replace
        // the machine records.
        if (selectedPos == null) return null;
        for (TrayPayload.Machine m : machines()) {
            if (m.pos().equals(selectedPos)) return m;
        }
        return null;   // no longer in the tray
    }

    /** Rebuilds the craftable map from the tray machines' contracts. */
    private void syncMachines() {
        // The version is recorded first so the next tick does not repeat this rebuild.
        seenTrayVersion = menu.clientTrayVersion();

        craftables.clear();
        for (TrayPayload.Machine m : machines()) {
            for (int i = 0; i < m.contracts().size(); i++) {
                ContractData c = m.contracts().get(i);
                // Only valid, orderable contracts become craftables; null slots are skipped but
                // still advance the slot index i.
                if (c != null && c.isValid() && c.orderable()) {
                    Craftable cr = new Craftable(c.tracksFluid() ? ItemStack.EMPTY : c.primaryOutput(),
                            c.trackedFluid(), m.pos(), i, c, m.displayName());
                    // Scanned machine by machine and slot by slot, so the earliest machine's
                    // lowest slot keeps a shared output and later duplicates are dropped.
                    craftables.putIfAbsent(cr.key(), cr);
                }
            }
        }

        // Close the request popout when its output is no longer craftable.
        if (requesting != null && !craftables.containsKey(requesting.key())) {
            requesting = null;
        }

        // The view is rebuilt here because ghosts and craftable marks depend on the new map; the
        // job and standing lists are clamped because the tray carries them too.
        rebuildView();
        jobScroll = Mth.clamp(jobScroll, 0, jobMaxScroll());
        standingScroll = Mth.clamp(standingScroll, 0, standingMaxScroll());

        // Keep the selection; fall back to the first machine when it is gone.
        List<TrayPayload.Machine> list = machines();
        if (selected() == null) selectedPos = list.isEmpty() ? null : list.get(0).pos();
        // Block heights come from this tray, so the pixel scroll is clamped after the layout may
        // have shrunk.
        machineScroll = Mth.clamp(machineScroll, 0, machineMaxScroll());
    }

    // ---- Machines popout ------------------------------------------------------------

    /** A machine's block in the view: content-space top, height, and its slot and tank row counts. */
    private record MachineBlock(int index, int top, int height, int rows, int tankRows) {}

    /** Every tray machine's block geometry, from its slot and tank counts. */
    private List<MachineBlock> machineLayout() {
        // Stacks blocks in content space from top 0: each is a 20-pixel heading, its slot rows,
        // then its tank rows, followed by a 4-pixel gap.
        List<MachineBlock> out = new ArrayList<>();
        int top = 0;
        List<TrayPayload.Machine> list = machines();
        for (int i = 0; i < list.size(); i++) {
            // Ceiling division by five columns; e.g. 7 slots and 2 tanks give 2 slot rows and 1
            // tank row, a height of 20 + 3 * 18 = 74, and the next block starts at 78.
            int rows = (list.get(i).slots().size() + SLOT_COLS - 1) / SLOT_COLS;
            int tankRows = (list.get(i).tanks().size() + SLOT_COLS - 1) / SLOT_COLS;
            int h = HDR_H + (rows + tankRows) * 18;
            out.add(new MachineBlock(i, top, h, rows, tankRows));
            top += h + BLOCK_GAP;
        }
        return out;
    }

    /**
     * Bottom of the last block; the trailing gap is not counted.
     */
    private int machineContentHeight() {
        List<MachineBlock> layout = machineLayout();
        if (layout.isEmpty()) return 0;
        MachineBlock last = layout.get(layout.size() - 1);
        return last.top() + last.height();
    }

    /**
     * E.g. 300 pixels of content in the 180-pixel view allow 120 pixels of scroll; content that
     * fits gives 0.
     */
    private int machineMaxScroll() {
        return Math.max(0, machineContentHeight() - VIEW_H);
    }

    /**
     * Only the 98-pixel-wide inner area of the view, and only while the machines pane is open.
     */
    private boolean inMachineView(double mx, double my) {
        return pane == Pane.MACHINES && in(mx, my, popX() + 6, topPos + VIEW_Y, 98, VIEW_H);
    }

    /** Content-space y for a screen y in the machine view (matches the render transform). */
    private int contentY(double my) {
        // Adds machineScroll back, so the view's top edge with 40 pixels scrolled maps to content
        // y 40.
        return (int) Math.floor(my) - topPos - VIEW_Y + machineScroll;
    }

    /**
     * Machines tab rectangle; the jobs tab has the same size at jobsTabY.
     */
    private boolean overTab(double mx, double my) {
        return in(mx, my, tabX(), topPos + TAB_Y, TAB_W, TAB_H);
    }

    /** The open popout's bounds. */
    private boolean inPopout(double mx, double my) {
        // Both panes use this same rectangle.
        return pane != Pane.NONE && in(mx, my, popX(), topPos, POP_W, POP_H);
    }

    /**
     * Index into machines() of the block whose 20-pixel heading is under the mouse; slot and tank
     * areas do not count as the row.
     */
    private int hoveredRow(double mx, double my) {
        if (!inMachineView(mx, my)) return -1;
        int cy = contentY(my);
        for (MachineBlock b : machineLayout()) {
            if (cy >= b.top() && cy < b.top() + HDR_H) return b.index();
        }
        return -1;
    }

    /**
     * Hits carry the slot's top-left screen position so tooltips and highlights line up with the
     * drawn well.
     */
    private record SlotHit(TrayPayload.Machine machine, int slot, int screenX, int screenY) {}

    private record TankHit(TrayPayload.Machine machine, int tank, int screenX, int screenY) {}

    /** The tray slot under the mouse, if it lands on an existing slot inside a block. */
    @Nullable
    private SlotHit hoveredMachineSlot(double mx, double my) {
        // Converts to content y and popout-relative x, rejects anything outside the five columns,
        // then finds the block whose slot rows contain that y.
        if (!inMachineView(mx, my)) return null;
        int cy = contentY(my);
        int rx = (int) Math.floor(mx) - popX() - SLOTS_X;
        if (rx < 0 || rx >= SLOT_COLS * 18) return null;
        for (MachineBlock b : machineLayout()) {
            int sy = cy - b.top() - HDR_H;
            if (sy < 0 || sy >= b.rows() * 18) continue;
            TrayPayload.Machine m = machines().get(b.index());
            // Row-major index within the block, e.g. the third column of the second row is 1 * 5 +
            // 2 = 7.
            int index = (sy / 18) * SLOT_COLS + rx / 18;
            // A cell in a partly filled last row with no slot behind it returns null instead of
            // trying later blocks, since blocks do not overlap.
            if (index >= m.slots().size()) return null;
            int screenX = popX() + SLOTS_X + (rx / 18) * 18;
            // Screen y is rebuilt from content space by subtracting the scroll, the inverse of
            // contentY.
            int screenY = topPos + VIEW_Y - machineScroll + b.top() + HDR_H + (sy / 18) * 18;
            return new SlotHit(m, index, screenX, screenY);
        }
        return null;
    }

    /** The tank under the mouse, in the grid below a block's slots. */
    @Nullable
    private TankHit hoveredMachineTank(double mx, double my) {
        if (pane != Pane.MACHINES || !inMachineView(mx, my)) return null;
        int cy = contentY(my);
        int rx = (int) Math.floor(mx) - popX() - SLOTS_X;
        if (rx < 0 || rx >= SLOT_COLS * 18) return null;
        for (MachineBlock b : machineLayout()) {
            // Tank rows begin right after the block's slot rows, so the slot rows are subtracted
            // as well as the heading.
            int ty = cy - b.top() - HDR_H - b.rows() * 18;
            if (ty < 0 || ty >= b.tankRows() * 18) continue;
            TrayPayload.Machine m = machines().get(b.index());
            int index = (ty / 18) * SLOT_COLS + rx / 18;
            if (index >= m.tanks().size()) return null;
            int screenX = popX() + SLOTS_X + (rx / 18) * 18;
            int screenY = topPos + VIEW_Y - machineScroll + b.top() + HDR_H
                    + b.rows() * 18 + (ty / 18) * 18;
            return new TankHit(m, index, screenX, screenY);
        }
        return null;
    }

    /** Screen area taken by the tabs, or by the tabs and the open popout. */
    public Rect2i trayArea() {
        // Closed, the area covers the tab column from TAB_Y for 70 pixels: two 26-pixel tabs, two
        // 2-pixel gaps and the 14-pixel cancel-all button. Open, it spans the tab and popout
        // widths for the popout's full height.
        return pane != Pane.NONE
                ? new Rect2i(tabX(), topPos, TAB_W + POP_W, POP_H)
                : new Rect2i(tabX(), topPos + TAB_Y, TAB_W, 70);
    }

    /** Item or fluid under the cursor, with its screen area. */
    public record HoveredStack(ItemStack stack, FluidStack fluid, Rect2i area) {
        /**
         * Shorthand for item hits, with an empty fluid.
         */
        public HoveredStack(ItemStack stack, Rect2i area) {
            this(stack, FluidStack.EMPTY, area);
        }
    }

    /**
     * Checks the pool grid, then a machine tank, then a machine slot; an empty tank or slot gives
     * null.
     */
    @Nullable
    public HoveredStack stackUnderMouse(double mx, double my) {
        int idx = hoveredIndex(mx, my);
        if (idx >= 0) {
            // Subtracting the first visible index gives the on-screen cell, e.g. index 29 with
            // scrollRow 2 is cell 11, column 2 of row 1.
            int slot = idx - scrollRow * 9;
            int sx = leftPos + SLOTS_X + 1 + (slot % 9) * 18;
            int sy = topPos + 18 + 1 + (slot / 9) * 18;
            // Fluids are reported as a bucket's worth.
            ContentsPayload.Entry e = view.get(idx);
            return new HoveredStack(e.proto(), e.fluid().copyWithAmount(FluidType.BUCKET_VOLUME),
                    new Rect2i(sx, sy, 16, 16));
        }
        // Tanks are checked before slots; the areas do not overlap because tank rows lie below the
        // slot rows.
        TankHit tank = hoveredMachineTank(mx, my);
        if (tank != null && !tank.machine().tanks().get(tank.tank()).fluid().isEmpty()) {
            return new HoveredStack(ItemStack.EMPTY,
                    tank.machine().tanks().get(tank.tank()).fluid().copyWithAmount(FluidType.BUCKET_VOLUME),
                    new Rect2i(tank.screenX() + 1, tank.screenY() + 1, 16, 16));
        }
        SlotHit hit = hoveredMachineSlot(mx, my);
        if (hit != null && !hit.machine().slots().get(hit.slot()).isEmpty()) {
            return new HoveredStack(hit.machine().slots().get(hit.slot()),
                    new Rect2i(hit.screenX() + 1, hit.screenY() + 1, 16, 16));
        }
        return null;
    }

    // ======== frame =============================================================

    @Override
    protected void containerTick() {
        super.containerTick();
        // Evaluated again each tick so the button appears or disappears with the viewer.
        if (syncButton != null) syncButton.visible = SearchSync.available();

        // Follow the viewer's search while sync is on.
        if (syncOn()) {
            // Comparing with lastViewerSearch rather than the box means only changes made in the
            // viewer are followed; a viewer value already equal to the box is just recorded.
            String viewer = SearchSync.get();
            if (viewer != null && !viewer.equals(lastViewerSearch)) {
                lastViewerSearch = viewer;
                if (!viewer.equals(searchBox.getValue())) {
                    searchBox.setValue(viewer);   // responder rebuilds
                }
            }
        }
        // Shift freezes the order while counts keep updating.
        if (menu.clientVersion() != seenVersion) {
            // A pool update while shift is held only refreshes counts, provided there is a view to
            // freeze; an empty view gets a full rebuild.
            if (hasShiftDown() && !view.isEmpty()) refreshFrozen();
            else rebuildView();
        } else if (frozen && !hasShiftDown()) {
            // Releasing shift rebuilds once to restore the sorted order even when no new pool
            // version has arrived.
            rebuildView();
        }

        // A tray change rebuilds the craftables, which rebuilds the pool view as well.
        if (menu.clientTrayVersion() != seenTrayVersion) syncMachines();
        menu.setClientSelection(selectedPos);   // client-side mirror for the move intents
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The search box only takes input while focused.
        searchBox.active = searchBox.isFocused();
        // The base render draws the background through renderBg, the widgets, slots and labels;
        // everything after it is drawn on top.
        super.render(g, mouseX, mouseY, partialTick);
        // The lock shading comes after the base render so it covers the crafting slots.
        if (!menu.clientCanCraft()) renderCraftingLocked(g);
        // Tooltip sources are tried in priority order, and each return ends the frame, so at most
        // one tooltip is drawn. The request popout and then the chooser come first because they
        // are drawn above everything else, the open popout over the chooser.
        if (requesting != null) {
            renderRequest(g, mouseX, mouseY);
            return;
        }
        // The chooser is drawn even when this returns false; true means it drew a tooltip.
        if (renderRecipeChooser(g, mouseX, mouseY)) return;
        if (overCancelAll(mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable(cancelAllArmed()
                                    ? "gui.gardatec.jobs.cancel_all_confirm" : "gui.gardatec.jobs.cancel_all",
                            jobs().size()).withStyle(ChatFormatting.RED),
                    Component.translatable("gui.gardatec.jobs.cancel_all_note")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
            return;
        }
        // Standing-order tooltip: tag name, raw tag, amount per operation, machine name and
        // position, pause state and the click hint.
        int standRow = hoveredStandingRow(mouseX, mouseY);
        if (standRow >= 0) {
            StandingRow r = standingRows().get(standRow);
            List<Component> lines = new ArrayList<>();
            lines.add(StandingOrder.tagName(r.view().tag()).copy()
                    .withStyle(ChatFormatting.AQUA));
            lines.add(Component.literal("#" + r.view().tag())
                    .withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.translatable("gui.gardatec.standing.per_op", r.view().count())
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.gardatec.craft.via", r.machine().displayName())
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.gardatec.machine.pos",
                    r.machine().pos().getX(), r.machine().pos().getY(),
                    r.machine().pos().getZ()).withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.translatable(r.view().paused()
                            ? "gui.gardatec.standing.paused" : "gui.gardatec.standing.running")
                    .withStyle(r.view().paused()
                            ? ChatFormatting.GOLD : ChatFormatting.GREEN));
            lines.add(Component.translatable(r.view().paused()
                            ? "gui.gardatec.standing.resume_hint" : "gui.gardatec.standing.pause_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        // Checked before job rows; the tab and the rows never overlap, so the order only fixes
        // priority.
        if (overJobsTab(mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.gardatec.jobs.tab", jobs().size()),
                    Component.translatable(pane == Pane.JOBS
                                    ? "gui.gardatec.machines.close" : "gui.gardatec.jobs.open")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
            return;
        }
        // Fluid jobs show received and expected amounts with thousands separators; item jobs lead
        // with the output's own tooltip.
        int jobRow = hoveredJobRow(mouseX, mouseY);
        if (jobRow >= 0) {
            TrayPayload.JobView j = jobs().get(jobRow);
            List<Component> lines = new ArrayList<>();
            if (j.isFluid()) {
                lines.add(j.fluid().getHoverName());
                lines.add(Component.translatable("gui.gardatec.job.progress_fluid",
                        String.format(Locale.ROOT, "%,d", j.received()),
                        String.format(Locale.ROOT, "%,d", j.expected()),
                        j.pushedOps(), j.totalOps()).withStyle(ChatFormatting.GRAY));
            } else {
                lines.addAll(getTooltipFromContainerItem(j.output()));
                lines.add(Component.translatable("gui.gardatec.job.progress",
                        j.received(), j.expected(), j.pushedOps(), j.totalOps())
                        .withStyle(ChatFormatting.GRAY));
            }
            lines.add(statusLabel(j.status()));
            // The cancel line is added only when the mouse is on the row's small cancel box.
            if (hoveredJobCancel(mouseX, mouseY) >= 0) {
                lines.add(Component.translatable("gui.gardatec.job.cancel")
                        .withStyle(ChatFormatting.RED));
            }
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        // While a stack is carried only the base tooltip runs, so grid and machine tooltips do not
        // cover the carried item.
        if (!menu.getCarried().isEmpty()) {
            renderTooltip(g, mouseX, mouseY);
            return;
        }

        // Pool grid entry.
        int idx = hoveredIndex(mouseX, mouseY);
        // Grid tooltips add a request hint for craftables, with a separate key for ghosts.
        if (idx >= 0) {
            ContentsPayload.Entry e = view.get(idx);
            if (e.isFluid()) {
                List<Component> lines = fluidTooltip(e);
                // Fluid entries look up craftables by FluidKey; item entries below use ItemKey.
                Craftable c = craftables.get(key(e));
                if (c != null) lines.add(Component.translatable(
                        e.count() == 0 ? "gui.gardatec.craft.hint_ghost" : "gui.gardatec.craft.hint",
                        c.machineName()).withStyle(ChatFormatting.AQUA));
                g.renderComponentTooltip(font, lines, mouseX, mouseY);
            } else {
                List<Component> lines = new ArrayList<>(getTooltipFromContainerItem(e.proto()));
                lines.add(Component.translatable("gui.gardatec.stored",
                        String.format(Locale.ROOT, "%,d", e.count()))
                        .withStyle(ChatFormatting.GOLD));
                Craftable c = craftables.get(ItemKey.of(e.proto()));
                if (c != null) {
                    lines.add(Component.translatable(
                            e.count() == 0 ? "gui.gardatec.craft.hint_ghost" : "gui.gardatec.craft.hint",
                            c.machineName()).withStyle(ChatFormatting.AQUA));
                }
                g.renderTooltip(font, lines, e.proto().getTooltipImage(), e.proto(), mouseX, mouseY);
            }
            return;
        }

        // Machines tab and popout.
        TrayPayload tray = menu.clientTray();
        // Machine tooltips follow the same first-match order: tab, tank, slot, heading, unbound
        // warning, spirit meter, candle.
        if (overTab(mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.gardatec.machines.tab", machines().size()));
            lines.add(Component.translatable(pane == Pane.MACHINES
                            ? "gui.gardatec.machines.close" : "gui.gardatec.machines.open")
                    .withStyle(ChatFormatting.DARK_GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        // Tank tooltips show amount against capacity in millibuckets, or an empty label.
        TankHit tankHit = hoveredMachineTank(mouseX, mouseY);
        if (tankHit != null) {
            TrayPayload.Tank t = tankHit.machine().tanks().get(tankHit.tank());
            List<Component> lines = new ArrayList<>();
            lines.add(t.fluid().isEmpty()
                    ? Component.translatable("gui.gardatec.tank.empty") : t.fluid().getHoverName());
            lines.add(Component.translatable("gui.gardatec.tank.amount",
                    String.format(Locale.ROOT, "%,d", t.fluid().getAmount()),
                    String.format(Locale.ROOT, "%,d", t.capacity()))
                    .withStyle(ChatFormatting.GOLD));
            lines.add(Component.translatable("gui.gardatec.tank.hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        // Slot content tooltips: the item's own tooltip plus its slot role.
        SlotHit hit = hoveredMachineSlot(mouseX, mouseY);
        if (hit != null) {
            ItemStack stack = hit.machine().slots().get(hit.slot());
            List<Component> lines = new ArrayList<>(stack.isEmpty() ? List.of() : getTooltipFromContainerItem(stack));
            // Role bytes come from the tray; roleLabel clamps them into the Role range.
            lines.add(roleLabel(hit.machine().roles()[hit.slot()]));
            g.renderTooltip(font, lines, stack.getTooltipImage(), stack, mouseX, mouseY);
            return;
        }
        // Heading tooltip; its last line says whether this machine is the one MachineHighlight
        // currently shows.
        int row = hoveredRow(mouseX, mouseY);
        if (row >= 0) {
            TrayPayload.Machine m = machines().get(row);
            List<Component> lines = new ArrayList<>();
            // A custom-named machine leads with its name; the block type follows.
            lines.add(m.displayName());
            if (!m.name().isEmpty()) lines.add(m.state().getBlock().getName()
                        .copy().withStyle(ChatFormatting.GRAY));
            for (TrayPayload.StandingView v : m.standing()) {
                lines.add(Component.translatable(v.paused()
                                ? "gui.gardatec.machine.standing_paused" : "gui.gardatec.machine.standing",
                        StandingOrder.tagName(v.tag()))
                        .withStyle(v.paused() ? ChatFormatting.DARK_GRAY
                                : ChatFormatting.DARK_AQUA));
            }
            if (m.spiritFed()) lines.add(Component.translatable("gui.gardatec.spirit_fed")
                    .withStyle(ChatFormatting.AQUA));
            lines.add(Component.translatable("gui.gardatec.machine.pos",
                    m.pos().getX(), m.pos().getY(), m.pos().getZ())
                    .withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.translatable(m.pos().equals(MachineHighlight.target())
                            ? "gui.gardatec.machine.highlighted" : "gui.gardatec.machine.highlight")
                    .withStyle(ChatFormatting.DARK_AQUA));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        // The popout title's unbound warning.
        if (pane == Pane.MACHINES && tray != null && tray.unbound() > 0
                && in(mouseX, mouseY, popX() + 6, topPos + 4, 106, 10)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.gardatec.unbound", tray.unbound())
                    .withStyle(ChatFormatting.GOLD));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }

        // The meter and candle tooltips exist only while spirit costs are on, since
        // overSpiritMeter and overCandle check that flag.
        if (overSpiritMeter(mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.gardatec.spirit.meter",
                                    menu.clientSpirit(), menu.clientSpiritCapacity())
                            .withStyle(menu.clientSpirit() > 0
                                    ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE),
                    Component.translatable(menu.clientSpirit() > 0
                                    ? "gui.gardatec.spirit.what" : "gui.gardatec.spirit.hungry")
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.gardatec.spirit.feed")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
            return;
        }
        // Candle: whether offerings burn from the pool.
        if (overCandle(mouseX, mouseY)) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable(menu.clientBurnFromPool()
                                    ? "gui.gardatec.spirit.pool_on" : "gui.gardatec.spirit.pool_off")
                            .withStyle(menu.clientBurnFromPool()
                                    ? ChatFormatting.GOLD : ChatFormatting.GRAY),
                    Component.translatable("gui.gardatec.spirit.pool_hint")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
            return;
        }

        // These are the two rectangles renderCraftingLocked shades: the 3 by 3 grid and the output
        // well.
        if (!menu.clientCanCraft() && (in(mouseX, mouseY, leftPos + 26 - 1, topPos + 115 - 1, 54, 54)
                || in(mouseX, mouseY, leftPos + 122 - 5, topPos + 133 - 5, 26, 26))) {
            g.renderTooltip(font, Component.translatable("gui.gardatec.no_crafting_table"), mouseX, mouseY);
        } else {
            renderTooltip(g, mouseX, mouseY);
        }
    }

    /** Spirit meter and the pool-offering candle. */
    private void renderSpirit(GuiGraphics g, int x, int y) {
        if (!menu.clientSpiritCosts()) return;   // feature off: the meter isn't meaningful

        int mx = x + METER_X, my = y + METER_Y;
        inset(g, mx - 1, my - 1, METER_W + 2, METER_H + 2);
        // The fraction is capped at 1 so spirit above capacity does not overflow the meter.
        float frac = Math.min(1.0f, (float) menu.clientSpirit() / menu.clientSpiritCapacity());
        // E.g. 30 of 60 spirit fills round(0.5 * 52) = 26 pixel rows from the bottom.
        int filled = Math.round(frac * METER_H);
        for (int i = 0; i < filled; i++) {
            // Orange at the bottom, paler toward the top.
            float t = (float) i / Math.max(1, METER_H - 1);
            // Row i gets green from 0x70 up to 0xEF and blue from 0x20 up to 0x70 as t runs from 0
            // to 1 across the 52 rows; red stays full.
            int r = 0xFF, green = (int) (0x70 + t * 0x7F), blue = (int) (0x20 + t * 0x50);
            g.fill(mx, my + METER_H - 1 - i, mx + METER_W, my + METER_H - i,
                    0xFF000000 | r << 16 | green << 8 | blue);
        }
        // An empty meter shows a warning mark centred in the well instead of a bar.
        if (menu.clientSpirit() <= 0) g.drawString(font, "!", mx + METER_W / 2 - 2, my + METER_H / 2 - 4, C_WARN, false);

        // Candle toggle well
        int cx = x + CANDLE_X, cy = y + CANDLE_Y;
        inset(g, cx - 1, cy - 1, 18, 18);
        g.renderItem(new ItemStack(Items.CANDLE), cx, cy);
        if (!menu.clientBurnFromPool()) {
            g.pose().pushPose();
            // The veil is raised to z 210 so it lies over the candle item drawn just before.
            g.pose().translate(0, 0, 210);
            g.fill(cx, cy, cx + 16, cy + 16, 0xA0171311); // dimmed while off
            g.pose().popPose();
        }
    }

    /**
     * Includes the one-pixel well border, and is false whenever spirit costs are off, matching
     * renderSpirit drawing nothing.
     */
    private boolean overSpiritMeter(double mx, double my) {
        return menu.clientSpiritCosts() && in(mx, my, leftPos + METER_X - 1, topPos + METER_Y - 1, METER_W + 2, METER_H + 2);
    }

    private boolean overCandle(double mx, double my) {
        return menu.clientSpiritCosts() && in(mx, my, leftPos + CANDLE_X - 1, topPos + CANDLE_Y - 1, 18, 18);
    }

    private static Component roleLabel(byte role) {
        // An out-of-range byte maps to the nearest end of Role.values() instead of throwing; a
        // negative byte shows as the first role.
        BoundInventory.Role r = BoundInventory.Role.values()[Mth.clamp(role, 0, BoundInventory.Role.values().length - 1)];
        return switch (r) {
            case INPUT -> Component.translatable("gui.gardatec.role.input").withStyle(ChatFormatting.GRAY);
            case FUEL -> Component.translatable("gui.gardatec.role.fuel").withStyle(ChatFormatting.GOLD);
            case OUTPUT -> Component.translatable("gui.gardatec.role.output").withStyle(ChatFormatting.GREEN);
        };
    }

    /**
     * Drawn in layers: dark shading at z 260 over the grid and output well, a crafting table icon
     * at z 100 in the output well, then a lighter veil at z 300 over that icon.
     */
    private void renderCraftingLocked(GuiGraphics g) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 260);
        // Shade the 3x3 grid and the output well.
        g.fill(leftPos + 26 - 1, topPos + 115 - 1, leftPos + 26 + 53, topPos + 115 + 53, 0xB0100D0B);
        g.fill(leftPos + 122 - 4, topPos + 133 - 4, leftPos + 122 + 20, topPos + 133 + 20, 0xB0100D0B);
        g.pose().popPose();
        g.pose().pushPose();
        g.pose().translate(0, 0, 100);
        g.renderItem(new ItemStack(Items.CRAFTING_TABLE), leftPos + 122, topPos + 133);
        g.pose().popPose();
        g.pose().pushPose();
        g.pose().translate(0, 0, 300);
        // Covers only the 16 by 16 icon, dimming the crafting table that the lock tooltip names.
        g.fill(leftPos + 122, topPos + 133, leftPos + 122 + 16, topPos + 133 + 16, 0x90100D0B);
        g.pose().popPose();
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Popouts and tabs are drawn first and the main panel last, so the panel's edge covers the
        // three pixels where the tabs reach under it.
        if (pane == Pane.MACHINES) renderPopout(g, mouseX, mouseY);
        else if (pane == Pane.JOBS) renderJobs(g, mouseX, mouseY);
        renderTab(g, mouseX, mouseY);
        renderJobsTab(g, mouseX, mouseY);
        renderCancelAll(g, mouseX, mouseY);
        renderMainPanel(g, mouseX, mouseY);
    }

    private void renderMainPanel(GuiGraphics g, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // Every position below is a panel-relative offset added to leftPos and topPos.
        panel(g, x, y, imageWidth, imageHeight);

        inset(g, x + SEARCH_X, y + 3, SEARCH_W, 13);

        for (int r = 0; r < VISIBLE_ROWS; r++) {
            for (int c = 0; c < 9; c++) slot(g, x + SLOTS_X + c * 18, y + 18 + r * 18);
        }
        // The grid thumb moves 73 * scrollRow / maxScroll pixels down its 90-pixel track.
        scrollbar(g, x + SCROLL_X, y + SCROLL_Y, SCROLL_W, SCROLL_H, scrollRow, maxScroll());

        // 3x3 Grid & Output Slot
        for (int r = 0; r < 3; r++) {
            // Crafting wells are drawn one pixel up-left of (26, 115), three by three.
            for (int c = 0; c < 3; c++) slot(g, x + 26 - 1 + c * 18, y + 115 - 1 + r * 18);
        }
        arrow(g, x + 90, y + 133 + 1);
        inset(g, x + 122 - 5, y + 133 - 5, 26, 26);
        renderSpirit(g, x, y);

        // Player inventory wells at y 174 for three rows and the hotbar wells at y 232; only the
        // wells are drawn here.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) slot(g, x + 8 - 1 + c * 18, y + 174 - 1 + r * 18);
        }
        for (int c = 0; c < 9; c++) slot(g, x + 8 - 1 + c * 18, y + 232 - 1);

        // Only the visible page is drawn: at most 45 entries from scrollRow * 9, stopping early at
        // the end of the view.
        int first = scrollRow * 9;
        int hovered = hoveredIndex(mouseX, mouseY);
        for (int i = 0; i < VISIBLE_ROWS * 9; i++) {
            int index = first + i;
            if (index >= view.size()) break;
            ContentsPayload.Entry e = view.get(index);
            int ix = x + SLOTS_X + 1 + (i % 9) * 18;
            int iy = y + 18 + 1 + (i / 9) * 18;
            // Fluids are drawn as their tinted still texture; zero-count ghosts get the same
            // washout as item ghosts.
            if (e.isFluid()) {
                renderFluid(g, e.fluid(), ix, iy, 16, 16);
                if (e.count() == 0) {   // ghost: same washout the items get
                    g.pose().pushPose();
                    g.pose().translate(0, 0, 210);
                    g.fill(ix, iy, ix + 16, iy + 16, 0x9A171311);
                    g.pose().popPose();
                } else {
                    drawCount(g, Math.max(2, e.count()), ix, iy, formatCount(e.count()));
                }
                // Corner notch marks a craftable.
                if (craftables.containsKey(key(e))) {
                    g.pose().pushPose();
                    g.pose().translate(0, 0, 220);
                    g.fill(ix, iy, ix + 3, iy + 1, C_SPIRIT);
                    g.fill(ix, iy, ix + 1, iy + 3, C_SPIRIT);
                    g.pose().popPose();
                }
                if (index == hovered) renderSlotHighlight(g, ix, iy, 0);
                continue;
            }
            // Craftable marks use the type key, so every stored entry of a craftable item gets the
            // corner notch.
            boolean craftable = craftables.containsKey(ItemKey.of(e.proto()));
            g.renderItem(e.proto(), ix, iy);
            if (e.count() == 0) {   // ghost: craftable, none stored
                g.pose().pushPose();
                g.pose().translate(0, 0, 210);
                g.fill(ix, iy, ix + 16, iy + 16, 0x9A171311);
                g.pose().popPose();
            } else {
                // Items use the four-argument drawCount, which hides counts of 1 and below.
                drawCount(g, e.count(), ix, iy);
            }
            if (craftable) {
                g.pose().pushPose();
                g.pose().translate(0, 0, 220);
                g.fill(ix, iy, ix + 3, iy + 1, C_SPIRIT);
                g.fill(ix, iy, ix + 1, iy + 3, C_SPIRIT);
                g.pose().popPose();
            }

            if (index == hovered) renderSlotHighlight(g, ix, iy, 0);
        }
    }

    /**
     * Draws the reliquary icon and, when machines exist, their count at the bottom-right corner at
     * z 200 above the icon.
     */
    private void renderTab(GuiGraphics g, int mouseX, int mouseY) {
        int x = tabX(), y = topPos + TAB_Y;
        panel(g, x, y, TAB_W, TAB_H);
        // While its pane is open, a strip of panel color over the tab's right border joins tab and
        // popout into one shape.
        if (pane == Pane.MACHINES) g.fill(x + TAB_W - 3, y + 2, x + TAB_W, y + TAB_H - 2, C_PANEL);
        if (overTab(mouseX, mouseY)) g.fill(x + 3, y + 3, x + TAB_W - 3, y + TAB_H - 3, 0x20FFFFFF);

        g.renderItem(new ItemStack(ModItems.RELIQUARY.get()), x + 4, y + 4);

        int n = machines().size();
        if (n > 0) {
            String count = Integer.toString(n);
            g.pose().pushPose();
            g.pose().translate(0, 0, 200);
            g.drawString(font, count, x + TAB_W - 3 - font.width(count), y + TAB_H - 10, C_SPIRIT, true);
            g.pose().popPose();
        }
    }

    /**
     * Title with machine count and an unbound mark, the view frame, an empty-state text when there
     * are no machines, then all blocks clipped to the view, then the scrollbar.
     */
    private void renderPopout(GuiGraphics g, int mouseX, int mouseY) {
        int x = popX(), y = topPos;
        panel(g, x, y, POP_W, POP_H);

        TrayPayload tray = menu.clientTray();
        List<TrayPayload.Machine> list = machines();
        String title = Component.translatable("gui.gardatec.machines.title", list.size()).getString();
        g.drawString(font, title, x + SLOTS_X, y + 6, C_TEXT, false);
        if (tray != null && tray.unbound() > 0) {   // unbound warning
            g.drawString(font, "!", x + SLOTS_X + font.width(title) + 3, y + 6, C_MACHINE, false);
        }

        inset(g, x + 5, y + VIEW_Y - 1, 99, VIEW_H + 2);
        if (list.isEmpty()) {
            g.drawString(font, Component.translatable("gui.gardatec.machines.none").getString(),
                    x + SLOTS_X + 2, y + VIEW_Y + 6, C_TEXT_DIM, false);
            int ly = y + VIEW_Y + 17;
            // The second empty-state text wraps to POP_SCROLL_X - 16 = 89 pixels.
            for (var line : font.split(Component.translatable("gui.gardatec.machines.none2"), POP_SCROLL_X - 16)) {
                g.drawString(font, line, x + SLOTS_X + 2, ly, C_TEXT_DIM, false);
                ly += font.lineHeight;
            }
        }

        // Hover state is computed once before the loop and compared against in every block.
        int hoveredRow = hoveredRow(mouseX, mouseY);
        SlotHit hoveredSlot = hoveredMachineSlot(mouseX, mouseY);

        // Every block at once: scissored to the view, scrolled as one.
        int viewTop = y + VIEW_Y;
        // The scissor clips drawing to the view rectangle, so blocks partly above or below it are
        // cut.
        g.enableScissor(x + SLOTS_X - 2, viewTop, x + POP_SCROLL_X - 1, viewTop + VIEW_H);
        for (MachineBlock b : machineLayout()) {
            int by = viewTop - machineScroll + b.top();
            // Blocks fully above or below the view are skipped; the scissor handles the partly
            // visible ones.
            if (by + b.height() < viewTop || by > viewTop + VIEW_H) continue;
            TrayPayload.Machine m = list.get(b.index());

            // The selected tint takes precedence over hover.
            boolean isSel = m.pos().equals(selectedPos);
            if (isSel || b.index() == hoveredRow) {
                g.fill(x + SLOTS_X - 2, by, x + POP_SCROLL_X - 1, by + HDR_H,
                        isSel ? C_ROW_SELECTED : C_ROW_HOVER);
            }
            // Heading: the block's item (a furnace when it has none) and the display name.
            ItemStack icon = new ItemStack(m.state().getBlock());
            // A block without an item form gives an empty stack, so a furnace icon is drawn
            // instead.
            g.renderItem(icon.isEmpty() ? new ItemStack(Items.FURNACE) : icon,
                    x + SLOTS_X, by + 2);
            // Names are cut to 69 pixels to leave room for the beads and the highlight marker on
            // the right.
            String name = font.plainSubstrByWidth(m.displayName().getString(), 69);
            g.drawString(font, name, x + SLOTS_X + 19, by + 6, isSel ? C_TEXT_BRIGHT : C_MACHINE, false);
            // Beads on the heading's right edge: spirit-fed and standing orders.
            if (m.spiritFed()) g.fill(x + POP_SCROLL_X - 6, by + 8, x + POP_SCROLL_X - 4, by + 10,
                    C_SPIRIT);
            if (!m.standing().isEmpty()) g.fill(x + POP_SCROLL_X - 6, by + 12, x + POP_SCROLL_X - 4, by + 14,
                    C_ROLE_OUTPUT);
            // Marker for the machine highlighted in the world.
            if (m.pos().equals(MachineHighlight.target())) {
                g.drawString(font, "◎", x + POP_SCROLL_X - 14, by + 6, 0xFF8CF2FF, false);
            }

            int sy0 = by + HDR_H;
            // Loops over whole rows but draws only existing slots, leaving the rest of a partial
            // last row blank.
            for (int i = 0; i < b.rows() * SLOT_COLS; i++) {
                int sx = x + SLOTS_X + (i % SLOT_COLS) * 18;
                int sy = sy0 + (i / SLOT_COLS) * 18;
                if (i < m.slots().size()) {
                    slot(g, sx, sy);
                    // Role stripe: fuel or output.
                    byte role = m.roles()[i];
                    // Role stripes compare against the Role ordinals; input slots get no stripe.
                    if (role == BoundInventory.Role.FUEL.ordinal()) {
                        g.fill(sx + 1, sy + 15, sx + 17, sy + 17, C_ROLE_FUEL);
                    } else if (role == BoundInventory.Role.OUTPUT.ordinal()) {
                        g.fill(sx + 1, sy + 15, sx + 17, sy + 17, C_ROLE_OUTPUT);
                    }
                    ItemStack stack = m.slots().get(i);
                    if (!stack.isEmpty()) {
                        g.renderItem(stack, sx + 1, sy + 1);
                        g.renderItemDecorations(font, stack, sx + 1, sy + 1);
                    }
                    if (hoveredSlot != null && hoveredSlot.machine() == m && hoveredSlot.slot() == i) {
                        renderSlotHighlight(g, sx + 1, sy + 1, 0);
                    }
                }
            }
            int ty0 = sy0 + b.rows() * 18;
            TankHit hoveredTank = hoveredMachineTank(mouseX, mouseY);
            for (int t = 0; t < m.tanks().size(); t++) {
                int sx = x + SLOTS_X + (t % SLOT_COLS) * 18;
                int sy = ty0 + (t / SLOT_COLS) * 18;
                slot(g, sx, sy);
                TrayPayload.Tank tank = m.tanks().get(t);
                // Tanks with no fluid or zero capacity show an empty well.
                if (!tank.fluid().isEmpty() && tank.capacity() > 0) {
                    // Fill height shows how full the tank is.
                    int h = Mth.clamp((int) Math.ceil(16.0 * tank.fluid().getAmount() / tank.capacity()), 1, 16);
                    // Fill height from the bottom, rounded up and at least 1 pixel: 500 of 4000 mB
                    // gives ceil(16 * 0.125) = 2 pixels, and the scissor cuts the full 16-pixel
                    // texture to that height.
                    g.enableScissor(sx + 1, sy + 17 - h, sx + 17, sy + 17);
                    renderFluid(g, tank.fluid(), sx + 1, sy + 1, 16, 16);
                    g.disableScissor();
                }
                g.fill(sx + 1, sy + 1, sx + 2, sy + 17, 0x40FFFFFF);   // the gauge shine
                if (hoveredTank != null && hoveredTank.machine() == m && hoveredTank.tank() == t) {
                    renderSlotHighlight(g, sx + 1, sy + 1, 0);
                }
            }
            // One-pixel divider in the middle of the 4-pixel gap below each block.
            g.fill(x + SLOTS_X, by + b.height() + BLOCK_GAP / 2,
                    x + POP_SCROLL_X - 3, by + b.height() + BLOCK_GAP / 2 + 1, C_SLOT_HI);
        }
        g.disableScissor();

        // This scrollbar works in pixels, not rows: the thumb moves 165 * machineScroll /
        // machineMaxScroll pixels down the 182-pixel track.
        scrollbar(g, x + POP_SCROLL_X, y + VIEW_Y - 1, POP_SCROLL_W, VIEW_H + 2, machineScroll, machineMaxScroll());
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates here are relative to the panel, unlike the rest of the screen's
        // drawing.
        g.drawString(font, title, 8, 6, C_TEXT, false);

        // Status line: a call to action when nothing is bound, a health readout
        // otherwise; antennas out of range take precedence.
        String status;
        int color;
        // The warning text shows only when no inventories are bound and the tray lists no
        // machines.
        if (menu.clientInventories() == 0 && machines().isEmpty()) {
            status = Component.translatable("gui.gardatec.nothing_bound").getString();
            color = C_WARN;
        } else {
            status = Component.translatable("gui.gardatec.status", menu.clientInventories()).getString();
            color = C_TEXT_DIM;
        }
        TrayPayload trayNow = menu.clientTray();
        // Out-of-range antennas replace either text and use the warning color.
        if (trayNow != null && trayNow.outOfRange() > 0) {
            status = Component.translatable("gui.gardatec.antennas_out_of_range", trayNow.outOfRange()).getString();
            color = C_WARN;
        }
        // Right-aligned 8 pixels from the panel's right edge, or 2 left of the spirit meter's well while it shows.
        g.drawString(font, status, (menu.clientSpiritCosts() ? METER_X - 3 : imageWidth - 8) - font.width(status), 158, color, false);
    }

    // ======== grid rendering helpers ===========================================

    private List<Component> fluidTooltip(ContentsPayload.Entry e) {
        // Fluid counts are millibuckets: 1500 shows as "1,500" and "1.5" buckets.
        List<Component> lines = new ArrayList<>();
        lines.add(e.fluid().getHoverName());
        lines.add(Component.translatable("gui.gardatec.fluid.amount",
                String.format(Locale.ROOT, "%,d", e.count()), trim(e.count() / 1000.0))
                .withStyle(ChatFormatting.GOLD));
        // The fill hint appears only when there is fluid to take.
        if (e.count() > 0) {
            lines.add(Component.translatable("gui.gardatec.fluid.fill_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // With advanced tooltips on, the fluid's registry id is appended.
        if (Minecraft.getInstance().options.advancedItemTooltips) {
            lines.add(Component.literal(
                    BuiltInRegistries.FLUID.getKey(e.fluid().getFluid()).toString())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /** A fluid's still texture, tinted, drawn in the given box. */
    static void renderFluid(GuiGraphics g, FluidStack fluid, int x, int y, int w, int h) {
        // Empty fluids and non-positive boxes draw nothing.
        if (fluid.isEmpty() || w <= 0 || h <= 0) return;
        IClientFluidTypeExtensions ext =
                IClientFluidTypeExtensions.of(fluid.getFluid());
        ResourceLocation still = ext.getStillTexture(fluid);
        if (still == null) return;   // fluid with no texture
        // The still texture id is looked up in the block atlas to get its sprite.
        TextureAtlasSprite sprite = Minecraft
                .getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(still);
        int tint = ext.getTintColor(fluid);
        // Alpha comes from the tint's top byte; a zero alpha is drawn opaque rather than
        // invisible.
        float a = (tint >>> 24 & 0xFF) / 255f;
        // The tint's red, green and blue bytes become the blit's color multipliers.
        g.blit(x, y, 0, w, h, sprite,
                (tint >> 16 & 0xFF) / 255f, (tint >> 8 & 0xFF) / 255f, (tint & 0xFF) / 255f,
                a == 0f ? 1f : a);
    }

    private void drawCount(GuiGraphics g, long count, int ix, int iy) {
        // Counts of 1 and below are not drawn.
        if (count <= 1) return;
        drawCount(g, count, ix, iy, formatCount(count));
    }

    private void drawCount(GuiGraphics g, long count, int ix, int iy, String text) {
        // Text wider than 16 pixels shrinks to fit the slot, e.g. 20 pixels wide gives 0.8; any
        // text over three characters is held to at most 0.75.
        float scale = Math.min(1.0f, 16.0f / font.width(text));
        if (scale > 0.75f && text.length() > 3) scale = 0.75f;

        g.pose().pushPose();
        // Anchored at the slot's bottom-right corner at z 200 so the count draws over the item;
        // drawing at minus the text width right-aligns it there.
        g.pose().translate(ix + 17, iy + 17, 200);
        g.pose().scale(scale, scale, 1.0f);
        g.drawString(font, text, -font.width(text), -8, 0xFFFFFFFF, true);
        g.pose().popPose();
    }

    /** 999 / 1.2k / 488k / 1.3M / 349M / 4.2B. */
    static String formatCount(long n) {
        // Negative values also take this branch and print unchanged.
        if (n < 1000) return Long.toString(n);
        // E.g. 1234 gives "1.2k", 48800 gives "48k" (whole thousands, cut), 1350000 gives "1.3M",
        // 4200000000 gives "4.2B".
        if (n < 10_000) return trim(n / 1000.0) + "k";
        if (n < 1_000_000) return (n / 1000) + "k";
        if (n < 10_000_000) return trim(n / 1_000_000.0) + "M";
        if (n < 1_000_000_000) return (n / 1_000_000) + "M";
        return trim(n / 1_000_000_000.0) + "B";
    }

    /** Floored one decimal: 9.99 is "9.9", not a misleading "10.0". */
    private static String trim(double v) {
        // Floors to one decimal before formatting; e.g. 2.04 becomes "2.0" and is trimmed to "2".
        String s = String.format(Locale.ROOT, "%.1f", Math.floor(v * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    // ======== jobs panel ========================================================

    private static final int JOB_ROWS = 5;
    /**
     * Standing header and list tops in popout coordinates; the job list above ends at LIST_Y + 5 *
     * 20 = 118.
     */
    private static final int STAND_HDR_Y = 124;
    private static final int STAND_Y = 136;
    private static final int STAND_ROWS = 3;
    /**
     * Height of the cancel-all button under the jobs tab.
     */
    private static final int STOP_H = 14;

    /**
     * Same null-tray fallback as machines().
     */
    private List<TrayPayload.JobView> jobs() {
        TrayPayload tray = menu.clientTray();
        return tray == null ? List.of() : tray.jobs();
    }

    /**
     * The jobs tab sits 2 pixels below the machines tab: TAB_Y + 26 + 2 = 46 from the panel top.
     */
    private int jobsTabY() {
        return topPos + TAB_Y + TAB_H + 2;
    }

    private boolean overJobsTab(double mx, double my) {
        return in(mx, my, tabX(), jobsTabY(), TAB_W, TAB_H);
    }

    /**
     * Pairs each standing order with the machine that holds it, so tooltips and toggles can name
     * and address it.
     */
    private record StandingRow(TrayPayload.Machine machine, TrayPayload.StandingView view) {}

    /** Standing orders of all machines, in machine order. */
    private List<StandingRow> standingRows() {
        // Flattened machine by machine, each machine's orders in their own order; standingScroll
        // indexes into this list.
        List<StandingRow> rows = new ArrayList<>();
        for (TrayPayload.Machine m : machines()) {
            for (TrayPayload.StandingView v : m.standing()) rows.add(new StandingRow(m, v));
        }
        return rows;
    }

    /**
     * Three rows show, so e.g. 5 orders allow a scroll of 2.
     */
    private int standingMaxScroll() {
        return Math.max(0, standingRows().size() - STAND_ROWS);
    }

    /** Standing row under the mouse, or -1. */
    private int hoveredStandingRow(double mx, double my) {
        // Only hits while the jobs pane is open; three 20-pixel rows make the area 60 pixels tall.
        if (pane != Pane.JOBS) return -1;
        int rx = (int) Math.floor(mx) - popX() - 6;
        int ry = (int) Math.floor(my) - topPos - STAND_Y;
        if (rx < 0 || rx >= 97 || ry < 0 || ry >= STAND_ROWS * ROW_H) return -1;
        // Visible row plus scroll offset, -1 past the last order.
        int index = standingScroll + ry / ROW_H;
        return index < standingRows().size() ? index : -1;
    }

    /** The pause/resume button of the hovered standing row, or -1. */
    private int hoveredStandingToggle(double mx, double my) {
        int row = hoveredStandingRow(mx, my);
        if (row < 0) return -1;
        // The 10 by 10 toggle sits 13 pixels left of the popout scrollbar and 5 pixels below the
        // row top, where renderJobs draws it.
        int cx = popX() + POP_SCROLL_X - 13;
        int cy = topPos + STAND_Y + (row - standingScroll) * ROW_H + 5;
        return in(mx, my, cx, cy, 10, 10) ? row : -1;
    }

    /**
     * Icon for a tag id: the first item in that item tag, or a barrier when the id does not parse
     * or the tag yields nothing.
     */
    private static ItemStack tagIcon(String tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag);
        if (id == null) return new ItemStack(Items.BARRIER);
        // getTag returns an Optional, empty when the registry does not know the tag.
        var tagSet = BuiltInRegistries.ITEM
                .getTag(TagKey.create(Registries.ITEM, id));
        return tagSet.flatMap(set -> set.stream().findFirst())
                .map(h -> new ItemStack(h.value()))
                .orElse(new ItemStack(Items.BARRIER));
    }

    /** The cancel-all button: under the jobs tab, and only when something is queued. */
    private int cancelAllY() {
        // Two pixels below the jobs tab.
        return jobsTabY() + TAB_H + 2;
    }

    /**
     * Unclickable while there are no jobs, matching renderCancelAll drawing nothing.
     */
    private boolean overCancelAll(double mx, double my) {
        return !jobs().isEmpty() && in(mx, my, tabX(), cancelAllY(), TAB_W, STOP_H);
    }

    /**
     * Wall-clock deadline in milliseconds for the armed state; 0 or any past time means disarmed.
     */
    private long cancelAllArmedUntil;

    private boolean cancelAllArmed() {
        return System.currentTimeMillis() < cancelAllArmedUntil;
    }

    /** Arms on the first click, cancels everything on a second click within three seconds. */
    private void clickCancelAll() {
        // A second click within the window sends one cancel-all payload and disarms; a first click
        // only arms.
        if (cancelAllArmed()) {
            PacketDistributor.sendToServer(
                    JobActionPayload.cancelAll(menu.containerId));
            cancelAllArmedUntil = 0;
        } else {
            // E.g. armed at time T, clicks until T + 3000 ms confirm; later clicks arm it again.
            cancelAllArmedUntil = System.currentTimeMillis() + 3000;
        }
    }

    /**
     * Drawn every frame, so the armed color and "?" revert on their own once the deadline passes.
     */
    private void renderCancelAll(GuiGraphics g, int mouseX, int mouseY) {
        if (jobs().isEmpty()) return;
        int x = tabX(), y = cancelAllY();
        panel(g, x, y, TAB_W, STOP_H);
        boolean armed = cancelAllArmed();
        boolean hover = overCancelAll(mouseX, mouseY);
        // Warning red while armed, a brighter red on hover, dark red otherwise.
        g.fill(x + 3, y + 3, x + TAB_W - 3, y + STOP_H - 3,
                armed ? C_WARN : hover ? 0xFF6A3328 : 0xFF4A2A22);
        // Armed shows a question until confirmed.
        String label = armed ? "?" : "×";
        g.drawString(font, label, x + (TAB_W - font.width(label)) / 2, y + 3, C_TEXT_BRIGHT, false);
    }

    /**
     * Five job rows show, so e.g. 8 jobs allow scrolling 3 rows.
     */
    private int jobMaxScroll() {
        return Math.max(0, jobs().size() - JOB_ROWS);
    }

    /** Job row under the mouse, or -1. */
    private int hoveredJobRow(double mx, double my) {
        if (pane != Pane.JOBS) return -1;
        int rx = (int) Math.floor(mx) - popX() - 6;
        int ry = (int) Math.floor(my) - topPos - LIST_Y;
        // Rows span 97 pixels from 6 pixels inside the popout; ry / 20 picks the visible row.
        if (rx < 0 || rx >= 97 || ry < 0 || ry >= JOB_ROWS * ROW_H) return -1;
        int index = jobScroll + ry / ROW_H;
        return index < jobs().size() ? index : -1;
    }

    private int hoveredJobCancel(double mx, double my) {
        int row = hoveredJobRow(mx, my);
        if (row < 0) return -1;
        // Same position rule as the standing toggles, measured from LIST_Y.
        int cx = popX() + POP_SCROLL_X - 13;
        int cy = topPos + LIST_Y + (row - jobScroll) * ROW_H + 5;
        return in(mx, my, cx, cy, 10, 10) ? row : -1;
    }

    private static Component statusLabel(byte status) {
        // Clamping keeps a bad status byte inside ContractJob.Status.values() instead of throwing;
        // each status gets its own key and color.
        ContractJob.Status s = ContractJob.Status.values()[Mth.clamp(status, 0, ContractJob.Status.values().length - 1)];
        return switch (s) {
            case RUNNING -> Component.translatable("gui.gardatec.job.running").withStyle(ChatFormatting.GREEN);
            case WAITING_INPUTS -> Component.translatable("gui.gardatec.job.waiting").withStyle(ChatFormatting.GOLD);
            case NO_MACHINE -> Component.translatable("gui.gardatec.job.no_machine").withStyle(ChatFormatting.RED);
            case MACHINE_BUSY -> Component.translatable("gui.gardatec.job.busy").withStyle(ChatFormatting.YELLOW);
            case FINISHING -> Component.translatable("gui.gardatec.job.finishing").withStyle(ChatFormatting.AQUA);
            case POOL_FULL -> Component.translatable("gui.gardatec.job.pool_full").withStyle(ChatFormatting.RED);
            case STALLED -> Component.translatable("gui.gardatec.job.stalled").withStyle(ChatFormatting.GOLD);
            case HUNGRY -> Component.translatable("gui.gardatec.job.hungry").withStyle(ChatFormatting.LIGHT_PURPLE);
            case NO_TANK_ROOM -> Component.translatable("gui.gardatec.job.no_tank_room").withStyle(ChatFormatting.RED);
        };
    }

    private void renderJobsTab(GuiGraphics g, int mouseX, int mouseY) {
        int x = tabX(), y = jobsTabY();
        panel(g, x, y, TAB_W, TAB_H);
        // Same open-state strip as the machines tab.
        if (pane == Pane.JOBS) g.fill(x + TAB_W - 3, y + 2, x + TAB_W, y + TAB_H - 2, C_PANEL);
        if (overJobsTab(mouseX, mouseY)) g.fill(x + 3, y + 3, x + TAB_W - 3, y + TAB_H - 3, 0x20FFFFFF);
        g.renderItem(new ItemStack(ModItems.SPIRIT_CONTRACT.get()), x + 4, y + 4);
        int n = jobs().size();
        if (n > 0) {
            String count = Integer.toString(n);
            g.pose().pushPose();
            g.pose().translate(0, 0, 200);
            g.drawString(font, count, x + TAB_W - 3 - font.width(count), y + TAB_H - 10, C_SPIRIT, true);
            g.pose().popPose();
        }
    }

    /**
     * Two lists in one popout: up to five jobs at LIST_Y and up to three standing orders at
     * STAND_Y, each with its own scrollbar.
     */
    private void renderJobs(GuiGraphics g, int mouseX, int mouseY) {
        int x = popX(), y = topPos;
        panel(g, x, y, POP_W, POP_H);
        List<TrayPayload.JobView> list = jobs();
        g.drawString(font, Component.translatable("gui.gardatec.jobs.title", list.size()).getString(),
                x + SLOTS_X, y + 6, C_TEXT, false);
        // Frame height 5 * 20 + 2 = 102 pixels.
        inset(g, x + 5, y + LIST_Y - 1, 99, JOB_ROWS * ROW_H + 2);

        if (list.isEmpty()) {
            g.drawString(font, Component.translatable("gui.gardatec.jobs.none").getString(),
                    x + SLOTS_X + 2, y + LIST_Y + 6, C_TEXT_DIM, false);
            g.drawString(font, Component.translatable("gui.gardatec.jobs.none2").getString(),
                    x + SLOTS_X + 2, y + LIST_Y + 17, C_TEXT_DIM, false);
            g.drawString(font, Component.translatable("gui.gardatec.jobs.none3").getString(),
                    x + SLOTS_X + 2, y + LIST_Y + 28, C_TEXT_DIM, false);
        }

        int hoveredCancel = hoveredJobCancel(mouseX, mouseY);
        for (int r = 0; r < JOB_ROWS; r++) {
            int index = jobScroll + r;
            if (index >= list.size()) break;
            TrayPayload.JobView j = list.get(index);
            int ry = y + LIST_Y + r * ROW_H;

            if (j.isFluid()) {
                renderFluid(g, j.fluid(), x + SLOTS_X, ry + 2, 16, 16);
            } else {
                g.renderItem(j.output(), x + SLOTS_X, ry + 2);
            }
            // Job names are cut to 57 pixels to leave room for the progress line's width and the
            // cancel box.
            String name = font.plainSubstrByWidth(
                    (j.isFluid() ? j.fluid().getHoverName() : j.output().getHoverName()).getString(), 57);
            g.drawString(font, name, x + SLOTS_X + 19, ry + 2, C_TEXT, false);

            // Progress in short numbers, colored by status; the full reckoning is the tooltip's.
            String progress = formatCount(j.received()) + "/" + formatCount(j.expected());
            // The progress text takes the color of the job's status label, or dim text when that
            // style has none; the color's RGB gets a full alpha byte.
            g.drawString(font, progress, x + SLOTS_X + 19, ry + 11,
                    statusLabel(j.status()).getStyle().getColor() == null ? C_TEXT_DIM : (0xFF000000 | statusLabel(j.status()).getStyle().getColor().getValue()), false);
            // The bar starts 4 pixels after the progress text and ends 87 pixels from the popout's
            // left edge, keeping at least 4 pixels.
            int barX = x + SLOTS_X + 19 + font.width(progress) + 4;
            int barW = Math.max(4, 87 - (barX - x));
            g.fill(barX, ry + 13, barX + barW, ry + 16, C_SLOT_LO);
            // Filled width is received / expected capped at 1; an expected of 0 leaves it empty
            // instead of dividing by zero. E.g. 30 of 120 on a 40-pixel bar fills 10.
            int done = j.expected() == 0 ? 0 : (int) (barW * Math.min(1.0, (double) j.received() / j.expected()));
            g.fill(barX, ry + 13, barX + done, ry + 16, C_SPIRIT);

            // The cancel button.
            int cx = x + POP_SCROLL_X - 13;
            int cy = ry + 5;
            // The cancel box turns red while hovered.
            g.fill(cx, cy, cx + 10, cy + 10, index == hoveredCancel ? C_WARN : C_SLOT_HI);
            g.drawString(font, "×", cx + 2, cy + 1, C_TEXT_BRIGHT, false);
        }
        scrollbar(g, x + POP_SCROLL_X, y + LIST_Y - 1, POP_SCROLL_W, JOB_ROWS * ROW_H + 2,
                jobScroll, jobMaxScroll());

        // Standing orders below the jobs.
        List<StandingRow> rows = standingRows();
        g.drawString(font, Component.translatable("gui.gardatec.standing.title", rows.size()).getString(),
                x + SLOTS_X, y + STAND_HDR_Y, C_TEXT, false);
        // Frame height 3 * 20 + 2 = 62 pixels.
        inset(g, x + 5, y + STAND_Y - 1, 99, STAND_ROWS * ROW_H + 2);
        if (rows.isEmpty()) {
            g.drawString(font, Component.translatable("gui.gardatec.standing.none").getString(),
                    x + SLOTS_X + 2, y + STAND_Y + 6, C_TEXT_DIM, false);
            g.drawString(font, Component.translatable("gui.gardatec.standing.none2").getString(),
                    x + SLOTS_X + 2, y + STAND_Y + 17, C_TEXT_DIM, false);
        }
        int hoveredToggle = hoveredStandingToggle(mouseX, mouseY);
        for (int r = 0; r < STAND_ROWS; r++) {
            int index = standingScroll + r;
            if (index >= rows.size()) break;
            StandingRow row = rows.get(index);
            int ry = y + STAND_Y + r * ROW_H;
            g.renderItem(tagIcon(row.view().tag()), x + SLOTS_X, ry + 2);
            // Paused rows are dimmed.
            if (row.view().paused()) g.fill(x + SLOTS_X, ry + 2, x + SLOTS_X + 16, ry + 18, 0x90100D0B);
            // Paused orders get dim text and a dark veil over their icon.
            int textColor = row.view().paused() ? C_TEXT_DIM : C_TEXT;
            g.drawString(font, font.plainSubstrByWidth(StandingOrder.tagName(row.view().tag()).getString(), 57),
                    x + SLOTS_X + 19, ry + 2, textColor, false);
            g.drawString(font, font.plainSubstrByWidth(row.machine().displayName().getString(), 57),
                    x + SLOTS_X + 19, ry + 11, row.view().paused() ? C_TEXT_DIM : C_MACHINE, false);
            // Play glyph when paused, pause glyph when running.
            int cx = x + POP_SCROLL_X - 13;
            int cy = ry + 5;
            // The toggle box lightens while hovered.
            g.fill(cx, cy, cx + 10, cy + 10, index == hoveredToggle ? C_PANEL_HI : C_SLOT_HI);
            if (row.view().paused()) {
                // Play triangle: columns 6, 4, 2 and 0 pixels tall, narrowing to a point on the
                // right.
                for (int i = 0; i < 4; i++) g.fill(cx + 3 + i, cy + 2 + i, cx + 4 + i, cy + 8 - i, C_ROLE_OUTPUT);
            } else {
                g.fill(cx + 3, cy + 2, cx + 5, cy + 8, C_SPIRIT);
                g.fill(cx + 6, cy + 2, cx + 8, cy + 8, C_SPIRIT);
            }
        }
        scrollbar(g, x + POP_SCROLL_X, y + STAND_Y - 1, POP_SCROLL_W, STAND_ROWS * ROW_H + 2,
                standingScroll, standingMaxScroll());
    }

    // ======== request popout =====================================================

    private static final int REQ_W = 164;
    /**
     * A 164 by 150 window placed over the pool grid near the panel's top-left.
     */
    private static final int REQ_H = 150;
    /**
     * The plan list starts 52 pixels down, with 10-pixel lines and 7 visible.
     */
    private static final int PLAN_Y = 52;
    private static final int PLAN_LINE = 10;
    private static final int PLAN_ROWS = 7;

    // ---- Craft planner ---------------------------------------------------------

    @Nullable
    private CraftPlanner.Plan plan;
    /** The plan's display lines. */
    private List<CraftPlanner.Node> planLines = List.of();
    /**
     * First visible plan line; clamped when the plan is rebuilt and when the wheel moves it.
     */
    private int planScroll;
    /** Amount, pool, tray and request the plan was built for. */
    private long planKey = Long.MIN_VALUE;

    /** The plan for the open request, rebuilt when the amount, pool, tray or request changes. */
    private CraftPlanner.Plan currentPlan() {
        // Puts the amount in high bits and the pool version in middle bits, and mixes in the tray
        // version and the identity of the open request, so a change to any of them normally gives
        // a new key and a fresh plan.
        long key = (long) requestAmount << 40 ^ (long) menu.clientVersion() << 20
                ^ menu.clientTrayVersion() ^ System.identityHashCode(requesting);
        // A null plan forces the first build as well.
        if (plan == null || key != planKey) {
            planKey = key;
            // Collects each contract in the tray once, as planner sources labeled with their
            // machine's name, and gathers all their inputs.
            List<CraftPlanner.Source> sources = new ArrayList<>();
            Set<ContractData> seen = new HashSet<>();
            List<List<ItemStack>> allInputs = new ArrayList<>();
            for (TrayPayload.Machine m : machines()) {
                for (ContractData c : m.contracts()) {
                    if (c != null && seen.add(c)) {
                        sources.add(new CraftPlanner.Source(c, m.displayName()));
                        allInputs.addAll(c.inputs());
                    }
                }
            }
            Map<FluidKey, Long> fluids = poolFluids();
            // The requested contract, the op count, and the depth and node limits go to
            // CraftPlanner.plan with the stock built from pool items, pool fluids and all contract
            // inputs.
            plan = CraftPlanner.plan(new CraftPlanner.Source(requesting.contract(), requesting.machineName()),
                    requestOps(), sources, TarNetwork.withFills(poolCounts(), fluids, TarNetwork.flatten(allInputs)),
                    fluids, planDepth(), planNodes());
            // Flattened into display lines once per plan, not every frame.
            planLines = CraftPlanner.lines(plan);
            // A shorter plan can leave planScroll past the end, so it is clamped to the line count
            // minus 7.
            planScroll = Mth.clamp(planScroll, 0, Math.max(0, planLines.size() - PLAN_ROWS));
        }
        return plan;
    }

    /** Item amount steps. */
    private static final int[] STEPS = {-64, -8, -1, 1, 8, 64};
    /** Fluid amount steps, in buckets. */
    private static final int[] FLUID_STEPS = {-10, -5, -1, 1, 5, 10};
    /** Left edges and widths of the step buttons; the amount sits between -1 and +1. */
    private static final int[] STEP_X = {4, 28, 48, 100, 118, 138};
    /**
     * Widths follow STEPS order; the amount box spans x 66 to 98, between -1 at 48 to 64 and +1 at
     * 100 to 116.
     */
    private static final int[] STEP_W = {22, 18, 16, 16, 18, 22};

    /**
     * The window sits one pixel up-left of the grid's first cell.
     */
    private int reqX() {
        return leftPos + 8 - 1;
    }

    private int reqY() {
        return topPos + 18 - 1;
    }

    /**
     * Items start at one craft's output count, at least 1; fluids start at one bucket. From here
     * on every click and Enter or Escape goes to the window until it closes.
     */
    private void openRequest(Craftable c) {
        requesting = c;
        requestAmount = c.isFluid() ? 1 : Math.max(1, c.output().getCount());
    }

    private boolean requestingFluid() {
        return requesting != null && requesting.isFluid();
    }

    /**
     * Units one operation yields, per the contract; 1 while nothing is requested so the divisions
     * below stay defined.
     */
    private int perOp() {
        return requesting == null ? 1 : requesting.contract().perOp();
    }

    /** Requested amount in items or mB. */
    private long requestedUnits() {
        // Fluids are requested in buckets and converted at 1000 mB each.
        return requestingFluid() ? requestAmount * 1000L : requestAmount;
    }

    /**
     * Ceiling division: e.g. 10 items at 4 per op need (10 + 3) / 4 = 3 ops; 3 buckets at 250 mB
     * per op need 12.
     */
    private int requestOps() {
        return (int) ((requestedUnits() + perOp() - 1L) / perOp());
    }

    private int maxRequest() {
        // Upper bound: perOp times the font's op limit, turned into buckets for fluids, capped at
        // Integer.MAX_VALUE and never below 1. E.g. 250 mB per op with a limit of 64 ops gives
        // 16000 mB, so 16 buckets.
        long most = (long) perOp() * ScryingFontBlockEntity.maxOps();
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, requestingFluid() ? most / 1000L : most));
    }

    private int[] steps() {
        return requestingFluid() ? FLUID_STEPS : STEPS;
    }

    /**
     * Shift makes each wheel notch move 8 items or 10 buckets instead of 1.
     */
    private int scrollStep() {
        return hasShiftDown() ? (requestingFluid() ? 10 : 8) : 1;
    }

    /**
     * Merges entries of the same type so the planner sees one total per item.
     */
    private Map<ItemKey, Long> poolCounts() {
        Map<ItemKey, Long> counts = new HashMap<>();
        for (ContentsPayload.Entry e : menu.clientEntries()) {
            counts.merge(ItemKey.of(e.proto()), e.count(), Long::sum);
        }
        return counts;
    }

    private Map<FluidKey, Long> poolFluids() {
        Map<FluidKey, Long> fluids = new HashMap<>();
        for (ContentsPayload.Entry e : menu.clientFluidEntries()) {
            fluids.merge(FluidKey.of(e.fluid()), e.count(), Long::sum);
        }
        return fluids;
    }

    /**
     * Ready only with a request open, a complete plan and enough free shades.
     */
    private boolean requestReady() {
        return requesting != null && currentPlan().complete() && !needsShade();
    }

    /** Multi-step plans need enough free shades. */
    private boolean needsShade() {
        TrayPayload tray = menu.clientTray();
        int steps = requesting == null ? 0 : currentPlan().steps().size();
        // A single-step plan needs no shade; e.g. a 3-step plan needs at least 3 free shades, and
        // no tray counts as none free.
        return steps > 1 && (tray == null || tray.freeShades() < steps);
    }

    /**
     * The fallbacks of 16 levels and 512 nodes apply only before a tray arrives.
     */
    private int planDepth() {
        TrayPayload tray = menu.clientTray();
        return tray == null ? 16 : tray.planDepth();
    }

    private int planNodes() {
        TrayPayload tray = menu.clientTray();
        return tray == null ? 512 : tray.planNodes();
    }

    /**
     * The payload carries the machine position, contract slot and op count, not the plan.
     */
    private void startRequest() {
        if (requesting != null) {
            PacketDistributor.sendToServer(new OrderPlanPayload(menu.containerId,
                    requesting.machine(), requesting.slot(), requestOps()));
        }
    }

    private int hoveredPlanLine(double mx, double my) {
        if (requesting == null) return -1;
        int x = reqX() + 4;
        int y = reqY() + PLAN_Y;
        if (mx < x || mx >= x + REQ_W - 12 || my < y || my >= y + PLAN_ROWS * PLAN_LINE) return -1;
        // Line index from the 10-pixel line height plus planScroll; -1 past the last line or
        // outside the list.
        int i = planScroll + (int) ((my - y) / PLAN_LINE);
        return i < planLines.size() ? i : -1;
    }

    private void renderRequest(GuiGraphics g, int mouseX, int mouseY) {
        Craftable c = requesting;
        int x = reqX(), y = reqY();
        // The whole window is raised to z 400 so it covers grid items and their counts at z 200.
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        panel(g, x, y, REQ_W, REQ_H);
        if (c.isFluid()) {
            renderFluid(g, c.fluid(), x + 5, y + 5, 16, 16);
        } else {
            g.renderItem(c.output(), x + 5, y + 5);
        }
        // Name and machine lines are cut to leave 30 pixels for the icon and margin.
        g.drawString(font, font.plainSubstrByWidth(c.name().getString(), REQ_W - 30), x + 25, y + 5,
                C_TEXT_BRIGHT, false);
        g.drawString(font, font.plainSubstrByWidth(
                        Component.translatable("gui.gardatec.craft.via", c.machineName()).getString(), REQ_W - 30),
                x + 25, y + 14, C_TEXT_DIM, false);

        // Step buttons around the amount.
        int ay = y + 26;
        int[] steps = steps();
        for (int i = 0; i < steps.length; i++) {
            int bx = x + STEP_X[i];
            boolean hover = in(mouseX, mouseY, bx, ay, STEP_W[i], 12);
            g.fill(bx, ay, bx + STEP_W[i], ay + 12, hover ? C_PANEL_HI : C_SLOT_HI);
            // Positive steps get a plus sign; negatives already carry a minus.
            String label = (steps[i] > 0 ? "+" : "") + steps[i];
            g.drawString(font, label, bx + (STEP_W[i] - font.width(label)) / 2, ay + 2, C_TEXT_BRIGHT, false);
        }
        inset(g, x + 66, ay - 1, 32, 14);
        // Fluids show the amount with a " B" suffix for buckets.
        String amount = requestingFluid() ? requestAmount + " B" : Integer.toString(requestAmount);
        g.drawString(font, amount, x + 82 - font.width(amount) / 2, ay + 2, C_TEXT_BRIGHT, false);
        // Op count and total output, for fluids in millibuckets with separators; e.g. 12 ops at
        // 250 mB reads 12 and 3,000.
        Component opsLine = requestingFluid()
                ? Component.translatable("gui.gardatec.craft.ops_fluid", requestOps(),
                        String.format(Locale.ROOT, "%,d", (long) perOp() * requestOps()))
                : Component.translatable("gui.gardatec.craft.ops", requestOps(), perOp() * requestOps());
        g.drawString(font, opsLine.getString(), x + 5, y + 42, C_TEXT_DIM, false);

        // The plan tree: what is taken from stock, what gets crafted, what is missing.
        CraftPlanner.Plan pl = currentPlan();
        inset(g, x + 3, y + PLAN_Y - 2, REQ_W - 6, PLAN_ROWS * PLAN_LINE + 4);
        int hoveredLine = hoveredPlanLine(mouseX, mouseY);
        for (int row = 0; row < PLAN_ROWS; row++) {
            int i = planScroll + row;
            if (i >= planLines.size()) break;
            CraftPlanner.Node n = planLines.get(i);
            int ly = y + PLAN_Y + row * PLAN_LINE;
            if (i == hoveredLine) g.fill(x + 4, ly, x + REQ_W - 5, ly + PLAN_LINE, 0x30FFFFFF);
            // Indent of 6 pixels per depth level, capped at depth 8, with the icon drawn at half
            // size.
            int lx = x + 6 + Math.min(n.depth, 8) * 6;
            g.pose().pushPose();
            g.pose().translate(lx, ly + 1, 0);
            g.pose().scale(0.5f, 0.5f, 1.0f);
            if (n.isFluid()) {
                renderFluid(g, n.fluid, 0, 0, 16, 16);
            } else {
                g.renderItem(n.item, 0, 0);
            }
            g.pose().popPose();
            String name = formatCount(n.needed) + " "
                    + (n.isFluid() ? n.fluid.getHoverName().getString() : n.item.getHoverName().getString());
            String tag;
            int tagColor;
            // Tag priority: missing amount in red, then stock plus crafted, then crafted only,
            // then a plain tick when everything comes from stock.
            if (n.missing > 0) {
                tag = "-" + formatCount(n.missing);
                tagColor = C_WARN;
            } else if (n.crafted > 0 && n.fromStock > 0) {
                tag = "✓" + formatCount(n.fromStock) + " +" + formatCount(n.crafted);
                tagColor = C_SPIRIT;
            } else if (n.crafted > 0) {
                tag = "+" + formatCount(n.crafted);
                tagColor = C_SPIRIT;
            } else {
                tag = "✓";
                tagColor = C_ROLE_OUTPUT;
            }
            int tagW = font.width(tag);
            // Room left for the name between its start and the tag, at least 10 pixels.
            int nameMax = x + REQ_W - 8 - tagW - 3 - (lx + 10);
            g.drawString(font, font.plainSubstrByWidth(name, Math.max(10, nameMax)), lx + 10, ly + 1,
                    n.depth == 0 ? C_TEXT_BRIGHT : C_TEXT, false);
            g.drawString(font, tag, x + REQ_W - 8 - tagW, ly + 1, tagColor, false);
        }
        if (planLines.size() > PLAN_ROWS) {
            // Shown for plans longer than seven lines: last visible line number over the total,
            // e.g. "7/12".
            String more = (planScroll + PLAN_ROWS) + "/" + planLines.size();
            g.drawString(font, more, x + REQ_W - 6 - font.width(more), y + 42, C_TEXT_DIM, false);
        }

        // Cancel and start buttons.
        int by = y + REQ_H - 18;
        boolean ready = requestReady();
        boolean hoverCancel = in(mouseX, mouseY, x + 5, by, 60, 13);
        boolean hoverStart = in(mouseX, mouseY, x + REQ_W - 65, by, 60, 13);
        g.fill(x + 5, by, x + 65, by + 13, hoverCancel ? C_PANEL_HI : C_SLOT_HI);
        String cancel = Component.translatable("gui.gardatec.craft.cancel").getString();
        g.drawString(font, cancel, x + 35 - font.width(cancel) / 2, by + 3, C_TEXT_BRIGHT, false);
        // Start is greyed while not ready; hover only brightens it when ready.
        g.fill(x + REQ_W - 65, by, x + REQ_W - 5, by + 13,
                !ready ? C_THUMB_OFF : hoverStart ? 0xFF3F8C6E : 0xFF2E6B54);
        String start = Component.translatable("gui.gardatec.craft.start").getString();
        g.drawString(font, start, x + REQ_W - 35 - font.width(start) / 2, by + 3,
                ready ? C_TEXT_BRIGHT : C_TEXT_DIM, false);
        // The pose is popped before tooltips so they draw at their own depth.
        g.pose().popPose();

        // Why the start button is disabled.
        if (hoverStart && !ready) {
            List<Component> why = new ArrayList<>();
            // With a complete plan the only blocker is shades: some free but fewer than the steps
            // gives the weak-shade message with the rank for that step count, none free gives the
            // no-shade message.
            if (pl.complete() && needsShade()) {
                TrayPayload tray = menu.clientTray();
                int stepCount = pl.steps().size();
                if (tray != null && tray.freeShades() > 0) {
                    why.add(Component.translatable("gui.gardatec.order.weak_shade",
                                    stepCount, ShadeBlockEntity.rankFor(stepCount))
                            .withStyle(ChatFormatting.RED));
                    why.add(Component.translatable("gui.gardatec.order.weak_shade.hint")
                            .withStyle(ChatFormatting.GRAY));
                } else {
                    why.add(Component.translatable("gui.gardatec.order.no_shade")
                            .withStyle(ChatFormatting.RED));
                    why.add(Component.translatable("gui.gardatec.order.no_shade.hint")
                            .withStyle(ChatFormatting.GRAY));
                }
            } else {
                // Otherwise the plan itself falls short: a truncated plan gives the too-big
                // message, anything else the short message.
                why.add(Component.translatable(pl.truncated() ? "gui.gardatec.plan.too_big" : "gui.gardatec.job.short")
                        .withStyle(ChatFormatting.RED));
            }
            // At most six missing entries are listed.
            int listed = 0;
            for (Map.Entry<Object, Long> e : pl.missing().entrySet()) {
                if (listed++ >= 6) break;
                // Missing keys are ItemKey or FluidKey; anything that is not an ItemKey is cast to
                // FluidKey.
                Component what = e.getKey() instanceof ItemKey ik ? ik.proto().getHoverName()
                        : ((FluidKey) e.getKey()).proto().getHoverName();
                why.add(Component.literal(formatCount(e.getValue()) + " ").append(what)
                        .withStyle(ChatFormatting.GRAY));
            }
            g.renderComponentTooltip(font, why, mouseX, mouseY);
            return;
        }
        // Plan-line tooltip: needed, from stock, crafted with op count and machine, and missing,
        // each only when above zero; the crafted line also needs a source.
        if (hoveredLine >= 0) {
            CraftPlanner.Node n = planLines.get(hoveredLine);
            List<Component> lines = new ArrayList<>();
            lines.add(n.isFluid() ? n.fluid.getHoverName() : n.item.getHoverName());
            lines.add(Component.translatable("gui.gardatec.plan.needed", formatCount(n.needed))
                    .withStyle(ChatFormatting.GRAY));
            if (n.fromStock > 0) {
                lines.add(Component.translatable("gui.gardatec.plan.stored", formatCount(n.fromStock))
                        .withStyle(ChatFormatting.GREEN));
            }
            if (n.crafted > 0 && n.source != null) {
                lines.add(Component.translatable("gui.gardatec.plan.crafted",
                                formatCount(n.crafted), n.ops, n.source.machine())
                        .withStyle(ChatFormatting.AQUA));
            }
            if (n.missing > 0) {
                lines.add(Component.translatable("gui.gardatec.plan.missing", formatCount(n.missing))
                        .withStyle(ChatFormatting.RED));
            }
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    /** Clicks while the request popout is open: outside closes it, left-click works the buttons. */
    private void handleRequestClick(double mx, double my, int button) {
        int x = reqX(), y = reqY();
        // A click outside the window closes it whatever the button, and mouseClicked still
        // consumes it.
        if (!in(mx, my, x, y, REQ_W, REQ_H)) {
            requesting = null;
            return;
        }
        // Inside the window only the left button does anything.
        if (button != 0) return;
        int ay = y + 26;
        int[] steps = steps();
        for (int i = 0; i < steps.length; i++) {
            if (in(mx, my, x + STEP_X[i], ay, STEP_W[i], 12)) {
                // Each step is clamped to 1..maxRequest; e.g. 5 with -8 gives 1.
                requestAmount = Mth.clamp(requestAmount + steps[i], 1, maxRequest());
                return;
            }
        }
        int by = y + REQ_H - 18;
        if (in(mx, my, x + 5, by, 60, 13)) {
            requesting = null;
        } else if (in(mx, my, x + REQ_W - 65, by, 60, 13) && requestReady()) {
            startRequest();
            requesting = null;
            pane = Pane.JOBS;
        }
    }

    // ---- Crafting recipe chooser --------------------------------------------------

    private boolean choosingRecipe;
    /**
     * Six choices per row in the chooser panel.
     */
    private static final int CHOICE_COLS = 6;

    /**
     * The chooser exists only while crafting is allowed, more than one recipe matches and menu
     * slot 0 is not empty.
     */
    private boolean hasRecipeChoices() {
        return menu.clientCanCraft() && menu.clientChoiceIds().size() > 1
                && !menu.slots.get(0).getItem().isEmpty();
    }

    private boolean overChooserButton(double mx, double my) {
        // The 10 by 9 button sits just above and right of the output well, at (132, 129) in panel
        // coordinates.
        return hasRecipeChoices() && in(mx, my, leftPos + 122 + 10, topPos + 133 - 4, 10, 9);
    }

    /**
     * Ceiling of choices over six; e.g. 8 choices need 2 rows.
     */
    private int choiceRows() {
        return (menu.clientChoiceIds().size() + CHOICE_COLS - 1) / CHOICE_COLS;
    }

    private int choicePanelW() {
        // Up to six columns plus 6 pixels of frame; 8 choices give 6 * 18 + 6 = 114.
        return Math.min(CHOICE_COLS, menu.clientChoiceIds().size()) * 18 + 6;
    }

    private int choicePanelX() {
        int w = choicePanelW();
        // Centred on x 130 and kept between 4 and 190 - w; for w 114 that is 130 - 57 = 73, within
        // 4 to 76.
        return leftPos + Mth.clamp(130 - w / 2, 4, 190 - w);
    }

    private int choicePanelY() {
        // Placed above the output well: for 2 rows, 133 - 8 - 36 - 6 = 83 pixels below the panel
        // top.
        return topPos + 133 - 8 - choiceRows() * 18 - 6;
    }

    private int hoveredChoice(double mx, double my) {
        if (!choosingRecipe || !hasRecipeChoices()) return -1;
        int rx = (int) Math.floor(mx) - choicePanelX() - 3;
        int ry = (int) Math.floor(my) - choicePanelY() - 3;
        if (rx < 0 || ry < 0 || rx >= CHOICE_COLS * 18 || ry >= choiceRows() * 18) return -1;
        // Row-major index in the 6-column grid, -1 past the last choice.
        int i = (ry / 18) * CHOICE_COLS + rx / 18;
        return i < menu.clientChoiceIds().size() ? i : -1;
    }

    private boolean inChoicePanel(double mx, double my) {
        return choosingRecipe && hasRecipeChoices()
                && in(mx, my, choicePanelX(), choicePanelY(), choicePanelW(), choiceRows() * 18 + 6);
    }

    /** Draws the button + panel; true when a tooltip owns the frame. */
    private boolean renderRecipeChooser(GuiGraphics g, int mouseX, int mouseY) {
        // Losing the choices closes the panel, so it stays closed when choices appear again.
        if (!hasRecipeChoices()) {
            choosingRecipe = false;
            return false;
        }
        g.pose().pushPose();
        // Button and panel draw at z 400 above slot items.
        g.pose().translate(0, 0, 400);
        int bx = leftPos + 122 + 10, by = topPos + 133 - 4;
        boolean hoverButton = overChooserButton(mouseX, mouseY);
        g.fill(bx, by, bx + 10, by + 9, C_OUTLINE);
        // Green while hovered or open, plain panel color otherwise.
        g.fill(bx + 1, by + 1, bx + 9, by + 8,
                !hoverButton && !choosingRecipe ? C_PANEL_HI : 0xFF2E6B54);
        String n = Integer.toString(menu.clientChoiceIds().size());
        g.drawString(font, n, bx + 5 - font.width(n) / 2, by + 1, C_SPIRIT, false);

        if (choosingRecipe) {
            int px = choicePanelX(), py = choicePanelY(), w = choicePanelW(), h = choiceRows() * 18 + 6;
            panel(g, px, py, w, h);
            int hovered = hoveredChoice(mouseX, mouseY);
            var outs = menu.clientChoiceOutputs();
            for (int i = 0; i < outs.size(); i++) {
                int sx = px + 3 + (i % CHOICE_COLS) * 18, sy = py + 3 + (i / CHOICE_COLS) * 18;
                slot(g, sx, sy);
                if (i == menu.clientChoice()) {   // frame the current choice
                    g.fill(sx, sy, sx + 18, sy + 1, C_ROLE_OUTPUT);
                    g.fill(sx, sy + 17, sx + 18, sy + 18, C_ROLE_OUTPUT);
                    g.fill(sx, sy, sx + 1, sy + 18, C_ROLE_OUTPUT);
                    g.fill(sx + 17, sy, sx + 18, sy + 18, C_ROLE_OUTPUT);
                }
                g.renderItem(outs.get(i), sx + 1, sy + 1);
                g.renderItemDecorations(font, outs.get(i), sx + 1, sy + 1);
                if (i == hovered) renderSlotHighlight(g, sx + 1, sy + 1, 0);
            }
        }
        g.pose().popPose();

        // A hovered choice's tooltip shows its output and the recipe id.
        int hovered = hoveredChoice(mouseX, mouseY);
        if (hovered >= 0) {
            ItemStack out = menu.clientChoiceOutputs().get(hovered);
            List<Component> lines = new ArrayList<>(getTooltipFromContainerItem(out));
            lines.add(Component.literal(menu.clientChoiceIds().get(hovered).toString())
                    .withStyle(ChatFormatting.DARK_GRAY));
            g.renderTooltip(font, lines, out.getTooltipImage(), out, mouseX, mouseY);
            return true;
        }
        if (hoverButton) {
            g.renderComponentTooltip(font, List.of(
                    Component.translatable("gui.gardatec.recipes.choose", menu.clientChoiceIds().size())
                            .withStyle(ChatFormatting.AQUA),
                    Component.translatable("gui.gardatec.recipes.choose_hint")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** Claims the click when the chooser owns the spot (button, panel, or click-out close). */
    private boolean clickRecipeChooser(double mx, double my, int button) {
        if (!hasRecipeChoices()) return false;
        // The button toggles the panel and claims the click.
        if (overChooserButton(mx, my)) {
            choosingRecipe = !choosingRecipe;
            return true;
        }
        if (!choosingRecipe) return false;
        // Picking a choice sends its recipe id to the server and closes the panel.
        int i = hoveredChoice(mx, my);
        if (i >= 0) {
            PacketDistributor.sendToServer(
                    new ChooseRecipePayload(menu.containerId, menu.clientChoiceIds().get(i)));
            choosingRecipe = false;
            return true;
        }
        if (inChoicePanel(mx, my)) return true;   // dead panel space: eat, don't click through
        choosingRecipe = false;                   // click outside closes, click-through
        return false;
    }

    // ======== interaction ========================================================

    private void send(FontActionPayload.Action action, ItemStack proto) {
        // Pool actions name an item by a proto stack; actions without a target pass
        // ItemStack.EMPTY.
        PacketDistributor.sendToServer(
                new FontActionPayload(menu.containerId, action, proto));
    }

    private void sendFluid(FluidActionPayload.Action action, FluidStack fluid) {
        PacketDistributor.sendToServer(
                new FluidActionPayload(menu.containerId, action, fluid));
    }

    private void sendTray(TrayActionPayload.Action action, BlockPos pos, int slot) {
        PacketDistributor.sendToServer(
                new TrayActionPayload(menu.containerId, action, pos, 0, slot));
    }

    /** The tabs and the open popout lie outside the main panel; clicks there are not outside the screen. */
    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int button) {
        // Outside only when the base check says so and the point lies on none of the tabs, the
        // cancel-all button or the open popout.
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop, button)
                && !overTab(mouseX, mouseY) && !overJobsTab(mouseX, mouseY)
                && !overCancelAll(mouseX, mouseY) && !inPopout(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The search box is checked first so clicks on it always reach the base handler, which
        // focuses it.
        if (in(mouseX, mouseY, searchBox.getX(), searchBox.getY(),
                searchBox.getWidth(), searchBox.getHeight())) {
            // Clicking the box activates it; right-click also clears it.
            searchBox.active = true;
            if (button == 1) searchBox.setValue("");
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Clicking elsewhere unfocuses the box.
        if (searchBox.isFocused()) {
            setFocused(null);
        }

        boolean left = button == 0;
        boolean right = button == 1;

        // While the request window is open every click goes to it and nothing else handles it.
        if (requesting != null) {
            handleRequestClick(mouseX, mouseY, button);
            return true;
        }
        // The chooser comes next because its panel can lie over the bottom of the pool grid.
        if (clickRecipeChooser(mouseX, mouseY, button)) return true;
        // Tabs toggle their pane on left click; other buttons still consume the click without
        // acting.
        if (overTab(mouseX, mouseY)) {
            if (left) pane = pane == Pane.MACHINES ? Pane.NONE : Pane.MACHINES;
            return true;
        }
        if (overJobsTab(mouseX, mouseY)) {
            if (left) pane = pane == Pane.JOBS ? Pane.NONE : Pane.JOBS;
            return true;
        }
        // Only the toggle is sent; the candle state shown comes from the menu's mirrored flag.
        if (overCandle(mouseX, mouseY)) {
            if (left) send(FontActionPayload.Action.TOGGLE_POOL_OFFERINGS, ItemStack.EMPTY);
            return true;
        }
        if (overCancelAll(mouseX, mouseY)) {
            if (left) clickCancelAll();
            return true;
        }

        boolean middle = button == 2;

        // Craftable entry: clicking a ghost (without shift), middle-click or ctrl+left opens the request popout.
        if (overGrid(mouseX, mouseY) && menu.getCarried().isEmpty()) {
            // Requests open only with an empty hand; e.g. a plain click on a ghost opens one,
            // while shift-clicking a ghost falls through to the grid actions.
            int idx = hoveredIndex(mouseX, mouseY);
            if (idx >= 0) {
                ContentsPayload.Entry e = view.get(idx);
                Craftable c = craftables.get(key(e));
                if (c != null) {
                    // Stored craftables need middle-click or ctrl+left, so plain clicks still take
                    // items.
                    if ((e.count() == 0 && !hasShiftDown()) || middle
                            || (left && hasControlDown())) {
                        openRequest(c);
                        return true;
                    }
                }
            }
        }

        // Pool grid: carried fluid containers pour, empty hands or containers fill from a
        // hovered fluid, carried items insert, empty hands take.
        if (overGrid(mouseX, mouseY) && (left || right)) {
            ItemStack carried = menu.getCarried();
            int fidx = hoveredIndex(mouseX, mouseY);
            // The hovered entry is kept only if it is a fluid; it is the source for filling.
            var hoveredFluid = fidx >= 0 && view.get(fidx).isFluid() ? view.get(fidx) : null;
            // Pouring takes precedence whenever fluids are shown and the carried stack holds
            // fluid.
            if (poolView().fluids() && ScryingFontMenu.holdsFluid(carried)) {
                sendFluid(FluidActionPayload.Action.POUR_CARRIED, FluidStack.EMPTY);
            }
            else if (hoveredFluid != null && hoveredFluid.count() > 0
                    && (carried.isEmpty() || ScryingFontMenu.isEmptyContainer(carried))) {
                // Shift picks FILL_TO_INVENTORY over FILL; both send the hovered fluid.
                sendFluid(hasShiftDown() ? FluidActionPayload.Action.FILL_TO_INVENTORY
                        : FluidActionPayload.Action.FILL, hoveredFluid.fluid());
            }
            else if (!menu.getCarried().isEmpty()) send(left ? FontActionPayload.Action.INSERT_CARRIED
                    : FontActionPayload.Action.INSERT_CARRIED_ONE, ItemStack.EMPTY);
            else {
                int idx = hoveredIndex(mouseX, mouseY);
                if (idx >= 0) {
                    // Shift-left moves to the inventory, left takes a stack, right takes half.
                    var action = left && hasShiftDown() ? FontActionPayload.Action.TAKE_TO_INVENTORY
                            : left ? FontActionPayload.Action.TAKE_STACK : FontActionPayload.Action.TAKE_HALF;
                    send(action, view.get(idx).proto());
                }
            }
            // Every left or right click over the grid is claimed, even on empty cells, so the base
            // class never sees it.
            return true;
        }

        // Pressing on the track jumps the thumb to the pointer and starts a drag.
        if (overScrollbar(mouseX, mouseY) && left) {
            draggingThumb = true;
            scrollToMouse(mouseY);
            return true;
        }

        // Popout: job and standing-order buttons, machine rows and slots.
        if (inPopout(mouseX, mouseY)) {
            handlePopoutClick(mouseX, mouseY, left, right);
            return true;
        }

        // Everything else, including the player inventory and crafting slots, falls through to the
        // base container handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void handlePopoutClick(double mx, double my, boolean left, boolean right) {
        // Middle and other buttons do nothing in the popout.
        if (!left && !right) return;
        // In the jobs pane a click can hit a cancel box or a standing toggle; they lie in
        // different row ranges, so at most one sends.
        if (pane == Pane.JOBS) {
            int job = hoveredJobCancel(mx, my);
            if (job >= 0 && left) {
                PacketDistributor.sendToServer(
                        JobActionPayload.cancel(menu.containerId, jobs().get(job).id()));
            }
            int toggle = hoveredStandingToggle(mx, my);
            if (toggle >= 0 && left) {
                StandingRow r = standingRows().get(toggle);
                PacketDistributor.sendToServer(
                        new StandingTogglePayload(menu.containerId, r.machine().pos(), r.view().slot()));
            }
            return;
        }
        // In the machines pane headings are checked first, then slots; tanks take no clicks here.
        int row = hoveredRow(mx, my);
        if (row >= 0) {
            TrayPayload.Machine m = machines().get(row);
            // Shift+right toggles the machine's highlight in the world; left selects it.
            if (right && hasShiftDown()) {
                if (m.pos().equals(MachineHighlight.target())) MachineHighlight.clear();
                else MachineHighlight.show(m.pos());
                return;
            }
            // Left selects locally and tells the server; right without shift does nothing on a
            // heading.
            if (left) {
                selectedPos = m.pos();
                sendTray(TrayActionPayload.Action.SELECT, m.pos(), 0);
            }
            return;
        }
        // A click on another machine's slot sends SELECT for it before the slot action.
        SlotHit hit = hoveredMachineSlot(mx, my);
        if (hit != null) {
            // Clicking a slot of another machine selects that machine first.
            if (!hit.machine().pos().equals(selectedPos)) {
                selectedPos = hit.machine().pos();
                sendTray(TrayActionPayload.Action.SELECT, selectedPos, 0);
            }
            // Shift-left quick-moves; plain left and right send LEFT and RIGHT.
            var action = left && hasShiftDown() ? TrayActionPayload.Action.QUICK_MOVE
                    : left ? TrayActionPayload.Action.LEFT : TrayActionPayload.Action.RIGHT;
            sendTray(action, hit.machine().pos(), hit.slot());
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While dragging, the pointer drives the scroll whatever button moved it, until the left
        // release.
        if (draggingThumb) {
            scrollToMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggingThumb && button == 0) {
            draggingThumb = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Maps the pointer's y onto rows so the thumb's centre follows it across the 73 pixels of
     * travel.
     */
    private void scrollToMouse(double mouseY) {
        int max = maxScroll();
        if (max == 0) {
            scrollRow = 0;
            return;
        }
        // t is 0 with the pointer at the track top plus 1 and half a thumb (topPos + 19 + 7.5) and
        // 1 at 73 pixels lower; e.g. with max 4, a pointer halfway gives row 2.
        double t = (mouseY - (topPos + SCROLL_Y + 1) - THUMB_H / 2.0) / (SCROLL_H - 2 - THUMB_H);
        // Rounded and clamped, so dragging past either end pins the thumb.
        scrollRow = Mth.clamp((int) Math.round(t * max), 0, max);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only vertical wheel motion counts, and only its sign, so a large delta still moves one
        // step.
        if (scrollY != 0) {
            int dir = (int) Math.signum(scrollY);
            // Over the request window: the plan list scrolls; above it the amount steps
            // (shift: 8 items or 10 buckets).
            if (requesting != null && in(mouseX, mouseY, reqX(), reqY(), REQ_W, REQ_H)) {
                // Below the plan frame's top the wheel scrolls the plan, and wheel up moves toward
                // the first line; above it the wheel changes the amount.
                if (mouseY >= reqY() + PLAN_Y - 2) planScroll = Mth.clamp(planScroll - dir, 0, Math.max(0, planLines.size() - PLAN_ROWS));
                else requestAmount = Mth.clamp(requestAmount + dir * scrollStep(), 1, maxRequest());
                return true;
            }
            // Over the pool grid or its scrollbar the wheel scrolls rows; with shift it jumps five.
            if (overGrid(mouseX, mouseY) || overScrollbar(mouseX, mouseY)) {
                int step = hasShiftDown() ? 5 : 1;
                scrollRow = Mth.clamp(scrollRow - dir * step, 0, maxScroll());
                return true;
            }
            // With the request window open and the mouse neither on it nor on the grid, the wheel
            // still changes the amount.
            if (requesting != null) {
                requestAmount = Mth.clamp(requestAmount + dir * scrollStep(), 1, maxRequest());
                return true;
            }
            if (inPopout(mouseX, mouseY) && pane == Pane.JOBS) {
                // Jobs above the standing header, standing orders below.
                if (popoutY(mouseY) < STAND_HDR_Y) jobScroll = Mth.clamp(jobScroll - dir, 0, jobMaxScroll());
                else standingScroll = Mth.clamp(standingScroll - dir, 0, standingMaxScroll());
                return true;
            }
            if (inPopout(mouseX, mouseY)) {
                // The machine view scrolls 18 pixels per notch, or a whole 180-pixel view with
                // shift.
                int step = hasShiftDown() ? VIEW_H : SCROLL_STEP;
                machineScroll = Mth.clamp(machineScroll - dir * step, 0, machineMaxScroll());
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Screen y -> popout-local y. */
    private int popoutY(double mouseY) {
        return (int) mouseY - topPos;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the request popout; enter starts it when ready, then closes.
        if (requesting != null && (keyCode == 256 || keyCode == 257)) {
            // 256 and 257 are the GLFW codes for Escape and Enter; both close the window, Enter
            // starting the request first when ready.
            if (keyCode == 257 && requestReady()) startRequest();
            requesting = null;
            return true;
        }
        // While the search box has focus every key goes to it and is consumed, so keys such as the
        // inventory key type text instead of closing the screen; Escape only drops focus.
        if (searchBox.isFocused()) {
            if (keyCode == 256) {
                setFocused(null);
                return true;
            }
            searchBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ======== drawing helpers ==============================================

    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // Two overlapping outline fills leave the four corner pixels unpainted, giving rounded
        // corners.
        g.fill(x + 1, y, x + w - 1, y + h, C_OUTLINE);
        g.fill(x, y + 1, x + w, y + h - 1, C_OUTLINE);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, C_PANEL);
        // Lit bevel two pixels wide on top and left; the shadow is two pixels on bottom and right.
        g.fill(x + 1, y + 1, x + w - 2, y + 3, C_PANEL_HI);
        g.fill(x + 1, y + 1, x + 3, y + h - 2, C_PANEL_HI);
        g.fill(x + 3, y + h - 3, x + w - 1, y + h - 1, C_PANEL_LO);
        g.fill(x + w - 3, y + 3, x + w - 1, y + h - 1, C_PANEL_LO);
    }

    private static void slot(GuiGraphics g, int x, int y) {
        inset(g, x, y, 18, 18);
    }

    /** A recessed well: dark fill, shadowed top-left edge, lit bottom-right edge. */
    private static void inset(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, C_SLOT);
        g.fill(x, y, x + w - 1, y + 1, C_SLOT_LO);
        g.fill(x, y, x + 1, y + h - 1, C_SLOT_LO);
        g.fill(x + 1, y + h - 1, x + w, y + h, C_SLOT_HI);
        g.fill(x + w - 1, y + 1, x + w, y + h, C_SLOT_HI);
    }

    private static void scrollbar(GuiGraphics g, int x, int y, int w, int h, int row, int max) {
        inset(g, x, y, w, h);
        // The thumb shrinks for tracks shorter than 17 pixels.
        int thumbH = Math.min(THUMB_H, h - 2);
        // The thumb top moves over h - 2 - thumbH pixels in proportion to row / max; with max 0 it
        // sits at the top in the off color.
        int thumbY = y + 1 + (max == 0 ? 0 : (h - 2 - thumbH) * row / max);
        g.fill(x + 1, thumbY, x + w - 1, thumbY + thumbH, max == 0 ? C_THUMB_OFF : C_THUMB);
        // The one-pixel grip line is drawn only when there is something to scroll.
        if (max > 0) g.fill(x + 1, thumbY, x + w - 1, thumbY + 1, 0xFFB8A88C); // thumb grip
    }

    /** The crafting arrow: a shaft and an 8-pixel head. */
    private static void arrow(GuiGraphics g, int x, int y) {
        // Shaft 14 pixels long and 4 tall, centred on the 16-pixel head.
        g.fill(x, y + 6, x + 14, y + 10, C_TEXT_DIM);
        // Head column i spans y + i to y + 16 - i, so it narrows by two pixels per column to a
        // point.
        for (int i = 0; i < 8; i++) {
            g.fill(x + 14 + i, y + i, x + 15 + i, y + 16 - i, C_TEXT_DIM);
        }
    }
}
