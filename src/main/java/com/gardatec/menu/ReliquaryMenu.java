package com.gardatec.menu;

import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.registry.ModBlocks;
import com.gardatec.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * A reliquary's contract slots above the player's inventory. Slots 0 to 17 are the contract
 * slots in handler order; only the first {@link #unlocked()} take contracts. The screen shows the
 * name, which the player can change.
 */
public class ReliquaryMenu extends AbstractContainerMenu {

    /** The contract slots come first. */
    private static final int CONTRACTS = 18;
    private static final int INV_Y = 84;

    /** NULL on the client, where stillValid then always passes. */
    private final ContainerLevelAccess access;
    private final BlockPos pos;
    private final String name;
    private final int unlocked;

    public ReliquaryMenu(int id, Inventory inv, ItemStackHandler contracts, ContainerLevelAccess access,
                         BlockPos pos, String name, int unlocked) {
        super(ModMenus.RELIQUARY.get(), id);
        this.access = access;
        this.pos = pos.immutable();
        this.name = name;
        this.unlocked = unlocked;
        // Two rows of nine below the name field.
        for (int i = 0; i < CONTRACTS; i++) {
            addSlot(new SlotItemHandler(contracts, i, 8 + (i % 9) * 18, 26 + (i / 9) * 18));
        }
        // Player inventory and hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
        }
    }

    /** Client side: reads what ReliquaryBlock writes (position, unlocked count, name), over a local mirror. */
    public static ReliquaryMenu fromNetwork(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int unlocked = buf.readVarInt();
        String name = buf.readUtf(128);
        ItemStackHandler mirror = new ItemStackHandler(CONTRACTS) {
            // Locked slots refuse everything, as on the server.
            @Override public boolean isItemValid(int slot, ItemStack stack) {
                return slot < unlocked && ReliquaryBlockEntity.isContract(stack);
            }

            // One contract per mirror slot.
            @Override public int getSlotLimit(int slot) { return 1; }
        };
        return new ReliquaryMenu(id, inv, mirror, ContainerLevelAccess.NULL, pos, name, unlocked);
    }

    /** The name the menu was opened with (empty if unnamed). */
    public String initialName() { return name; }

    public int unlocked() { return unlocked; }

    public BlockPos reliquaryPos() { return pos; }

    /** Server side: renames the reliquary; a blank name clears it. */
    public void rename(String newName) {
        access.execute((level, p) -> {
            if (level.getBlockEntity(p) instanceof ReliquaryBlockEntity reliquary) reliquary.setCustomName(newName);
        });
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index < CONTRACTS) {
            // A contract out of the reliquary goes into the player's inventory.
            if (!moveItemStackTo(stack, CONTRACTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Only contracts move from the player's inventory, one per free slot that takes it.
            if (!ReliquaryBlockEntity.isContract(stack)) return ItemStack.EMPTY;
            boolean moved = false;
            for (int i = 0; i < CONTRACTS && !stack.isEmpty(); i++) {
                Slot target = slots.get(i);
                if (!target.hasItem() && target.mayPlace(stack)) {
                    target.setByPlayer(stack.split(1));
                    moved = true;
                }
            }
            if (!moved) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // Returning EMPTY when nothing moved stops the repeated shift-click loop.
        return stack.getCount() == original.getCount() ? ItemStack.EMPTY : original;
    }

    @Override public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.RELIQUARY.get());
    }
}
