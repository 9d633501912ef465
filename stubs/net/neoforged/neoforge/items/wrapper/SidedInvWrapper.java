// Stand-in for NeoForge 21.1's SidedInvWrapper: one face of a WorldlyContainer (only the slots getSlotsForFace lists) as an item handler.
package net.neoforged.neoforge.items.wrapper;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class SidedInvWrapper implements IItemHandlerModifiable {
    protected final WorldlyContainer inv;
    @Nullable
    protected final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, @Nullable Direction side) {
        this.inv = inv;
        this.side = side;
    }

    /** The container slot behind a handler slot, or -1. */
    public static int getSlot(WorldlyContainer inv, int slot, @Nullable Direction side) {
        int[] slots = inv.getSlotsForFace(side);
        return slot >= 0 && slot < slots.length ? slots[slot] : -1;
    }

    @Override
    public int getSlots() { return inv.getSlotsForFace(side).length; }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int i = getSlot(inv, slot, side);
        return i == -1 ? ItemStack.EMPTY : inv.getItem(i);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        int i = getSlot(inv, slot, side);
        if (i == -1) return stack;
        if (!inv.canPlaceItem(i, stack) || !inv.canPlaceItemThroughFace(i, stack, side)) return stack;
        return InvWrapper.insert(inv, i, stack, simulate, inv.getMaxStackSize());
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) return ItemStack.EMPTY;
        int i = getSlot(inv, slot, side);
        if (i == -1) return ItemStack.EMPTY;
        ItemStack inSlot = inv.getItem(i);
        if (inSlot.isEmpty() || !inv.canTakeItemThroughFace(i, inSlot, side)) return ItemStack.EMPTY;
        return InvWrapper.extract(inv, i, amount, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int i = getSlot(inv, slot, side);
        // Only setItem is called here, whereas NeoForge's SidedInvWrapper also calls setChanged on
        // the container before it sets the slot.
        if (i != -1) inv.setItem(i, stack);
    }

    @Override
    public int getSlotLimit(int slot) { return inv.getMaxStackSize(); }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int i = getSlot(inv, slot, side);
        return i != -1 && inv.canPlaceItem(i, stack) && inv.canPlaceItemThroughFace(i, stack, side);
    }
}
