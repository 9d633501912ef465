// Stand-in for Minecraft 1.21.1's ResultSlot: taking the crafting result uses one of each ingredient and puts back the matched recipe's remainders.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override public boolean mayPlace(ItemStack stack) { return false; }

    @Override public ItemStack remove(int amount) {
        if (hasItem()) removeCount += Math.min(amount, getItem().getCount());
        return super.remove(amount);
    }

    @Override protected void onQuickCraft(ItemStack stack, int amount) {
        removeCount += amount;
        checkTakeAchievements(stack);
    }

    @Override protected void onSwapCraft(int amount) { removeCount += amount; }

    @Override protected void checkTakeAchievements(ItemStack stack) {
        // NeoForge also fires its item-crafted player event here; this stub only calls
        // onCraftedBy.
        if (removeCount > 0) stack.onCraftedBy(player.level(), player, removeCount);
        if (container instanceof RecipeCraftingHolder holder) holder.awardUsedRecipes(player, craftSlots.getItems());
        removeCount = 0;
    }

    private static NonNullList<ItemStack> copyAllInputItems(CraftingInput input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) out.set(i, input.getItem(i));
        return out;
    }

    private NonNullList<ItemStack> getRemainingItems(CraftingInput input, Level level) {
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(r -> r.value().getRemainingItems(input))
                .orElseGet(() -> copyAllInputItems(input));
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        int left = positioned.left();
        int top = positioned.top();
        NonNullList<ItemStack> remaining = getRemainingItems(input, player.level());
        for (int row = 0; row < input.height(); row++) {
            for (int col = 0; col < input.width(); col++) {
                int gridIndex = col + left + (row + top) * craftSlots.getWidth();
                ItemStack inGrid = craftSlots.getItem(gridIndex);
                ItemStack rest = remaining.get(col + row * input.width());
                if (!inGrid.isEmpty()) {
                    craftSlots.removeItem(gridIndex, 1);
                    inGrid = craftSlots.getItem(gridIndex);
                }
                if (!rest.isEmpty()) {
                    if (inGrid.isEmpty()) {
                        craftSlots.setItem(gridIndex, rest);
                    } else if (ItemStack.isSameItemSameComponents(inGrid, rest)) {
                        rest.grow(inGrid.getCount());
                        craftSlots.setItem(gridIndex, rest);
                    } else if (!player.getInventory().add(rest)) {
                        player.drop(rest, false);
                    }
                }
            }
        }
    }

    @Override public boolean isFake() { return true; }
}
