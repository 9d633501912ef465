// Stand-in for JEI's IIngredientFilter: the search box of JEI's ingredient list and what it shows.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public interface IIngredientFilter {
    String getFilterText();

    void setFilterText(String filterText);

    List<ItemStack> getFilteredItemStacks();

    <T> List<T> getFilteredIngredients(IIngredientType<T> ingredientType);
}
