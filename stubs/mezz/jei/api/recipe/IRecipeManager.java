// Stand-in for JEI's IRecipeManager: recipe lookups, here only the catalysts of a recipe type.
package mezz.jei.api.recipe;

public interface IRecipeManager {
    IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> recipeType);
}
