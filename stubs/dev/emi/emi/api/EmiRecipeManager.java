// Stand-in for EMI's EmiRecipeManager: recipe lookups, here the workstations of a category.
package dev.emi.emi.api;

import java.util.List;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;

public interface EmiRecipeManager {
    List<EmiIngredient> getWorkstations(EmiRecipeCategory category);
}
