// Stand-in for Minecraft 1.21.1's RecipeCraftingHolder: a container that remembers the recipe last used.
package net.minecraft.world.inventory;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

public interface RecipeCraftingHolder {
    void setRecipeUsed(@Nullable RecipeHolder<?> recipe);

    @Nullable RecipeHolder<?> getRecipeUsed();

    default void awardUsedRecipes(Player player, List<ItemStack> items) {}

    /** Records the recipe (every recipe is unlocked in the stand-in, so this always allows it). */
    default boolean setRecipeUsed(Level level, ServerPlayer player, RecipeHolder<?> recipe) {
        setRecipeUsed(recipe);
        return true;
    }
}
