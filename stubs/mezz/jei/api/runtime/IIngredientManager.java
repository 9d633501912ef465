// Stand-in for JEI's IIngredientManager: every ingredient JEI knows.
package mezz.jei.api.runtime;

import java.util.Collection;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/**
 * JEI's own manager also gives ingredient helpers and renderers, which this stub lacks.
 */
public interface IIngredientManager {
    Collection<ItemStack> getAllItemStacks();

    <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType);

    <V> Optional<IClickableIngredient<V>> createClickableIngredient(IIngredientType<V> ingredientType, V ingredient,
                                                                    Rect2i area, boolean normalize);
}
