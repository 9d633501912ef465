// Stand-in for Minecraft 1.21.1's ResultContainer: the one-slot crafting output, remembering the recipe used.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ResultContainer implements Container, RecipeCraftingHolder {
    private final NonNullList<ItemStack> itemStacks = NonNullList.withSize(1, ItemStack.EMPTY);
    @Nullable private RecipeHolder<?> recipeUsed;

    @Override public int getContainerSize() { return 1; }
    @Override public boolean isEmpty() { return itemStacks.get(0).isEmpty(); }
    @Override public ItemStack getItem(int slot) { return itemStacks.get(0); }

    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack old = itemStacks.get(0);
        itemStacks.set(0, ItemStack.EMPTY);
        return old;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) { return removeItem(slot, 0); }
    @Override public void setItem(int slot, ItemStack stack) { itemStacks.set(0, stack); }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { itemStacks.set(0, ItemStack.EMPTY); }

    @Override public void setRecipeUsed(@Nullable RecipeHolder<?> recipe) { recipeUsed = recipe; }
    @Nullable @Override public RecipeHolder<?> getRecipeUsed() { return recipeUsed; }
}
