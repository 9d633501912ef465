// Stand-in for JEI's IRecipeCatalystLookup: the catalysts of one recipe type.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystLookup {
    <V> Stream<V> get(IIngredientType<V> ingredientType);

    Stream<ItemStack> getItemStack();
}
