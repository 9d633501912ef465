// Stand-in for NeoForge 21.1's IItemHandler: slot-based item storage (insert, extract, live stacks).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    /** The stack in the slot; the live object, not to be modified by callers. */
    ItemStack getStackInSlot(int slot);

    /** Inserts into a slot; returns the remainder (EMPTY when all fit). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Extracts up to amount from a slot; returns what was (or would be) taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
