package com.gardatec.spirit;

import com.gardatec.block.ScryingFontBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The font's item handler for hoppers and pipes: one slot that always reads empty. Offerings put
 * in are fed to the font; anything else comes back, and nothing can be taken out.
 */
public class OfferingSlot implements IItemHandler {
    private final ScryingFontBlockEntity font;

    public OfferingSlot(ScryingFontBlockEntity font) {
        this.font = font;
    }

    @Override
    public int getSlots() {
        return 1;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (Spirit.value(stack) <= 0) return stack;
        // The font says how many it takes (or would take); the rest goes back.
        int taken = font.feed(stack, simulate);
        if (taken <= 0) return stack;
        return taken >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - taken);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return Spirit.value(stack) > 0;
    }
}
