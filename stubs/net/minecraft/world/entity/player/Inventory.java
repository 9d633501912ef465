// Stand-in for Minecraft 1.21.1's Inventory: a player's 36 main slots (0-8 hotbar), 4 armour, 1 offhand; adding with merging.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;

    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) { this.player = player; }

    public net.minecraft.network.chat.Component getName() { return net.minecraft.network.chat.Component.translatable("container.inventory"); }
    public net.minecraft.network.chat.Component getDisplayName() { return getName(); }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public static int getSelectionSize() { return SELECTION_SIZE; }
    public static boolean isHotbarSlot(int i) { return i >= 0 && i < 9; }

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable() && dest.getCount() < getMaxStackSize(dest);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++)
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        return -1;
    }

    /** Adds as much of the stack as fits (the argument shrinks to the rest); true if anything was added. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot >= 0) {
                // Filled slots get no pickup pop animation here; Minecraft also sets a pop time of
                // 5 on each stack that add places or grows.
                items.set(slot, stack.copyAndClear());
                setChanged();
                return true;
            }
            if (player.hasInfiniteMaterials()) { stack.setCount(0); return true; }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) stack.setCount(addResource(stack));
            else stack.setCount(addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.hasInfiniteMaterials()) { stack.setCount(0); return true; }
        setChanged();
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int i = getSlotWithRemainingSpace(stack);
        if (i == -1) i = getFreeSlot();
        return i == -1 ? stack.getCount() : addResource(i, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack cur = getItem(slot);
        if (cur.isEmpty()) {
            cur = stack.copyWithCount(0);
            setItem(slot, cur);
        }
        int room = getMaxStackSize(cur) - cur.getCount();
        int moved = Math.min(count, room);
        if (moved == 0) return count;
        cur.grow(moved);
        return count - moved;
    }

    public void placeItemBackInInventory(ItemStack stack) { placeItemBackInInventory(stack, true); }

    /**
     * sendPacket is ignored in this stub; Minecraft sends a server player a slot update for each
     * slot filled this way.
     */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        while (!stack.isEmpty()) {
            int i = getSlotWithRemainingSpace(stack);
            if (i == -1) i = getFreeSlot();
            if (i == -1) {
                player.drop(stack, false);
                break;
            }
            int room = stack.getMaxStackSize() - getItem(i).getCount();
            add(i, stack.split(room));
        }
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) == stack) { list.set(i, ItemStack.EMPTY); break; }
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }

    public boolean contains(TagKey<Item> tag) {
        for (NonNullList<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.isEmpty() && s.is(tag)) return true;
        return false;
    }

    public ItemStack getArmor(int i) { return armor.get(i); }

    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (!s.isEmpty()) { player.drop(s, true, false); list.set(i, ItemStack.EMPTY); }
            }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    public int getTimesChanged() { return timesChanged; }

    // ---- Container ----
    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    private NonNullList<ItemStack> listFor(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    @Override public ItemStack getItem(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> list = listFor(s);
        return list == null ? ItemStack.EMPTY : list.get(s[0]);
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        int[] s = {slot};
        NonNullList<ItemStack> list = listFor(s);
        if (list == null || list.get(s[0]).isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack out = list.get(s[0]).split(amount);
        if (list.get(s[0]).isEmpty()) list.set(s[0], ItemStack.EMPTY);
        setChanged();
        return out;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> list = listFor(s);
        if (list == null) return ItemStack.EMPTY;
        ItemStack old = list.get(s[0]);
        list.set(s[0], ItemStack.EMPTY);
        return old;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> list = listFor(s);
        if (list != null) list.set(s[0], stack);
    }

    @Override public void setChanged() { timesChanged++; }

    /**
     * Only the given player's liveness is checked here; Minecraft instead fails once the
     * inventory's owner is removed, and otherwise asks whether the given player can reach the
     * owner within 4 blocks.
     */
    @Override public boolean stillValid(Player player) { return player.isAlive(); }

    @Override public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getSelected();
            case OFFHAND -> offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> armor.get(slot.getIndex());
        };
    }
}
