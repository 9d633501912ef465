// Stand-in for EMI's built-in recipe wrappers: a recipe of any category, optionally backed by a vanilla recipe.
package dev.emi.emi.host;

import java.util.List;

import javax.annotation.Nullable;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public record HostEmiRecipe(EmiRecipeCategory getCategory, @Nullable ResourceLocation getId, List<EmiIngredient> getInputs,
                            List<EmiStack> getOutputs, @Nullable RecipeHolder<?> getBackingRecipe) implements EmiRecipe {
}
