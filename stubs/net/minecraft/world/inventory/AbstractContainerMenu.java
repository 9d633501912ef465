// Stand-in for Minecraft 1.21.1's AbstractContainerMenu: slots, data slots, carried stack, vanilla click handling, merging, and sync to the client twin.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int QUICKCRAFT_TYPE_CHARITABLE = 0;
    public static final int QUICKCRAFT_TYPE_GREEDY = 1;
    public static final int QUICKCRAFT_TYPE_CLONE = 2;
    public static final int QUICKCRAFT_HEADER_START = 0;
    public static final int QUICKCRAFT_HEADER_CONTINUE = 1;
    public static final int QUICKCRAFT_HEADER_END = 2;
    public static final int CARRIED_SLOT_SIZE = Integer.MAX_VALUE;

    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    private final IntList remoteDataSlots = new IntArrayList();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    @Nullable private final MenuType<?> menuType;
    public final int containerId;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new HashSet<>();
    private final List<ContainerListener> containerListeners = new ArrayList<>();
    @Nullable private ContainerSynchronizer synchronizer;
    private boolean suppressRemoteUpdates;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && player.canInteractWithBlock(pos, 4.0), true);
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerSize(Container c, int min) {
        if (c.getContainerSize() < min) throw new IllegalArgumentException("Container size " + c.getContainerSize() + " is smaller than expected " + min);
    }

    protected static void checkContainerDataCount(ContainerData d, int min) {
        if (d.getCount() < min) throw new IllegalArgumentException("Container data count " + d.getCount() + " is smaller than expected " + min);
    }

    public boolean isValidSlotIndex(int i) { return i == -1 || i == SLOT_CLICKED_OUTSIDE || i < slots.size(); }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        remoteDataSlots.add(0);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public void addSlotListener(ContainerListener l) {
        if (!containerListeners.contains(l)) {
            containerListeners.add(l);
            broadcastChanges();
        }
    }

    public void setSynchronizer(ContainerSynchronizer s) {
        synchronizer = s;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) remoteSlots.set(i, slots.get(i).getItem().copy());
        remoteCarried = getCarried().copy();
        for (int i = 0; i < dataSlots.size(); i++) remoteDataSlots.set(i, dataSlots.get(i).get());
        if (synchronizer != null) synchronizer.sendInitialData(this, remoteSlots, remoteCarried, remoteDataSlots.toIntArray());
    }

    public void removeSlotListener(ContainerListener l) { containerListeners.remove(l); }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> out = NonNullList.create();
        for (Slot s : slots) out.add(s.getItem());
        return out;
    }

    /** Sends changed slots, carried stack and data slots to listeners and the client twin. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack cur = slots.get(i).getItem();
            triggerSlotListeners(i, cur);
            synchronizeSlotToRemote(i, cur);
        }
        synchronizeCarriedToRemote();
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot d = dataSlots.get(i);
            int v = d.get();
            if (d.checkAndClearUpdateFlag()) for (ContainerListener l : containerListeners) l.dataChanged(this, i, v);
            synchronizeDataSlotToRemote(i, v);
        }
    }

    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) triggerSlotListeners(i, slots.get(i).getItem());
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot d = dataSlots.get(i);
            if (d.checkAndClearUpdateFlag()) for (ContainerListener l : containerListeners) l.dataChanged(this, i, d.get());
        }
        sendAllDataToRemote();
    }

    private void triggerSlotListeners(int i, ItemStack cur) {
        ItemStack last = lastSlots.get(i);
        if (!ItemStack.matches(last, cur)) {
            ItemStack copy = cur.copy();
            lastSlots.set(i, copy);
            for (ContainerListener l : containerListeners) l.slotChanged(this, i, copy);
        }
    }

    private void synchronizeSlotToRemote(int i, ItemStack cur) {
        if (suppressRemoteUpdates) return;
        if (!ItemStack.matches(remoteSlots.get(i), cur)) {
            ItemStack copy = cur.copy();
            remoteSlots.set(i, copy);
            if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy);
        }
    }

    private void synchronizeDataSlotToRemote(int i, int v) {
        if (suppressRemoteUpdates) return;
        if (remoteDataSlots.getInt(i) != v) {
            remoteDataSlots.set(i, v);
            if (synchronizer != null) synchronizer.sendDataChange(this, i, v);
        }
    }

    private void synchronizeCarriedToRemote() {
        if (suppressRemoteUpdates) return;
        if (!ItemStack.matches(getCarried(), remoteCarried)) {
            remoteCarried = getCarried().copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, remoteCarried);
        }
    }

    public void setRemoteSlot(int slot, ItemStack stack) { remoteSlots.set(slot, stack.copy()); }
    public void setRemoteSlotNoCopy(int slot, ItemStack stack) { if (slot >= 0 && slot < remoteSlots.size()) remoteSlots.set(slot, stack); }
    public void setRemoteCarried(ItemStack stack) { remoteCarried = stack.copy(); }

    public boolean clickMenuButton(Player player, int id) { return false; }

    public Slot getSlot(int i) { return slots.get(i); }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void setSelectedBundleItemIndex(int slot, int index) {}

    /** Handles a click (any exception is rethrown with context). */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        try {
            doClick(slotId, button, type, player);
        } catch (RuntimeException e) {
            // Failures surface as an IllegalStateException naming the menu, slot, button and click
            // type; Minecraft wraps them in a crash report instead.
            throw new IllegalStateException("Container click failed: menu " + getClass().getName() + ", slot " + slotId + ", button " + button + ", type " + type, e);
        }
    }

    private void doClick(int slotId, int button, ClickType type, Player player) {
        Inventory inventory = player.getInventory();
        if (type == ClickType.QUICK_CRAFT) {
            int prev = quickcraftStatus;
            quickcraftStatus = getQuickcraftHeader(button);
            if ((prev != 1 || quickcraftStatus != 2) && prev != quickcraftStatus) {
                resetQuickCraft();
            } else if (getCarried().isEmpty()) {
                resetQuickCraft();
            } else if (quickcraftStatus == 0) {
                quickcraftType = getQuickcraftType(button);
                if (isValidQuickcraftType(quickcraftType, player)) {
                    quickcraftStatus = 1;
                    quickcraftSlots.clear();
                } else {
                    resetQuickCraft();
                }
            } else if (quickcraftStatus == 1) {
                Slot slot = slots.get(slotId);
                ItemStack c = getCarried();
                if (canItemQuickReplace(slot, c, true) && slot.mayPlace(c) && (quickcraftType == 2 || c.getCount() > quickcraftSlots.size()) && canDragTo(slot))
                    quickcraftSlots.add(slot);
            } else if (quickcraftStatus == 2) {
                if (!quickcraftSlots.isEmpty()) {
                    if (quickcraftSlots.size() == 1) {
                        int only = quickcraftSlots.iterator().next().index;
                        resetQuickCraft();
                        doClick(only, quickcraftType, ClickType.PICKUP, player);
                        return;
                    }
                    ItemStack proto = getCarried().copy();
                    if (proto.isEmpty()) { resetQuickCraft(); return; }
                    int left = getCarried().getCount();
                    for (Slot s : quickcraftSlots) {
                        ItemStack c = getCarried();
                        if (s != null && canItemQuickReplace(s, c, true) && s.mayPlace(c) && (quickcraftType == 2 || c.getCount() >= quickcraftSlots.size()) && canDragTo(s)) {
                            int have = s.hasItem() ? s.getItem().getCount() : 0;
                            int cap = Math.min(proto.getMaxStackSize(), s.getMaxStackSize(proto));
                            int put = Math.min(getQuickCraftPlaceCount(quickcraftSlots, quickcraftType, proto) + have, cap);
                            left -= put - have;
                            s.setByPlayer(proto.copyWithCount(put));
                        }
                    }
                    proto.setCount(left);
                    setCarried(proto);
                }
                resetQuickCraft();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus != 0) {
            resetQuickCraft();
        } else if ((type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                    }
                }
            } else if (type == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            } else {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                ItemStack inSlot = slot.getItem();
                ItemStack held = getCarried();
                if (!tryItemClickBehaviourOverride(player, action, slot, inSlot, held)) {
                    if (inSlot.isEmpty()) {
                        if (!held.isEmpty()) {
                            int n = action == ClickAction.PRIMARY ? held.getCount() : 1;
                            setCarried(slot.safeInsert(held, n));
                        }
                    } else if (slot.mayPickup(player)) {
                        if (held.isEmpty()) {
                            int n = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                            Optional<ItemStack> taken = slot.tryRemove(n, Integer.MAX_VALUE, player);
                            taken.ifPresent(s -> {
                                setCarried(s);
                                slot.onTake(player, s);
                            });
                        } else if (slot.mayPlace(held)) {
                            if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                                int n = action == ClickAction.PRIMARY ? held.getCount() : 1;
                                setCarried(slot.safeInsert(held, n));
                            } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                                setCarried(inSlot);
                                slot.setByPlayer(held);
                            }
                        } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                            Optional<ItemStack> taken = slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player);
                            taken.ifPresent(s -> {
                                held.grow(s.getCount());
                                slot.onTake(player, s);
                            });
                        }
                    }
                }
                slot.setChanged();
            }
        } else if (type == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            ItemStack inv = inventory.getItem(button);
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (!inv.isEmpty() || !inSlot.isEmpty()) {
                if (inv.isEmpty()) {
                    if (slot.mayPickup(player)) {
                        inventory.setItem(button, inSlot);
                        slot.onSwapCraft(inSlot.getCount());
                        slot.setByPlayer(ItemStack.EMPTY);
                        slot.onTake(player, inSlot);
                    }
                } else if (inSlot.isEmpty()) {
                    if (slot.mayPlace(inv)) {
                        int max = slot.getMaxStackSize(inv);
                        if (inv.getCount() > max) {
                            slot.setByPlayer(inv.split(max));
                        } else {
                            inventory.setItem(button, ItemStack.EMPTY);
                            slot.setByPlayer(inv);
                        }
                    }
                } else if (slot.mayPickup(player) && slot.mayPlace(inv)) {
                    int max = slot.getMaxStackSize(inv);
                    if (inv.getCount() > max) {
                        slot.setByPlayer(inv.split(max));
                        slot.onTake(player, inSlot);
                        if (!inventory.add(inSlot)) player.drop(inSlot, true);
                    } else {
                        inventory.setItem(button, inSlot);
                        slot.setByPlayer(inv);
                        slot.onTake(player, inSlot);
                    }
                }
            }
        } else if (type == ClickType.CLONE && player.hasInfiniteMaterials() && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) {
                ItemStack s = slot.getItem();
                setCarried(s.copyWithCount(s.getMaxStackSize()));
            }
        } else if (type == ClickType.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int n = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack thrown = slot.safeTake(n, Integer.MAX_VALUE, player);
            player.drop(thrown, true);
            if (button == 1) {
                while (!thrown.isEmpty() && ItemStack.isSameItem(slot.getItem(), thrown)) {
                    thrown = slot.safeTake(n, Integer.MAX_VALUE, player);
                    player.drop(thrown, true);
                }
            }
        } else if (type == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot slot = slots.get(slotId);
            ItemStack held = getCarried();
            if (!held.isEmpty() && (!slot.hasItem() || !slot.mayPickup(player))) {
                int start = button == 0 ? 0 : slots.size() - 1;
                int step = button == 0 ? 1 : -1;
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = start; i >= 0 && i < slots.size() && held.getCount() < held.getMaxStackSize(); i += step) {
                        Slot other = slots.get(i);
                        if (other.hasItem() && canItemQuickReplace(other, held, true) && other.mayPickup(player) && canTakeItemForPickAll(held, other)) {
                            ItemStack s = other.getItem();
                            if (pass != 0 || s.getCount() != s.getMaxStackSize()) {
                                ItemStack got = other.safeTake(s.getCount(), held.getMaxStackSize() - held.getCount(), player);
                                held.grow(got.getCount());
                            }
                        }
                    }
                }
            }
        }
    }

    /** Bundles and similar items may take over a click; nothing here does. */
    protected boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack inSlot, ItemStack carried) {
        // Minecraft asks the carried item, then the slot's item, whether it takes over the click;
        // this stub asks neither.
        return false;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    /** Gives back the carried stack when the menu closes (server side). */
    public void removed(Player player) {
        if (player instanceof ServerPlayer) {
            ItemStack c = getCarried();
            if (!c.isEmpty()) {
                if (player.isAlive() && !((ServerPlayer) player).hasDisconnected()) player.getInventory().placeItemBackInInventory(c);
                else player.drop(c, false);
                setCarried(ItemStack.EMPTY);
            }
        }
    }

    protected void clearContainer(Player player, Container container) {
        boolean gone = !player.isAlive() || player instanceof ServerPlayer sp && sp.hasDisconnected();
        for (int i = 0; i < container.getContainerSize(); i++) {
            // Unlike Minecraft, which puts items back only when the inventory's player is a server
            // player, any living connected player gets them back here, so a client-side call also
            // empties the container.
            ItemStack s = container.removeItemNoUpdate(i);
            if (s.isEmpty()) continue;
            if (gone) player.drop(s, false);
            else player.getInventory().placeItemBackInInventory(s);
        }
    }

    public void slotsChanged(Container container) { broadcastChanges(); }

    /** Client side: a slot's content as the server sent it. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        // Entries beyond the slot count are skipped in this stub; Minecraft indexes a slot for
        // every entry it receives.
        for (int i = 0; i < items.size() && i < slots.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int value) { dataSlots.get(id).set(value); }

    public abstract boolean stillValid(Player player);

    /** Moves the stack into slots [start, end): merging into equal stacks first, then empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int total = there.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(there);
                    if (total <= max) {
                        stack.setCount(0);
                        there.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (there.getCount() < max) {
                        stack.shrink(max - there.getCount());
                        there.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (there.isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }

    public static int getQuickcraftType(int button) { return button >> 2 & 3; }
    public static int getQuickcraftHeader(int button) { return button & 3; }
    public static int getQuickcraftMask(int header, int type) { return header & 3 | (type & 3) << 2; }
    public static boolean isValidQuickcraftType(int type, Player player) {
        return type == 0 || type == 1 || type == 2 && player.hasInfiniteMaterials();
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    public static boolean canItemQuickReplace(@Nullable Slot slot, ItemStack stack, boolean sizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        return !empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())
                ? slot.getItem().getCount() + (sizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize()
                : empty;
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case 0 -> Mth.floor((float) stack.getCount() / (float) slots.size());
            case 1 -> 1;
            case 2 -> stack.getMaxStackSize();
            default -> stack.getCount();
        };
    }

    public boolean canDragTo(Slot slot) { return true; }

    public static int getRedstoneSignalFromBlockEntity(@Nullable BlockEntity be) {
        return be instanceof Container c ? getRedstoneSignalFromContainer(c) : 0;
    }

    public static int getRedstoneSignalFromContainer(@Nullable Container c) {
        if (c == null) return 0;
        float f = 0;
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty()) f += (float) s.getCount() / (float) c.getMaxStackSize(s);
        }
        f /= (float) c.getContainerSize();
        return f > 0 ? 1 + Mth.floor(f * 14) : 0;
    }

    public void setCarried(ItemStack stack) { carried = stack; }
    public ItemStack getCarried() { return carried; }

    public void suppressRemoteUpdates() { suppressRemoteUpdates = true; }
    public void resumeRemoteUpdates() { suppressRemoteUpdates = false; }

    public void transferState(AbstractContainerMenu other) {
        // Remote copies are taken by slot position only; Minecraft pairs slots by their container
        // and container slot index and also carries over the listener copies held in lastSlots.
        for (int i = 0; i < Math.min(slots.size(), other.slots.size()); i++) remoteSlots.set(i, other.remoteSlots.get(i));
        remoteCarried = other.remoteCarried;
    }

    public int getStateId() { return stateId; }
    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }
}
