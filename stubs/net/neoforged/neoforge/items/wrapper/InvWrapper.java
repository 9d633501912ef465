// Stand-in for NeoForge 21.1's InvWrapper: a vanilla Container seen as an item handler (same slots on every side).
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) { this.inv = inv; }

    public Container getInv() { return inv; }

    @Override
    public int getSlots() { return inv.getContainerSize(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return inv.getItem(slot); }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!inv.canPlaceItem(slot, stack)) return stack;
        return insert(inv, slot, stack, simulate, getSlotLimit(slot));
    }

    /** Puts as much of the stack as fits into a container slot; returns the rest. */
    static ItemStack insert(Container inv, int slot, ItemStack stack, boolean simulate, int slotLimit) {
        ItemStack inSlot = inv.getItem(slot);
        int limit = Math.min(stack.getMaxStackSize(), slotLimit);
        if (!inSlot.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(stack, inSlot)) return stack;
            limit -= inSlot.getCount();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            inv.setItem(slot, stack.copyWithCount(inSlot.getCount() + moved));
            inv.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return extract(inv, slot, amount, simulate);
    }

    static ItemStack extract(Container inv, int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.EMPTY;
        ItemStack inSlot = inv.getItem(slot);
        if (inSlot.isEmpty()) return ItemStack.EMPTY;
        int n = Math.min(inSlot.getCount(), amount);
        if (simulate) return inSlot.copyWithCount(n);
        ItemStack taken = inv.removeItem(slot, n);
        inv.setChanged();
        return taken;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) { inv.setItem(slot, stack); }

    @Override
    public int getSlotLimit(int slot) { return inv.getMaxStackSize(); }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return inv.canPlaceItem(slot, stack); }

    @Override
    public boolean equals(Object o) { return o instanceof InvWrapper w && w.inv == inv; }

    @Override
    public int hashCode() { return System.identityHashCode(inv); }
}
