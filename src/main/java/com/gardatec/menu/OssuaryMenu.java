package com.gardatec.menu;

import com.gardatec.block.ReliquaryBlock;
import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Lists the contract inventories of several reliquaries, a page at a time,
 * above the player's inventory.
 *
 * On the server the slots wrap the reliquaries' real contract inventories; on
 * the client they wrap local mirrors that accept only contracts, one per slot.
 * Only slots on the current page and within an entry's unlocked count are
 * active, and shift-clicking a contract from the player's inventory puts it
 * one at a time into free active slots.
 */
public class OssuaryMenu extends AbstractContainerMenu {

    /** Entries shown per page. */
    public static final int PER_PAGE = 3;
    /** Slots per row. */
    public static final int COLS = 9;
    /**
     * Two rows per entry, so 18 slots each.
     */
    public static final int SLOTS_PER = COLS * 2;
    public static final int IMAGE_WIDTH = 176;
    /** Total height of the screen. */
    public static final int IMAGE_HEIGHT = 258;
    /** Where the entries start, below the screen's title. */
    public static final int LIST_Y = 18;
    /** Vertical space taken by one entry. */
    public static final int ENTRY_H = 48;
    /** Offset of an entry's slots below its header. */
    public static final int SLOTS_DY = 11;
    /** Top of the player's inventory. */
    public static final int INV_Y = 176;

    /**
     * NULL on the client, where stillValid then always passes.
     */
    private final ContainerLevelAccess access;
    private final List<Entry> entries;
    /** How many slots belong to the entries. Everything after is the player's. */
    private final int contractSlotCount;
    /**
     * Changed on the server by clickMenuButton and on the client by setPageClient; the two must
     * agree, or the sides disagree on which slots are active.
     */
    private int page;

    /** A reliquary: where it is, its first target machine and that machine's state, its name, unlocked slots and machine count. */
    public record Entry(BlockPos reliquary, BlockPos machine, BlockState machineState, String name,
                        int unlocked, int machines) {
        /**
         * Field order must match read; the name is capped at 128 characters and the machine state
         * travels as its global block-state id.
         */
        void write(RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(reliquary);
            buf.writeBlockPos(machine);
            buf.writeVarInt(Block.getId(machineState));
            buf.writeUtf(name, 128);
            buf.writeVarInt(unlocked);
            buf.writeVarInt(machines);
        }

        static Entry read(RegistryFriendlyByteBuf buf) {
            return new Entry(buf.readBlockPos(), buf.readBlockPos(), Block.stateById(buf.readVarInt()),
                    buf.readUtf(128), buf.readVarInt(), buf.readVarInt());
        }
    }

    private OssuaryMenu(int id, Inventory inv, ContainerLevelAccess access, List<Entry> entries,
                        List<IItemHandler> handlers, List<ReliquaryBlockEntity> live) {
        super(ModMenus.OSSUARY.get(), id);
        this.access = access;
        this.entries = List.copyOf(entries);

        for (int e = 0; e < entries.size(); e++) {
            final int entryIndex = e;
            final Entry entry = entries.get(e);
            // Null on the client, which has no block entities to check.
            final ReliquaryBlockEntity be = live == null ? null : live.get(e);
            int onPage = e % PER_PAGE;
            for (int i = 0; i < SLOTS_PER; i++) {
                final int slotIndex = i;
                // Entry 4, slot 10: onPage is 1, so x = 8 + 1 * 18 = 26 and y = 18 + 48 + 11 + 18
                // = 95.
                int x = 8 + (i % COLS) * 18;
                int y = LIST_Y + onPage * ENTRY_H + SLOTS_DY + (i / COLS) * 18;
                // Slots for every entry are added up front; entries on different pages share
                // screen positions, and isActive hides all but the current page.
                addSlot(new SlotItemHandler(handlers.get(e), i, x, y) {
                    @Override public boolean isActive() {
                        // Only the current page's slots, up to the entry's unlocked count.
                        return entryIndex / PER_PAGE == page && slotIndex < entry.unlocked();
                    }

                    // Identity check: a different block entity now at the same position counts as
                    // gone.
                    private boolean present() {
                        // The reliquary is still in the world at its position.
                        return be == null || (!be.isRemoved() && be.getLevel() != null
                                && be.getLevel().getBlockEntity(be.getBlockPos()) == be);
                    }

                    // On the server this refuses changes to a reliquary that was removed or
                    // replaced while the menu is open.
                    @Override public boolean mayPlace(ItemStack stack) {
                        return isActive() && present() && super.mayPlace(stack);
                    }

                    @Override public boolean mayPickup(Player player) {
                        return isActive() && present() && super.mayPickup(player);
                    }
                });
            }
        }
        // Slot i of entry e is menu index e * 18 + i; with 4 entries the player's slots start at
        // 72.
        contractSlotCount = entries.size() * SLOTS_PER;

        // Player inventory and hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35 here, then hotbar 0 to 8 drawn 4 pixels lower.
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, INV_Y + 3 * 18 + 4));
        }
    }

    /** Server-side: names the boxes, and gives the menu their real inventories. */
    public static OssuaryMenu server(int id, Inventory inv, Level level, BlockPos ossuaryPos,
                                     List<ReliquaryBlockEntity> reliquaries) {
        List<Entry> entries = new ArrayList<>();
        List<IItemHandler> handlers = new ArrayList<>();
        for (ReliquaryBlockEntity r : reliquaries) {
            entries.add(entryFor(level, r));
            handlers.add(r.contractInventory());
        }
        return new OssuaryMenu(id, inv, ContainerLevelAccess.create(level, ossuaryPos),
                entries, handlers, reliquaries);
    }

    /** What the client needs to paint one, beyond what a slot says. */
    public static Entry entryFor(Level level, ReliquaryBlockEntity r) {
        BlockPos pos = r.getBlockPos();
        List<BlockPos> targets = ReliquaryBlock.targets(level, pos, r.getBlockState());
        // With no targets the reliquary's own position stands in as the machine, and the machine
        // count is 0.
        BlockPos machine = targets.isEmpty() ? pos : targets.get(0);
        return new Entry(pos, machine, level.getBlockState(machine),
                r.customNameString(), r.unlocked(), targets.size());
    }

    /** Client-side: the entries are read from the buffer, and the slots are backed by local mirrors. */
    public static OssuaryMenu fromNetwork(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Entry> entries = new ArrayList<>(n);
        List<IItemHandler> mirrors = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            entries.add(Entry.read(buf));
            mirrors.add(new ItemStackHandler(SLOTS_PER) {
                @Override public boolean isItemValid(int slot, ItemStack stack) {
                    return ReliquaryBlockEntity.isContract(stack);
                }

                // One contract per mirror slot.
                @Override public int getSlotLimit(int slot) { return 1; }
            });
        }
        return new OssuaryMenu(id, inv, ContainerLevelAccess.NULL, entries, mirrors, null);
    }

    /** Writes the entry count followed by each reliquary's entry, as {@link #fromNetwork} reads them. */
    public static void writeEntries(RegistryFriendlyByteBuf buf, Level level, List<ReliquaryBlockEntity> reliquaries) {
        buf.writeVarInt(reliquaries.size());
        for (ReliquaryBlockEntity r : reliquaries) {
            entryFor(level, r).write(buf);
        }
    }

    public List<Entry> entries() { return entries; }

    public int page() { return page; }

    /**
     * At least one page even with no entries; 7 entries make 3 pages.
     */
    public int pages() { return Math.max(1, (entries.size() + PER_PAGE - 1) / PER_PAGE); }

    @Override public boolean clickMenuButton(Player player, int id) {
        // Button 0 goes back, 1 forward; any other id keeps the page and still reports success.
        int next = id == 0 ? page - 1 : id == 1 ? page + 1 : page;
        if (next < 0 || next >= pages()) return false;
        page = next;
        return true;
    }

    /** Sets the page shown on the client, clamped to the valid range. */
    public void setPageClient(int page) {
        this.page = Math.max(0, Math.min(page, pages() - 1));
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index < contractSlotCount) {
            // A contract out of a box goes into the player's inventory.
            if (!moveItemStackTo(stack, contractSlotCount, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Only contracts move from the player's inventory, one per free active slot.
            if (!ReliquaryBlockEntity.isContract(stack)) return ItemStack.EMPTY;
            boolean moved = false;
            for (int i = 0; i < contractSlotCount && !stack.isEmpty(); i++) {
                Slot target = slots.get(i);
                if (target.isActive() && !target.hasItem() && target.mayPlace(stack)) {
                    // One contract per slot, until the stack runs out or no free active slot is
                    // left.
                    target.setByPlayer(stack.split(1));
                    moved = true;
                }
            }
            if (!moved) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // Returning EMPTY when nothing moved stops the repeated shift-click loop from calling this
        // again.
        return stack.getCount() == original.getCount() ? ItemStack.EMPTY : original;
    }

    @Override public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.OSSUARY.get());
    }
}
