package com.gardatec.menu;

import com.gardatec.Gardatec;
import com.gardatec.GardatecAdvancements;
import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.block.ScryingFontBlockEntity;
import com.gardatec.block.ShadeBlockEntity;
import com.gardatec.config.GardatecConfig;
import com.gardatec.contract.ContractData;
import com.gardatec.contract.ContractJob;
import com.gardatec.contract.CraftPlanner;
import com.gardatec.item.SpiritBoardItem;
import com.gardatec.net.ContentsPayload;
import com.gardatec.net.FluidActionPayload;
import com.gardatec.net.FontActionPayload;
import com.gardatec.net.JobActionPayload;
import com.gardatec.net.RecipeChoicesPayload;
import com.gardatec.net.TrayActionPayload;
import com.gardatec.net.TrayPayload;
import com.gardatec.network.BoundInventory;
import com.gardatec.network.FluidKey;
import com.gardatec.network.ItemKey;
import com.gardatec.network.LooseMatch;
import com.gardatec.network.MachineLoader;
import com.gardatec.network.SpiritFire;
import com.gardatec.network.TarNetwork;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModMenus;
import com.gardatec.spirit.Spirit;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side container for the Scrying Font UI.
 *
 * Pooled items are never copied onto the menu. Instead:
 *  - the server scans linked storage with {@link TarNetwork} and sends the client a list of
 *    {@link ItemKey}s with counts;
 *  - client takes come in as an action + the prototype stack the player clicked; the server
 *    drains that request from the network, so stale clicks fail safely;
 *  - the 3x3 crafting grid pulls ingredients from the pool, leftovers go back at menu-close.
 */
public class ScryingFontMenu extends AbstractContainerMenu {

    public static final int IMAGE_WIDTH = 194;
    public static final int IMAGE_HEIGHT = 256;

    // Screen coordinates (absolute within the screen; the GUI supplies leftPos/topPos)
    public static final int GRID_X = 8;
    public static final int GRID_Y = 18;
    public static final int GRID_COLS = 9;
    public static final int GRID_ROWS = 5;
    public static final int CRAFT_X = 26;
    public static final int CRAFT_Y = 115;
    public static final int RESULT_X = 122;
    public static final int RESULT_Y = 133;
    public static final int INV_X = 8;
    public static final int INV_Y = 174;
    public static final int HOTBAR_Y = 232;

    // Slot index ranges
    public static final int RESULT_SLOT = 0;
    public static final int GRID_START = 1;
    public static final int GRID_END = 10;
    public static final int INV_START = 10;
    public static final int HOTBAR_END = 46;

    private static final int SYNC_INTERVAL = 10;

    private final ContainerLevelAccess access;
    private final BlockPos fontPos;
    /** Opened through a Spirit Board instead of against the font — no block to be near. */
    private final boolean remote;
    private final Player player;

    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();

    private TarNetwork cachedNetwork = TarNetwork.EMPTY;
    /**
     * Long.MIN_VALUE never equals a game time, so the next network() call rescans.
     */
    private long cachedAt = Long.MIN_VALUE;

    /**
     * Far in the past, so the first interval check passes at once.
     */
    private long lastSyncAt = -1000000L;
    /** Forces a sync on the next broadcast. */
    private boolean dirty = true;
    /** Last counts shipped to the client; null forces a full resend. */
    private Map<Object, Long> lastSentCounts;
    private int lastSentInventories = -1;
    private TrayPayload lastSentTray;
    /** Crafting-table presence as of the last sync. */
    private boolean lastCanCraft;

    /** Machine selected in the tray; quick-moves from the inventory fill it first. */
    @Nullable
    private BlockPos selectedPos;

    // ========= Client-side receive buffers =========
    private List<ContentsPayload.Entry> clientEntries = List.of();
    private int clientInventories;
    /** Client reassembly of the pool across {@link ContentsPayload} pages / deltas. */
    private final List<ContentsPayload.Entry> pendingEntries = new ArrayList<>();
    private int pendingPage = -1;
    private final Map<Object, Long> clientCounts = new LinkedHashMap<>();
    private List<ContentsPayload.Entry> clientFluidEntries = List.of();
    private boolean clientHasBase;
    private int clientVersion;
    private boolean clientCanCraft;
    /** Last tray received from the server. */
    private TrayPayload clientTray;
    private int clientTrayVersion;
    /** The machine currently driving the side panel. */
    @Nullable
    private BlockPos clientSelection;

    public ScryingFontMenu(int containerId, Inventory inventory, ContainerLevelAccess access, BlockPos fontPos) {
        this(containerId, inventory, access, fontPos, false);
    }

    /**
     * The slot order fixes the index constants: 0 is the result, 1 to 9 the grid, 10 to 36 the
     * main inventory and 37 to 45 the hotbar (HOTBAR_END 46 is exclusive).
     */
    public ScryingFontMenu(int containerId, Inventory inventory, ContainerLevelAccess access, BlockPos fontPos, boolean remote) {
        super(ModMenus.SCRYING_FONT.get(), containerId);
        this.remote = remote;
        this.access = access;
        this.fontPos = fontPos.immutable();
        this.player = inventory.player;

        // Crafting output
        this.addSlot(new FontResultSlot(this, inventory.player, craftSlots, resultSlots, 0, RESULT_X, RESULT_Y));

        // 3x3 crafting input
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                this.addSlot(new Slot(craftSlots, col + row * 3, CRAFT_X + col * 18, CRAFT_Y + row * 18));
            }
        }

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory slots 9 to 35; slots 0 to 8 are the hotbar below.
                this.addSlot(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(inventory, col, INV_X + col * 18, HOTBAR_Y));
        }

        // Spirit bar, synced across six data slots: spirit and capacity are split into
        // 16-bit halves, then the pool-offerings flag and whether spirit costs apply.
        this.spiritData = inventory.player.level().isClientSide
                ? new SimpleContainerData(SPIRIT_DATA)
                : new ContainerData() {
            @Override
            public int get(int i) {
                var be = fontEntity();
                int s = be == null ? 0 : be.spirit();
                int c = Spirit.capacity();
                return switch (i) {
                    // Low and high 16-bit halves of spirit and capacity, since one data slot
                    // carries only 16 bits; the client reassembles them in clientSpirit and
                    // clientSpiritCapacity.
                    case 0 -> s & 0xFFFF;
                    case 1 -> s >>> 16;
                    case 2 -> c & 0xFFFF;
                    case 3 -> c >>> 16;
                    case 4 -> be != null && be.burnFromPool() ? 1 : 0;
                    default -> Spirit.costs() ? 1 : 0;
                };
            }

            @Override
            public void set(int i, int v) {
            }

            @Override
            public int getCount() {
                return SPIRIT_DATA;
            }
        };
        this.addDataSlots(spiritData);
    }

    private static final int SPIRIT_DATA = 6;
    private final ContainerData spiritData;

    public int clientSpirit() {
        // Data slots reach the client as 16-bit shorts, so each int travels as two halves. The low
        // half is masked because it arrives sign-extended. For example, spirit 70000 (0x11170)
        // goes out as 4464 and 1, and 4464 | 1 << 16 gives 70000 again.
        return spiritData.get(0) & 0xFFFF | spiritData.get(1) << 16;
    }

    public int clientSpiritCapacity() {
        // Never 0, including before the first data sync, when every slot still reads 0.
        return Math.max(1, spiritData.get(2) & 0xFFFF | spiritData.get(3) << 16);
    }

    public boolean clientBurnFromPool() {
        return spiritData.get(4) != 0;
    }

    public boolean clientSpiritCosts() {
        return spiritData.get(5) != 0;
    }

    /** Client-side constructor from the opening packet. */
    public static ScryingFontMenu fromNetwork(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The client copy is always built as non-remote, without level access.
        return new ScryingFontMenu(containerId, inventory, ContainerLevelAccess.NULL, buf.readBlockPos());
    }

    public BlockPos fontPos() {
        return fontPos;
    }

    // ========= Server-side scanning & sync =========

    private TarNetwork network() {
        Level level = player.level();
        if (level.isClientSide) return TarNetwork.EMPTY;
        BlockEntity be = fontEntity();
        // A font block entity serves its own network. The per-tick scan below is only for a loaded
        // position that holds no font.
        if (be instanceof ScryingFontBlockEntity font) return font.network();
        if (!level.isLoaded(fontPos)) return TarNetwork.EMPTY;
        long now = level.getGameTime();
        // Cached per game tick: repeated calls within one tick share a single scan.
        if (now != cachedAt) {
            cachedNetwork = TarNetwork.scan(level, fontPos);
            cachedAt = now;
        }
        return cachedNetwork;
    }

    private void invalidate() {
        cachedAt = Long.MIN_VALUE;
        // Clears the font's own network cache too, so the next network() sees fresh storage.
        if (fontEntity() instanceof ScryingFontBlockEntity font) font.invalidateNetwork();
        dirty = true;
    }

    /** Last time this board paid its per-second drain. */
    private long boardPaidAt = -1000000L;
    private boolean boardStarved;

    /** Recipe behind the current result, reused by batch crafting. */
    @Nullable
    private RecipeHolder<CraftingRecipe> lastRecipe;
    /** Batch-crafting is in progress — don't rebuild the result per step (re-entrancy). */
    private boolean batching;
    /** Recipe the player picked when several match the grid. */
    @Nullable
    private ResourceLocation chosenRecipe;

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (!(player instanceof ServerPlayer sp)) return;

        long now = sp.level().getGameTime();
        // A remote board costs the font spirit once a second; when it can't pay, the board starves.
        if (remote && !boardStarved && now - boardPaidAt >= 20) {
            var font = fontEntity();
            boardPaidAt = now;
            if (font != null && !font.pay(GardatecConfig.SERVER.boardCostPerSecond.get())) {
                boardStarved = true;
                sp.displayClientMessage(
                        Component.translatable("message.gardatec.board.hungry")
                                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
        }

        // Syncs are event-driven: take/put/toggle/cancel mark dirty; the interval is only a
        // ceiling so the craftable flag and node deaths show up within ~½s.
        if (!dirty && now - lastSyncAt < SYNC_INTERVAL) return;
        dirty = false;
        lastSyncAt = now;
        syncContents(sp);
    }

    private void syncContents(ServerPlayer sp) {
        TarNetwork net = network();

        // Crafting-table presence changed: recompute the result.
        if (net.hasCraftingTable() != lastCanCraft) {
            lastCanCraft = net.hasCraftingTable();
            updateCraftingResult(sp);
            // A null baseline makes the code below send a full stream, which also carries the new
            // canCraft flag.
            lastSentCounts = null; // force a full resend
        }

        // The tray is rebuilt every sync but only sent when it changed.
        var tray = buildTray(net);
        if (!tray.sameAs(lastSentTray)) {
            lastSentTray = tray;
            PacketDistributor.sendToPlayer(sp, tray);
        }

        var counts = new LinkedHashMap<Object, Long>(net.countContents());
        counts.putAll(net.countFluids());
        int inventories = net.storage().size() + net.tanks().size();
        // Nothing is sent when the merged item and fluid counts and the inventory count are
        // unchanged.
        if (counts.equals(lastSentCounts) && inventories == lastSentInventories) return;
        var previous = lastSentCounts;
        lastSentCounts = counts;
        lastSentInventories = inventories;

        if (previous == null) {
            sendContentsPaged(sp, counts, false, inventories, net.hasCraftingTable());
            return;
        }
        // Diff against what the client holds: touched keys send their new total, vanished
        // keys send count 0. Falls back to the full map when too much has changed.
        var changes = new LinkedHashMap<Object, Long>();
        for (var e : counts.entrySet()) {
            if (!e.getValue().equals(previous.get(e.getKey()))) changes.put(e.getKey(), e.getValue());
        }
        for (var gone : previous.keySet()) {
            if (!counts.containsKey(gone)) changes.put(gone, 0L);
        }
        // A delta is sent only while it stays small. For example, with 100 keys the full map is
        // sent once 59 or more keys changed (59 × 2 > 116).
        if (changes.size() * 2 > counts.size() + 16) {
            sendContentsPaged(sp, counts, false, inventories, net.hasCraftingTable());
        } else {
            // Deltas carry absolute counts; a zero removes the key on the client.
            sendContentsPaged(sp, changes, true, inventories, net.hasCraftingTable());
        }
    }

    /**
     * Splits a pool into pages of at most 512 KiB. Entries too big for a page on their own
     * are skipped (with a warning on full sends) rather than killing the connection.
     */
    private void sendContentsPaged(ServerPlayer sp, Map<Object, Long> counts, boolean delta, int inventories,
                                   boolean canCraft) {
        List<List<ContentsPayload.Entry>> pages = new ArrayList<>();
        List<ContentsPayload.Entry> page = new ArrayList<>();
        int pageBytes = 0;
        var sizer = new RegistryFriendlyByteBuf(Unpooled.buffer(), sp.registryAccess());
        try {
            for (var e : counts.entrySet()) {
                sizer.clear();
                ContentsPayload.Entry entry;
                if (e.getKey() instanceof FluidKey fk) {
                    FluidStack.STREAM_CODEC.encode(sizer, fk.proto());
                    entry = ContentsPayload.Entry.ofFluid(fk.proto(), e.getValue()); // count<=0 = removal
                } else {
                    ItemKey ik = (ItemKey) e.getKey();
                    ItemStack.STREAM_CODEC.encode(sizer, ik.proto());
                    entry = new ContentsPayload.Entry(ik.proto(), e.getValue());
                }
                // An estimate only. The encoded stack plus 11 bytes for the count varint and list
                // framing, measured against the 512 KiB page limit (524288).
                int bytes = sizer.readableBytes() + 11; // stack + varint count + list overhead
                if (bytes > ContentsPayload.PAGE_BYTES) {
                    // Too big for any page: skip it, quietly in a delta.
                    if (delta) continue;
                    Gardatec.LOGGER.warn("Not showing {} in the pool: its data alone is {} bytes",
                            e.getKey(), bytes);
                    continue;
                }
                // The non-empty check keeps an oversized first entry from flushing an empty page.
                // Entries over the limit were already skipped above.
                if (pageBytes + bytes > ContentsPayload.PAGE_BYTES && !page.isEmpty()) {
                    pages.add(page);
                    page = new ArrayList<>();
                    pageBytes = 0;
                }
                page.add(entry);
                pageBytes += bytes;
            }
        } finally {
            sizer.release();
        }
        // Added even when empty, so a stream always has a last page, and an empty catalog or a
        // bare inventory-count change still completes on the client.
        pages.add(page); // always at least one page: the empty catalog still must be seen
        // Cap the page count.
        int total = Math.min(pages.size(), ContentsPayload.MAX_PAGES);
        for (int i = 0; i < total; i++) {
            PacketDistributor.sendToPlayer(sp,
                    new ContentsPayload(containerId, i, total, delta, pages.get(i), inventories, canCraft));
        }
    }

    private TrayPayload buildTray(TarNetwork net) {
        Level level = player.level();
        List<TrayPayload.Machine> machines = new ArrayList<>(net.machines().size());
        for (BoundInventory b : net.machines()) {
            List<BoundInventory.SlotRef> refs = b.slots();
            List<ItemStack> slots = new ArrayList<>(refs.size());
            // Roles and job status go over the wire as enum ordinals, so reordering those enums
            // changes what the client reads.
            byte[] roles = new byte[refs.size()];
            for (int i = 0; i < refs.size(); i++) {
                BoundInventory.SlotRef r = refs.get(i);
                slots.add(r.stack().copy());
                roles[i] = (byte) b.role(i).ordinal();
            }
            BlockEntity be = level.getBlockEntity(b.pos());
            List<ContractData> contracts = List.of();
            String name = "";
            List<TrayPayload.StandingView> standing = List.of();
            // Only machines with a reliquary report contracts, a name and standing orders; the
            // rest send empty ones.
            if (ReliquaryBlock.reliquaryFor(level, b.pos()) instanceof ReliquaryBlockEntity r) {
                contracts = r.contractSlots(); name = r.customNameString();
                standing = r.standingSlots().stream()
                        .map(s -> new TrayPayload.StandingView(s.slot(), s.order().tag().location().toString(), s.order().count(), s.paused())).toList();
            }
            List<TrayPayload.Tank> tanks = new ArrayList<>();
            if (!b.isStation()) { // stations show no tanks
                var fh = level.getCapability(Capabilities.FluidHandler.BLOCK, b.pos(), null);
                // At most 8 tanks per machine are shown.
                for (int t = 0; fh != null && t < fh.getTanks() && t < TrayPayload.Tank.MAX; t++)
                    tanks.add(new TrayPayload.Tank(fh.getFluidInTank(t).copy(), fh.getTankCapacity(t)));
            }
            machines.add(new TrayPayload.Machine(b.pos(), b.state(), slots, roles,
                    be != null && SpiritFire.feedsNow(level, b.pos(), be), contracts, name, standing, tanks));
        }
        List<TrayPayload.JobView> jobs = new ArrayList<>();
        if (fontEntity() instanceof ScryingFontBlockEntity font) {
            for (ContractJob j : font.jobs())
                jobs.add(new TrayPayload.JobView(j.id(), j.contract().primaryOutput().copy(), j.contract().trackedFluid().copy(),
                        j.totalOps(), j.pushedOps(), j.received(), j.expected(), (byte) j.status().ordinal()));
        }
        var shadeFont = fontEntity();
        int freeShades = shadeFont == null ? 0 : ShadeBlockEntity.bestFree(player.level(), shadeFont);
        return new TrayPayload(containerId, net.outOfRange(), net.unbound(), freeShades,
                GardatecConfig.SERVER.maxPlanDepth.get(), GardatecConfig.SERVER.maxPlanNodes.get(),
                machines, jobs);
    }

    /** Null when the font is not loaded or no longer there. */
    @Nullable
    private ScryingFontBlockEntity fontEntity() {
        Level level = player.level();
        return level.isLoaded(fontPos) && level.getBlockEntity(fontPos) instanceof ScryingFontBlockEntity f ? f : null;
    }

    /** No contract in the slot is a no-op, not an error: contracts can change under us. */
    public void requestJob(ServerPlayer sp, BlockPos machinePos, int contractSlot, int ops) {
        ScryingFontBlockEntity font = fontEntity();
        TarNetwork net = network();
        BoundInventory machine = net.find(machinePos);
        if (font == null || machine == null || machine.kind() != BoundInventory.Kind.MACHINE
                || !(ReliquaryBlock.reliquaryFor(player.level(), machinePos) instanceof ReliquaryBlockEntity reliquary)) {
            sp.displayClientMessage(Component.translatable("gui.gardatec.fill.no_machine"), true);
            return;
        }
        var slots = reliquary.contractSlots();
        // An out-of-range or empty contract slot is ignored without a message.
        if (contractSlot < 0 || contractSlot >= slots.size() || slots.get(contractSlot) == null) return;
        ContractData contract = slots.get(contractSlot);
        if (!contract.orderable()) return;
        // Operations are clamped to 1 through maxOps, so a request for 0 orders 1.
        int clamped = Math.max(1, Math.min(ops, ScryingFontBlockEntity.maxOps()));
        if (font.workInUse() >= ScryingFontBlockEntity.maxJobs()) {
            sp.displayClientMessage(Component.translatable("gui.gardatec.job.too_many", ScryingFontBlockEntity.maxJobs()), true);
            return;
        }

        // Stock is counted with fluid fills for the contract inputs.
        if (ScryingFontBlockEntity.maxOps(contract, net.countWithFillsFor(contract.inputs()), net.countFluids()) < clamped) {
            sp.displayClientMessage(Component.translatable("gui.gardatec.job.short"), true);
            return;
        }

        font.addJob(contract, clamped);
        GardatecAdvancements.award(sp, GardatecAdvancements.FIRST_ORDER);
        dirty = true;
        broadcastChanges();
    }

    /** Order with automatic shade junctions: plan, then start one or more missions. */
    public void orderPlan(ServerPlayer sp, BlockPos machinePos, int contractSlot, int ops) {
        ScryingFontBlockEntity font = fontEntity();
        TarNetwork net = network();
        if (font == null || !(ReliquaryBlock.reliquaryFor(player.level(), machinePos) instanceof ReliquaryBlockEntity r)) {
            sp.displayClientMessage(Component.translatable("gui.gardatec.fill.no_machine"), true);
            return;
        }
        var slots = r.contractSlots();
        if (contractSlot < 0 || contractSlot >= slots.size() || slots.get(contractSlot) == null || !slots.get(contractSlot).orderable()) return;
        ContractData goal = slots.get(contractSlot);
        int clamped = Math.max(1, Math.min(ops, ScryingFontBlockEntity.maxOps()));
        var sources = planSources(net);
        // Count every input any source in range might need.
        var allInputs = new ArrayList<List<ItemStack>>();
        for (var s : sources) allInputs.addAll(s.contract().inputs());
        var plan = CraftPlanner.plan(new CraftPlanner.Source(goal, Component.empty()), clamped,
                sources, net.countWithFillsFor(allInputs), net.countFluids(),
                GardatecConfig.SERVER.maxPlanDepth.get(), GardatecConfig.SERVER.maxPlanNodes.get());
        if (!plan.complete()) {
            sp.displayClientMessage(Component.translatable(
                    plan.truncated() ? "gui.gardatec.plan.too_big" : "gui.gardatec.job.short"), true);
            return;
        }
        // A plan of any size takes one job slot.
        if (font.workInUse() + 1 > ScryingFontBlockEntity.maxJobs()) {
            sp.displayClientMessage(Component.translatable("gui.gardatec.job.too_many", ScryingFontBlockEntity.maxJobs()), true);
            return;
        }
        if (plan.steps().size() > 1) {
            // Multi-step plans run through a free shade.
            int steps = plan.steps().size();
            // A multi-step plan needs a free shade ranked for that many steps.
            ShadeBlockEntity shade = ShadeBlockEntity.freeFor(player.level(), font, steps);
            if (shade == null) {
                // No free shade at all, or none strong enough for this many steps.
                int best = ShadeBlockEntity.bestFree(player.level(), font);
                sp.displayClientMessage(best == 0
                        ? Component.translatable("gui.gardatec.order.no_shade")
                        : Component.translatable("gui.gardatec.order.weak_shade",
                                steps, ShadeBlockEntity.rankFor(steps)), true);
                return;
            }
            if (!font.startOrder(sp.getUUID(), shade, plan, net)) {
                sp.displayClientMessage(Component.translatable("gui.gardatec.job.short"), true);
                return;
            }
        } else {
            for (CraftPlanner.Step s : plan.steps())
                font.addJob(s.contract(), Math.max(1, Math.min(s.ops(), ScryingFontBlockEntity.maxOps())));
        }
        GardatecAdvancements.award(sp, GardatecAdvancements.FIRST_ORDER);
        dirty = true; broadcastChanges();
    }

    /** Every contract held by a reliquary on a machine in range. */
    private List<CraftPlanner.Source> planSources(TarNetwork net) {
        List<CraftPlanner.Source> out = new ArrayList<>();
        // Duplicates are judged by ContractData equality.
        Set<ContractData> seen = new HashSet<>(); // the same contract twice adds nothing to craft with
        for (BoundInventory m : net.machines()) {
            ReliquaryBlockEntity r = ReliquaryBlock.reliquaryFor(player.level(), m.pos());
            if (r == null) continue;
            for (ContractData c : r.contractSlots()) if (c != null && seen.add(c)) out.add(new CraftPlanner.Source(c, Component.empty()));
        }
        return out;
    }

    /** Toggle a standing order from the panel. */
    public void toggleStanding(BlockPos machinePos, int slot) {
        BoundInventory machine = network().find(machinePos);
        if (machine == null || machine.kind() != BoundInventory.Kind.MACHINE
                || !(ReliquaryBlock.reliquaryFor(player.level(), machinePos) instanceof ReliquaryBlockEntity reliquary)) return;
        reliquary.togglePaused(slot);
        dirty = true;
        broadcastChanges();
    }

    /** Cancel a job from the panel; -1 cancels all of them. */
    public void cancelJob(int jobId) {
        if (fontEntity() instanceof ScryingFontBlockEntity font) {
            if (jobId == JobActionPayload.ALL) font.cancelAllJobs(); else font.cancelJob(jobId);
            dirty = true;
            broadcastChanges();
        }
    }

    public void receiveTray(TrayPayload p) {
        clientTray = p;
        clientTrayVersion++;
    }

    @Nullable public TrayPayload clientTray() { return clientTray; }
    public int clientTrayVersion() { return clientTrayVersion; }
    @Nullable public BlockPos clientSelection() { return clientSelection; }
    public void setClientSelection(@Nullable BlockPos pos) { clientSelection = pos; }

    /** Client side: accumulate pages, apply once the stream completes. */
    public void receiveContents(ContentsPayload payload) {
        // Page 0 always starts a fresh stream, dropping any half-received one.
        if (payload.page() == 0) {
            pendingEntries.clear();
            pendingPage = -1;
        }
        // Pages must arrive as 0, 1, 2 and so on. Any gap discards what was collected, and nothing
        // changes on screen until a later stream completes.
        if (payload.page() != pendingPage + 1) {
            // Out of order / lost: drop the whole stream; the next full stream resyncs us.
            pendingEntries.clear();
            pendingPage = -1;
            return;
        }
        pendingEntries.addAll(payload.entries());
        pendingPage = payload.page();
        if (payload.page() < payload.pages() - 1) return;

        if (!payload.delta()) {
            clientCounts.clear();
            clientHasBase = true;
        } else if (!clientHasBase) {
            // A delta means nothing until a full stream has landed once.
            pendingEntries.clear();
            pendingPage = -1;
            return;
        }
        for (var e : pendingEntries) {
            Object key = e.isFluid() ? FluidKey.of(e.fluid()) : ItemKey.of(e.proto());
            // A count of 0 or below is how the server signals that a key vanished.
            if (e.count() > 0) clientCounts.put(key, e.count());
            else clientCounts.remove(key);
        }
        // Rebuild the display lists in one pass from the live map, once per completed stream.
        List<ContentsPayload.Entry> entries = new ArrayList<>(clientCounts.size());
        List<ContentsPayload.Entry> fluids = new ArrayList<>();
        for (var e : clientCounts.entrySet()) {
            if (e.getKey() instanceof FluidKey fk) {
                fluids.add(ContentsPayload.Entry.ofFluid(fk.proto(), e.getValue()));
            } else {
                entries.add(new ContentsPayload.Entry(((ItemKey) e.getKey()).proto(), e.getValue()));
            }
        }
        clientEntries = List.copyOf(entries);
        clientFluidEntries = List.copyOf(fluids);
        pendingEntries.clear();
        pendingPage = -1;
        clientInventories = payload.inventories();
        clientCanCraft = payload.canCraft();
        // Bumped once per completed stream so the screen can tell when to rebuild.
        clientVersion++;
    }

    public List<ContentsPayload.Entry> clientEntries() {
        return clientEntries;
    }

    public List<ContentsPayload.Entry> clientFluidEntries() {
        return clientFluidEntries;
    }

    public int clientInventories() {
        return clientInventories;
    }

    public boolean clientCanCraft() {
        return clientCanCraft;
    }

    public int clientVersion() {
        return clientVersion;
    }

    // ========= Client → server actions (server-authoritative) =========

    public void handleAction(ServerPlayer sp, FontActionPayload.Action action, ItemStack proto) {
        TarNetwork net = network();
        ItemStack carried = getCarried();
        switch (action) {
            case TAKE_STACK, TAKE_HALF -> {
                // A take needs an empty cursor or one holding the same item and components.
                // Anything else is ignored.
                if (proto.isEmpty() || !carried.isEmpty() && !ItemStack.isSameItemSameComponents(carried, proto)) return;
                int max = proto.getMaxStackSize();
                int want = (action == FontActionPayload.Action.TAKE_STACK) ? max
                        // Half of what's available (up to a stack), rounded up.
                        : (int) ((Math.min(net.countContents().getOrDefault(ItemKey.of(proto), 0L), max) + 1) / 2);
                // Never more than the cursor stack still has room for.
                want = Math.min(want, max - carried.getCount());
                if (want <= 0) return;
                ItemStack got = net.extract(proto, want);
                if (got.isEmpty()) return;
                if (carried.isEmpty()) setCarried(got);
                else {
                    carried.grow(got.getCount());
                    setCarried(carried);
                }
            }
            case TAKE_TO_INVENTORY -> {
                if (proto.isEmpty()) return;
                // Take no more than the inventory has room for.
                int room = roomInInventory(sp.getInventory(), proto);
                if (room <= 0) return;
                ItemStack got = net.extract(proto, Math.min(room, proto.getMaxStackSize()));
                if (!got.isEmpty()) {
                    // Inventory.add shrinks the stack it is given, so a non-empty got afterwards
                    // is what did not fit.
                    sp.getInventory().add(got);
                    if (!got.isEmpty()) { // didn't all fit after all: give it back
                        ItemStack rest = net.insert(got);
                        if (!rest.isEmpty()) sp.drop(rest, false);
                    }
                }
            }
            case INSERT_CARRIED -> {
                if (!carried.isEmpty()) setCarried(net.insert(carried));
            }
            case INSERT_CARRIED_ONE -> {
                if (!carried.isEmpty()) {
                    // The cursor loses its item only when the pool took the single item whole.
                    ItemStack rest = net.insert(carried.copyWithCount(1));
                    if (rest.isEmpty()) {
                        carried.shrink(1);
                        setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
                    }
                }
            }
            case CLEAR_GRID -> clearGridToNetwork(sp);
            case TOGGLE_POOL_OFFERINGS -> {
                if (fontEntity() instanceof ScryingFontBlockEntity font) font.toggleBurnFromPool();
            }
        }
        // Marked dirty after every action, rejected ones included.
        dirty = true;
        broadcastChanges();
    }

    /** A fluid container that currently holds no fluid. */
    public static boolean isEmptyContainer(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Checked as a single item, matching the one-item fills and pours below.
        ItemStack one = stack.copyWithCount(1);
        return FluidUtil.getFluidHandler(one).isPresent()
                && FluidUtil.getFluidContained(one).isEmpty();
    }

    /** Whether a single item of this stack holds any fluid. */
    public static boolean holdsFluid(ItemStack stack) {
        return !stack.isEmpty() && FluidUtil
                .getFluidContained(stack.copyWithCount(1)).isPresent();
    }

    public void handleFluidAction(ServerPlayer sp, FluidActionPayload.Action action, FluidStack fluid) {
        TarNetwork net = network();
        ItemStack carried = getCarried();
        switch (action) {
            case FILL, FILL_TO_INVENTORY -> {
                if (fluid.isEmpty()) return;
                boolean toInventory = action == FluidActionPayload.Action.FILL_TO_INVENTORY;
                // Fill the held empty container if there is one; otherwise draw a bucket from the
                // network, which goes back to the pool if the fill fails.
                boolean carriedContainer = isEmptyContainer(carried);
                // A cursor holding something that is not an empty container can only receive the
                // fill when it goes to the inventory.
                if (!carriedContainer && !carried.isEmpty() && !toInventory) return; // full/dirty carried, no inventory target
                ItemStack container = carriedContainer ? carried.copyWithCount(1)
                        : net.extract(new ItemStack(Items.BUCKET), 1);
                if (container.isEmpty()) {
                    sp.displayClientMessage(Component.translatable("gui.gardatec.fluid.no_bucket"), true);
                    return;
                }
                // The amount is bounded only by what the container holds; true executes the fill.
                var result = FluidUtil.tryFillContainer(container,
                        net.source(fluid), Integer.MAX_VALUE, sp, true);
                if (!result.isSuccess()) {
                    // A bucket drawn from the network goes back. A carried container needs
                    // nothing, because only a copy was filled.
                    if (!carriedContainer) giveBackToPool(sp, net, container);
                    sp.displayClientMessage(Component.translatable(
                            "gui.gardatec.fluid.cant_fill", fluid.getHoverName()), true);
                    return;
                }
                ItemStack filled = result.getResult();
                if (carriedContainer) {
                    carried.shrink(1);
                    setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
                }
                // The filled item goes to the inventory when asked, or when the cursor still holds
                // more empty containers.
                if (toInventory || !getCarried().isEmpty()) {
                    // Whatever the inventory rejects, or only partly takes, is dropped at the
                    // player's feet.
                    if (!sp.getInventory().add(filled) || !filled.isEmpty()) sp.drop(filled, false);
                } else {
                    setCarried(filled);
                }
            }
            case POUR_CARRIED -> {
                if (!holdsFluid(carried)) return;
                // Pours one item at a time; the remaining stack stays on the cursor.
                var result = FluidUtil.tryEmptyContainer(carried.copyWithCount(1),
                        net.sink(), Integer.MAX_VALUE, sp, true);
                if (!result.isSuccess()) {
                    sp.displayClientMessage(Component.translatable("gui.gardatec.fluid.no_room"), true);
                    return;
                }
                ItemStack emptied = result.getResult();
                carried.shrink(1);
                if (carried.isEmpty()) {
                    setCarried(emptied);
                } else {
                    setCarried(carried);
                    if (!emptied.isEmpty()) {
                        // The emptied item cannot join the cursor stack, so it goes to the
                        // inventory or the ground.
                        if (!sp.getInventory().add(emptied) || !emptied.isEmpty()) sp.drop(emptied, false);
                    }
                }
            }
        }
        dirty = true;
        broadcastChanges();
    }

    /** Route a refund/undo: back to the pool, then the inventory, then at the player's feet. */
    private static void giveBackToPool(ServerPlayer sp, TarNetwork net, ItemStack stack) {
        ItemStack rest = net.insert(stack);
        if (!rest.isEmpty() && !sp.getInventory().add(rest)) sp.drop(rest, false);
    }

    public void handleTrayAction(ServerPlayer sp, TrayActionPayload p) {
        TarNetwork net = network();
        if (p.action() == TrayActionPayload.Action.SELECT) {
            // A negative view clears the selection.
            selectedPos = p.view() < 0 ? null : p.pos();
            return;
        }
        var b = net.find(p.pos());
        // Only live machines in the scanned network accept tray clicks, and the slot index must be
        // within range.
        if (b == null || b.kind() != BoundInventory.Kind.MACHINE || !b.alive()) return;
        if (p.slot() < 0 || p.slot() >= b.slots().size()) return;
        var ref = b.slots().get(p.slot());
        IItemHandler h = ref.handler();
        int slot = ref.slot();
        ItemStack inSlot = h.getStackInSlot(slot);
        ItemStack carried = getCarried();
        switch (p.action()) {
            case LEFT -> {
                if (carried.isEmpty()) {
                    if (!inSlot.isEmpty()) setCarried(h.extractItem(slot, inSlot.getMaxStackSize(), false));
                } else {
                    setCarried(h.insertItem(slot, carried, false));
                }
            }
            case RIGHT -> {
                if (carried.isEmpty()) {
                    // Half rounded up, so 5 in the slot takes 3.
                    if (!inSlot.isEmpty()) setCarried(h.extractItem(slot, (inSlot.getCount() + 1) / 2, false));
                } else if (h.insertItem(slot, carried.copyWithCount(1), false).isEmpty()) {
                    carried.shrink(1);
                    setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
                }
            }
            case QUICK_MOVE -> {
                if (inSlot.isEmpty()) return;
                ItemStack got = h.extractItem(slot, inSlot.getMaxStackSize(), false);
                ItemStack rest = net.insert(got);
                // Return whatever the pool refused: player inventory first, then back into
                // the machine, then at their feet.
                if (!rest.isEmpty()) sp.getInventory().add(rest);
                if (!rest.isEmpty()) rest = h.insertItem(slot, rest, false);
                if (!rest.isEmpty()) sp.drop(rest, false);
            }
            default -> { return; }
        }
        dirty = true;
        broadcastChanges();
    }

    /**
     * Fill the crafting grid with the given recipe layout.
     *
     * The grid is first emptied into the pool (stopping if something doesn't fit), then each
     * slot takes one alternative from the pool or the player's inventory. With {@code max},
     * each slot gets as many as the scarcest ingredient allows, up to a stack.
     */
    public void fillGrid(ServerPlayer sp, List<List<ItemStack>> wanted, boolean max) {
        TarNetwork net = network();
        if (!net.hasCraftingTable()) {
            sp.displayClientMessage(Component.translatable("gui.gardatec.no_crafting_table"), true);
            return;
        }
        Inventory inventory = sp.getInventory();
        // Leftover grid contents go to the pool, then the inventory. If anything still remains, it
        // stays in its slot and the fill stops, so nothing is placed on top of it.
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.getItem(i);
            if (stack.isEmpty()) continue;
            ItemStack rest = net.insert(stack);
            if (!rest.isEmpty()) inventory.add(rest);
            craftSlots.setItem(i, rest.isEmpty() ? ItemStack.EMPTY : rest);
            if (!rest.isEmpty()) return;
        }

        // Availability is one pool — the network with the player's own inventory folded in.
        Map<ItemKey, Long> available = net.countWithFillsFor(wanted);
        for (ItemStack s : inventory.items) {
            if (!s.isEmpty()) available.merge(ItemKey.of(s), (long) s.getCount(), Long::sum);
        }
        // Widen the alternatives to what is actually available.
        wanted = LooseMatch.widen(wanted, available.keySet());
        int size = Math.min(wanted.size(), craftSlots.getContainerSize());
        ItemKey[] chosen = new ItemKey[size];
        Map<ItemKey, Integer> uses = new HashMap<>();
        for (int i = 0; i < size; i++) {
            ItemKey best = null;
            long bestLeft = 0;
            // Starting as precious lets the first non-precious candidate win over any precious
            // one. Among equals, the one with more left wins.
            boolean bestPrecious = true;
            // Prefer non-precious alternatives, then the one with the most left.
            for (ItemStack alt : wanted.get(i)) {
                if (alt.isEmpty()) continue;
                ItemKey k = ItemKey.of(alt);
                // uses counts grid slots already given this key, one item each per craft.
                long left = available.getOrDefault(k, 0L) - uses.getOrDefault(k, 0);
                if (left <= 0) continue;
                boolean precious = LooseMatch.isPrecious(alt);
                if (best == null || (bestPrecious && !precious)
                        || (precious == bestPrecious && left > bestLeft)) {
                    best = k;
                    bestLeft = left;
                    bestPrecious = precious;
                }
            }
            if (best != null) {
                chosen[i] = best;
                uses.merge(best, 1, Integer::sum);
            }
        }

        int crafts = 1;
        if (max && !uses.isEmpty()) {
            long limit = Integer.MAX_VALUE;
            for (var e : uses.entrySet()) {
                // Each key allows its stock divided by the slots using it, and no more than a
                // stack. For example, 50 planks in 4 slots allow 12 crafts.
                limit = Math.min(limit, available.getOrDefault(e.getKey(), 0L) / e.getValue());
                limit = Math.min(limit, e.getKey().proto().getMaxStackSize());
            }
            // At least 1. A key is chosen only while stock is left, so stock never falls below its
            // use count.
            crafts = (int) Math.max(1, limit);
        }

        for (int i = 0; i < size; i++) {
            if (chosen[i] == null) continue;
            ItemStack proto = chosen[i].proto();
            int got = net.extract(proto, crafts).getCount();
            // The pool is drawn first; the player's inventory makes up the shortfall.
            if (got < crafts) got += takeFromInventory(inventory, proto, crafts - got);
            // A slot gets whatever was obtained, even if short.
            if (got > 0) craftSlots.setItem(i, proto.copyWithCount(got));
        }
        dirty = true;
        broadcastChanges();
    }

    /**
     * Load a machine's slots and tanks from the pool and the player's inventory; the loader
     * reports why it couldn't, if it couldn't.
     */
    public void fillMachine(ServerPlayer sp, BlockPos pos, List<List<ItemStack>> inputs, List<FluidStack> fluids) {
        TarNetwork net = network();
        BoundInventory machine = net.find(pos);
        if (machine == null || machine.kind() != BoundInventory.Kind.MACHINE) {
            sp.displayClientMessage(Component.translatable("gui.gardatec.fill.no_machine"), true);
            return;
        }
        Inventory inventory = sp.getInventory();
        Component error = MachineLoader.load(sp.level(), machine, inputs, fluids, new MachineLoader.Source() {
            @Override
            public Map<ItemKey, Long> snapshot(List<List<ItemStack>> wanted) {
                Map<ItemKey, Long> available = snapshot();
                // Also count what the network's fluids can fill for the wanted items.
                return TarNetwork.withFills(available, net.countFluids(), TarNetwork.flatten(wanted));
            }

            @Override
            public long fluidAmount(FluidStack fluid) {
                return net.fluidAmount(fluid);
            }

            @Override
            public int drainFluid(FluidStack fluid, int amount) {
                return net.drainFluid(fluid, amount, false);
            }

            @Override
            public void giveBackFluid(FluidStack fluid) {
                net.insertFluid(fluid, false);
            }

            @Override
            public Map<ItemKey, Long> snapshot() {
                Map<ItemKey, Long> available = new HashMap<>(net.countContents());
                for (ItemStack s : inventory.items) {
                    if (!s.isEmpty()) available.merge(ItemKey.of(s), (long) s.getCount(), Long::sum);
                }
                return available;
            }

            @Override
            public int take(ItemStack proto, int amount) {
                int got = net.extract(proto, amount).getCount();
                if (got < amount) got += takeFromInventory(inventory, proto, amount - got);
                return got;
            }

            @Override
            public void giveBack(ItemStack stack) {
                // Pool first, inventory second, ground last.
                ItemStack rest = net.insert(stack);
                if (!rest.isEmpty()) inventory.add(rest);
                if (!rest.isEmpty()) sp.drop(rest, false);
            }
        });
        if (error != null) sp.displayClientMessage(error, true);
        dirty = true;
        broadcastChanges();
    }

    /** Pull up to {@code amount} of a prototype from the player's own inventory. */
    private static int takeFromInventory(Inventory inventory, ItemStack proto, int amount) {
        int taken = 0;
        // Only the main inventory and hotbar are searched; armor and offhand are left alone.
        for (int i = 0; i < inventory.items.size() && taken < amount; i++) {
            ItemStack s = inventory.items.get(i);
            if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, proto)) continue;
            int n = Math.min(amount - taken, s.getCount());
            s.shrink(n);
            taken += n;
        }
        if (taken > 0) inventory.setChanged();
        return taken;
    }

    /** How much of this item fits in the inventory, capped at one stack. */
    private static int roomInInventory(Inventory inventory, ItemStack proto) {
        int room = 0;
        int max = proto.getMaxStackSize();
        for (int i = 0; i < inventory.items.size(); i++) {
            ItemStack s = inventory.items.get(i);
            if (s.isEmpty()) room += max;
            else if (ItemStack.isSameItemSameComponents(s, proto)) {
                // Uses the smaller of the two stack limits.
                room += Math.max(0, Math.min(max, s.getMaxStackSize()) - s.getCount());
            }
            if (room >= max) return max;
        }
        return room;
    }

    private void clearGridToNetwork(ServerPlayer sp) {
        TarNetwork net = network();
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.getItem(i);
            if (stack.isEmpty()) continue;
            ItemStack rest = net.insert(stack);
            if (!rest.isEmpty()) sp.getInventory().add(rest);
            craftSlots.setItem(i, rest.isEmpty() ? ItemStack.EMPTY : rest);
        }
    }

    // ========= Crafting grid refill =========

    /**
     * Called by the result slot after a craft: try to pull replacements from the network.
     * {@code before} is a snapshot of the grid taken before the craft removed ingredients.
     */
    void refillGrid(ItemStack[] before) {
        if (player.level().isClientSide) return;
        TarNetwork net = network();
        if (net.isEmpty()) return;
        for (int i = 0; i < before.length; i++) {
            // Only slots the craft emptied are refilled, with one item of what was there before;
            // slots that still hold something are left alone.
            if (before[i].isEmpty() || !craftSlots.getItem(i).isEmpty()) continue;
            // Pull one more of what was consumed.
            ItemStack got = net.extract(before[i], 1);
            if (!got.isEmpty()) craftSlots.setItem(i, got);
        }
        dirty = true;
    }

    // ========= Batch craft: right-click / shift-click on the result slot =========

    @Override
    public void clicked(int slotId, int button, ClickType type, Player clicker) {
        boolean shift = type == ClickType.QUICK_MOVE;
        // Right-click on the result batch-crafts onto the cursor instead of the vanilla pickup.
        boolean right = type == ClickType.PICKUP && button == 1;

        // Handled on both sides. The client does no local prediction, and the server batch-crafts
        // when the click arrives.
        if (slotId == RESULT_SLOT && (shift || right)) {
            if (clicker instanceof ServerPlayer sp) batchCraft(sp, shift);
            return;
        }
        super.clicked(slotId, button, type, clicker);
    }

    /**
     * Craft repeatedly from the CURRENT grid, into the inventory (shift) or onto the cursor,
     * until the result changes or there is no more room. Evaluated fresh each pass, so an
     * ingredient running out stops the loop.
     */
    private void batchCraft(ServerPlayer sp, boolean toInventory) {
        ItemStack shown = resultSlots.getItem(RESULT_SLOT).copy();
        if (shown.isEmpty() || lastRecipe == null) return;
        int max = shown.getMaxStackSize();
        int limit;
        if (toInventory) {
            // Shift-crafting is capped at a configured number of stacks.
            limit = max * GardatecConfig.SERVER.shiftCraftStacks.get();
        } else {
            ItemStack carried = getCarried();
            if (!carried.isEmpty() && !ItemStack.isSameItemSameComponents(carried, shown)) return;
            // Only as much as the cursor stack still has room for.
            limit = max - carried.getCount();
        }

        Level level = sp.level();
        Slot result = slots.get(RESULT_SLOT);
        int made = 0;
        // While set, slotsChanged skips its recompute. Otherwise every take would rebuild the
        // result, re-send recipe choices and slot packets in the middle of the loop, and replace
        // the result the loop is working from.
        batching = true;
        try {
            while (true) {
                ItemStack next = resultSlots.getItem(RESULT_SLOT);
                if (next.isEmpty() || !ItemStack.isSameItemSameComponents(next, shown)) break;
                int per = next.getCount();
                // Only whole crafts that keep the total within the limit.
                if (made + per > limit) break;
                // Stops before a craft whose output the inventory could not fully hold.
                if (toInventory && roomInInventory(sp.getInventory(), next) < per) break;

                // The live grid is the truth: if an ingredient ran out, the result is now
                // something else entirely and the next pass stops.
                ItemStack got = result.safeTake(per, per, sp);
                if (got.isEmpty()) break;
                made += got.getCount();
                if (toInventory) {
                    moveItemStackTo(got, INV_START, HOTBAR_END, true);
                    // Anything the inventory slots could not take is dropped.
                    if (!got.isEmpty()) sp.drop(got, false);
                } else {
                    ItemStack c = getCarried();
                    if (c.isEmpty()) setCarried(got);
                    else {
                        c.grow(got.getCount());
                        setCarried(c);
                    }
                }

                // The take consumed the inputs; compute the NEXT result by hand.
                CraftingInput input = craftSlots.asCraftInput();
                // Only the recipe that made the first result is tried. If the shrunken grid now
                // fits a different recipe or none, the result becomes empty or different, and the
                // next pass breaks.
                ItemStack again = lastRecipe.value().matches(input, level)
                        ? lastRecipe.value().assemble(input, level.registryAccess()) : ItemStack.EMPTY;
                resultSlots.setItem(RESULT_SLOT, again);
            }
        } finally {
            batching = false;
        }
        // Once batching ends, the full recompute restores the proper result, recipe choices and
        // client slot.
        updateCraftingResult(sp);
        dirty = true;
        broadcastChanges();
    }

    @Override
    public void slotsChanged(Container container) {
        if (batching) return; // batchCraft recomputes the result itself
        if (container == craftSlots && player instanceof ServerPlayer sp) {
            updateCraftingResult(sp);
        }
    }

    /** Recipe choices last sent to the client. */
    private List<ResourceLocation> sentChoices = List.of();
    @Nullable
    private ResourceLocation sentChoice;

    /** Ship the current match set (if it changed) with the choice that produced the result. */
    private void sendRecipeChoices(ServerPlayer sp, List<RecipeHolder<CraftingRecipe>> matches,
                                   @Nullable RecipeHolder<CraftingRecipe> shown) {
        // A single match sends an empty list, so the picker only appears when there is a real
        // choice.
        List<ResourceLocation> ids = matches.size() > 1 ? matches.stream().map(RecipeHolder::id).toList() : List.of();
        ResourceLocation shownId = shown == null ? null : shown.id();
        // Resent only when the match set or the shown recipe changed.
        if (ids.equals(sentChoices) && Objects.equals(shownId, sentChoice)) return;
        sentChoices = ids;
        sentChoice = shownId;
        var input = craftSlots.asCraftInput();
        List<ItemStack> outputs = new ArrayList<>(ids.size());
        int selected = -1;
        for (int i = 0; i < ids.size(); i++) {
            outputs.add(matches.get(i).value().assemble(input, sp.level().registryAccess()));
            if (ids.get(i).equals(shownId)) selected = i;
        }
        PacketDistributor.sendToPlayer(sp,
                new RecipeChoicesPayload(containerId, ids, outputs, selected));
    }

    /** A serverbound choice among the recipes last sent: accept it and re-derive the result. */
    public void chooseRecipe(ServerPlayer sp, ResourceLocation id) {
        // Only ids from the last set sent to this client are accepted.
        if (!sentChoices.contains(id)) return;
        chosenRecipe = id;
        updateCraftingResult(sp);
    }

    private List<ResourceLocation> clientChoiceIds = List.of();
    private List<ItemStack> clientChoiceOutputs = List.of();
    private int clientChoice = -1;

    public void receiveRecipeChoices(RecipeChoicesPayload payload) {
        clientChoiceIds = List.copyOf(payload.ids());
        clientChoiceOutputs = List.copyOf(payload.outputs());
        clientChoice = payload.selected();
    }

    public List<ResourceLocation> clientChoiceIds() {
        return clientChoiceIds;
    }

    public List<ItemStack> clientChoiceOutputs() {
        return clientChoiceOutputs;
    }

    public int clientChoice() {
        return clientChoice;
    }

    /**
     * Recompute the result — but only if a crafting-table node is in range. With tables gone,
     * the browser keeps working and recipes stop working: a lost node must degrade, not break.
     */
    private void updateCraftingResult(ServerPlayer sp) {
        Level level = sp.level();
        CraftingInput input = craftSlots.asCraftInput();
        ItemStack result = ItemStack.EMPTY;
        lastRecipe = null;
        if (!network().hasCraftingTable()) {
            sendRecipeChoices(sp, List.of(), null);
            resultSlots.setItem(RESULT_SLOT, result);
            // setRemoteSlot records what the client is being told, so the explicit packet and the
            // vanilla change tracking agree and the slot is not sent twice.
            setRemoteSlot(RESULT_SLOT, result);
            sp.connection.send(new ClientboundContainerSetSlotPacket(
                    containerId, incrementStateId(), RESULT_SLOT, result));
            return;
        }
        // Every match, not the first: several recipes can fit one grid, and the player may
        // pick any of them.
        List<RecipeHolder<CraftingRecipe>> matches = new ArrayList<>(level.getServer().getRecipeManager()
                .getRecipesFor(RecipeType.CRAFTING, input, level));
        // Recipes whose output is empty or belongs to a disabled feature are dropped, so neither
        // the picker nor the result slot offers them.
        matches.removeIf(h -> !h.value().assemble(input, level.registryAccess()).isItemEnabled(level.enabledFeatures())
                || h.value().assemble(input, level.registryAccess()).isEmpty());
        // Preference order: the recipe the player picked, then vanilla's own choice if it survived
        // the filter, then the first match.
        Optional<RecipeHolder<CraftingRecipe>> recipe = matches.stream()
                .filter(h -> h.id().equals(chosenRecipe)).findFirst()
                .or(() -> level.getServer().getRecipeManager()
                        .getRecipeFor(RecipeType.CRAFTING, input, level)
                        .filter(matches::contains))
                .or(() -> matches.stream().findFirst());
        // The picker mirrors the match ORDER, so its indices mean the same on both sides.
        sendRecipeChoices(sp, matches, recipe.orElse(null));
        if (recipe.isPresent()) {
            RecipeHolder<CraftingRecipe> holder = recipe.get();
            // The vanilla recipe-use check can refuse a recipe the player may not craft; the
            // result then stays empty.
            if (resultSlots.setRecipeUsed(level, sp, holder)) {
                ItemStack assembled = holder.value().assemble(input, level.registryAccess());
                if (assembled.isItemEnabled(level.enabledFeatures())) {
                    result = assembled;
                    lastRecipe = holder;
                }
            }
        }
        resultSlots.setItem(RESULT_SLOT, result);
        setRemoteSlot(RESULT_SLOT, result);
        sp.connection.send(new ClientboundContainerSetSlotPacket(
                containerId, incrementStateId(), RESULT_SLOT, result));
    }

    // ========= Shift-click =========

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index == RESULT_SLOT) {
            access.execute((level, pos) -> stack.getItem().onCraftedBy(stack, level, player));
            if (!moveItemStackTo(stack, INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            // Nothing moved, so the craft is not counted as taken.
            if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
            return original;
        }

        // The client never predicts pool moves; the server's result reaches it through sync.
        if (player.level().isClientSide) return ItemStack.EMPTY; // the network is server-side only

        if (index < INV_START) {
            // Grid → pool, leftovers back to the player.
            ItemStack rest = network().insert(stack);
            if (!rest.isEmpty()) moveItemStackTo(rest, INV_START, HOTBAR_END, false);
            slot.setByPlayer(rest.isEmpty() ? ItemStack.EMPTY : rest);
        } else {
            // Fill the SELECTED machine first, then the pool; what neither takes stays in the slot.
            ItemStack rest = stack.copy();
            // The selected machine is used only while it is still a live machine in the network.
            if (selectedPos != null) {
                BoundInventory sel = network().find(selectedPos);
                if (sel != null && sel.kind() == BoundInventory.Kind.MACHINE && sel.alive()) {
                    rest = insertIntoMachine(sel, rest);
                }
            }
            rest = network().insert(rest);
            // Anything neither the machine nor the pool accepted stays in the player's slot.
            slot.setByPlayer(rest.isEmpty() ? ItemStack.EMPTY : rest);
        }
        dirty = true;
        // Always returning EMPTY ends vanilla's quick-move loop after one pass, even when part of
        // the stack stayed in the slot.
        return ItemStack.EMPTY;
    }

    /** Input slots first, then fuel slots. */
    private static ItemStack insertIntoMachine(BoundInventory machine, ItemStack stack) {
        ItemStack rest = stack;
        // Two passes: every input slot is tried before any fuel slot.
        for (BoundInventory.Role pass : new BoundInventory.Role[]{BoundInventory.Role.INPUT, BoundInventory.Role.FUEL}) {
            List<BoundInventory.SlotRef> refs = machine.slots();
            for (int i = 0; i < refs.size(); i++) {
                if (rest.isEmpty()) return ItemStack.EMPTY;
                if (machine.role(i) != pass) continue;
                var r = refs.get(i);
                rest = r.handler().insertItem(r.slot(), rest, false);
            }
        }
        return rest;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click collecting never pulls from the result slot.
        return slot.container != resultSlots && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public boolean stillValid(Player player) {
        if (remote) {
            // A remote board stays open while it is paid for, still carried, and the font exists.
            return !boardStarved && SpiritBoardItem.carriesBoardFor(player, fontPos) && fontEntity() != null;
        }
        return stillValid(access, player, ModBlocks.SCRYING_FONT.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player.level().isClientSide) return;
        // Dropping the caches first means leftovers go into a freshly scanned network.
        invalidate();

        TarNetwork net = network();
        // Dead or disconnected players cannot receive items, so their leftovers are dropped
        // instead.
        boolean gone = !player.isAlive() || (player instanceof ServerPlayer sp && sp.hasDisconnected());
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            // Removing without an update keeps slotsChanged from recomputing the result during
            // teardown.
            ItemStack stack = craftSlots.removeItemNoUpdate(i);
            if (stack.isEmpty()) continue;
            // Grid leftovers go back to the pool, then to the player.
            ItemStack rest = net.insert(stack);
            if (rest.isEmpty()) continue;
            if (gone) player.drop(rest, false);
            else player.getInventory().placeItemBackInInventory(rest);
        }
    }
}
