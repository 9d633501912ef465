// Stand-in for Minecraft 1.21.1's InventoryMenu: the player's own menu (2x2 crafting, armour, main, hotbar, offhand).
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    public static final int RESULT_SLOT = 0;
    public static final int CRAFT_SLOT_START = 1;
    public static final int CRAFT_SLOT_END = 5;
    public static final int ARMOR_SLOT_START = 5;
    public static final int ARMOR_SLOT_END = 9;
    public static final int INV_SLOT_START = 9;
    public static final int INV_SLOT_END = 36;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int USE_ROW_SLOT_END = 45;
    public static final int SHIELD_SLOT = 45;
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    public final boolean active;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, CONTAINER_ID);
        this.active = active;
        this.owner = owner;
        addSlot(new ResultSlot(inventory.player, craftSlots, resultSlots, 0, 154, 28));
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                addSlot(new Slot(craftSlots, j + i * 2, 98 + j * 18, 18 + i * 18));
        // Armour slots here are plain Slots, so any item and stack size fit and curse of binding
        // is ignored, unlike Minecraft's armour slots.
        for (int k = 0; k < 4; k++) addSlot(new Slot(inventory, 39 - k, 8, 8 + k * 18));
        for (int l = 0; l < 3; l++)
            for (int j1 = 0; j1 < 9; j1++)
                addSlot(new Slot(inventory, j1 + (l + 1) * 9, 8 + j1 * 18, 84 + l * 18));
        for (int i1 = 0; i1 < 9; i1++) addSlot(new Slot(inventory, i1, 8 + i1 * 18, 142));
        // The offhand is a plain Slot too, without Minecraft's empty-shield background icon.
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    public static boolean isHotbarSlot(int i) { return i >= USE_ROW_SLOT_START && i < USE_ROW_SLOT_END || i == SHIELD_SLOT; }

    @Override
    public void slotsChanged(Container container) {
        Level level = owner.level();
        // The result is recomputed on the client as well whenever a level exists, and the recipe
        // is not checked against the player's unlocked recipes, whereas Minecraft fills this slot
        // only on the server.
        if (container == craftSlots && level != null) {
            var input = craftSlots.asCraftInput();
            ItemStack result = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                    .map(r -> r.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY);
            resultSlots.setItem(0, result);
        }
        super.slotsChanged(container);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        if (!player.level().isClientSide) clearContainer(player, craftSlots);
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == RESULT_SLOT) {
            if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (index >= CRAFT_SLOT_START && index < ARMOR_SLOT_END) {
            if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (index == SHIELD_SLOT && slots.get(SHIELD_SLOT).hasItem()) {
            if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (index >= INV_SLOT_START && index < INV_SLOT_END) {
            if (!moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (index >= USE_ROW_SLOT_START && index < USE_ROW_SLOT_END) {
            if (!moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY, original);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        if (index == RESULT_SLOT) player.drop(stack, false);
        return original;
    }

    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return slot.container != resultSlots && super.canTakeItemForPickAll(stack, slot); }

    public CraftingContainer getCraftSlots() { return craftSlots; }
}
