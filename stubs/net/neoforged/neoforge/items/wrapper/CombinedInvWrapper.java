// Stand-in for NeoForge 21.1's CombinedInvWrapper: several item handlers shown as one, slots in order.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class CombinedInvWrapper implements IItemHandlerModifiable {
    protected final IItemHandlerModifiable[] itemHandler;

    public CombinedInvWrapper(IItemHandlerModifiable... itemHandler) { this.itemHandler = itemHandler; }

    /** {handler index, slot in it}, or null when out of range. */
    private int[] locate(int slot) {
        // Slot counts are summed afresh on every call, so resizing a handler later shifts the
        // slots after it; NeoForge's wrapper adds up the counts once, in its constructor.
        if (slot < 0) return null;
        for (int h = 0; h < itemHandler.length; h++) {
            int n = itemHandler[h].getSlots();
            if (slot < n) return new int[] {h, slot};
            slot -= n;
        }
        return null;
    }

    @Override
    public int getSlots() {
        int n = 0;
        for (IItemHandlerModifiable h : itemHandler) n += h.getSlots();
        return n;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int[] l = locate(slot);
        return l == null ? ItemStack.EMPTY : itemHandler[l[0]].getStackInSlot(l[1]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int[] l = locate(slot);
        return l == null ? stack : itemHandler[l[0]].insertItem(l[1], stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int[] l = locate(slot);
        return l == null ? ItemStack.EMPTY : itemHandler[l[0]].extractItem(l[1], amount, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int[] l = locate(slot);
        if (l != null) itemHandler[l[0]].setStackInSlot(l[1], stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        int[] l = locate(slot);
        return l == null ? 0 : itemHandler[l[0]].getSlotLimit(l[1]);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int[] l = locate(slot);
        return l != null && itemHandler[l[0]].isItemValid(l[1], stack);
    }
}
