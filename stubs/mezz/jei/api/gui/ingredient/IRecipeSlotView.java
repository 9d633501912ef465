// Stand-in for JEI's IRecipeSlotView: one slot of a shown recipe, with its ingredient alternatives.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks the getSlotName and drawHighlight methods of JEI's own interface.
 */
public interface IRecipeSlotView {
    Stream<ITypedIngredient<?>> getAllIngredients();

    Optional<ITypedIngredient<?>> getDisplayedIngredient();

    RecipeIngredientRole getRole();

    default boolean isEmpty() {
        return getAllIngredients().findAny().isEmpty();
    }

    default <T> Stream<T> getIngredients(IIngredientType<T> type) {
        return getAllIngredients().map(i -> i.getIngredient(type)).flatMap(Optional::stream);
    }

    default Stream<ItemStack> getItemStacks() {
        return getIngredients(VanillaTypes.ITEM_STACK);
    }

    default <T> Optional<T> getDisplayedIngredient(IIngredientType<T> type) {
        return getDisplayedIngredient().flatMap(i -> i.getIngredient(type));
    }

    default Optional<ItemStack> getDisplayedItemStack() {
        return getDisplayedIngredient(VanillaTypes.ITEM_STACK);
    }
}
