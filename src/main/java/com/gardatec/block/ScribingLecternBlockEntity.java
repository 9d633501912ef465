/*
 * Keeps a scribing lectern's two-slot inventory: slot 0 holds up to 64 blank contracts and slot 1
 * a single spirit contract. The slot rules live in newPages, so a handler built without a block
 * entity gets the same limits. Any item change marks the owning block entity dirty. The slots
 * persist under the "pages" tag, and dropContents pops each non-empty stack before clearing its
 * slot.
 */
package com.gardatec.block;

import com.gardatec.registry.ModBlockEntities;
import com.gardatec.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A scribing lectern's block entity: two slots (blank contracts in,
 * a spirit contract out).
 */
public class ScribingLecternBlockEntity extends BlockEntity {

    /** Slot 0: blank contracts (up to 64). Slot 1: a single spirit contract. */
    private final ItemStackHandler pages = newPages(this);

    public ScribingLecternBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCRIBING_LECTERN.get(), pos, state);
    }

    /** The slot rules; the owner may be null for a handler not tied to a block entity. */
    public static ItemStackHandler newPages(@Nullable BlockEntity owner) {
        return new ItemStackHandler(2) {
            @Override
            public int getSlotLimit(int slot) {
                return slot == 1 ? 1 : 64;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Any slot other than 0 takes only spirit contracts, which pairs with the one-item
                // limit getSlotLimit gives that slot.
                return slot == 0 ? stack.is(ModItems.BLANK_CONTRACT.get())
                        : stack.is(ModItems.SPIRIT_CONTRACT.get());
            }

            @Override
            protected void onContentsChanged(int slot) {
                // With a null owner there is no block entity to dirty, so the change only lives in
                // the handler.
                if (owner != null) owner.setChanged();
            }
        };
    }

    public ItemStackHandler pages() {
        return pages;
    }

    /** Spills both slots (breaking the lectern). */
    public void dropContents(Level level, BlockPos pos) {
        for (int i = 0; i < pages.getSlots(); i++) {
            ItemStack s = pages.getStackInSlot(i);
            if (!s.isEmpty()) {
                // A copy is popped before the slot is emptied, so the dropped item is not the
                // stack being cleared.
                Block.popResource(level, pos, s.copy());
                pages.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("pages", pages.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without a "pages" tag the current contents are left as they are.
        if (tag.contains("pages")) pages.deserializeNBT(registries, tag.getCompound("pages"));
    }
}
