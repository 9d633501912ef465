// Stand-in for JEI's IJeiRuntime: JEI's live parts, handed to plugins once the game is running.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IIngredientFilter getIngredientFilter();

    IIngredientManager getIngredientManager();

    IRecipeManager getRecipeManager();
}
