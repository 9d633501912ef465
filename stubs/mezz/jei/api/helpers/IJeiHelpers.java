// Stand-in for JEI's IJeiHelpers: helpers handed to plugins, here the list of known recipe types.
package mezz.jei.api.helpers;

import java.util.stream.Stream;

import mezz.jei.api.recipe.RecipeType;

public interface IJeiHelpers {
    Stream<RecipeType<?>> getAllRecipeTypes();
}
