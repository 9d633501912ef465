// Stand-in for JEI's recipe layout slots: the slot views of a recipe as JEI's category lays them out.
package mezz.jei.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class SlotsView implements IRecipeSlotsView {
    private final List<IRecipeSlotView> views = new ArrayList<>();

    public SlotsView add(IRecipeSlotView view) {
        views.add(view);
        return this;
    }

    /** Adds one slot; alternatives are ItemStacks or FluidStacks, none for an empty slot. */
    public SlotsView add(RecipeIngredientRole role, List<?> alternatives) {
        return add(new SlotView(role, alternatives));
    }

    public SlotsView input(Object... alternatives) {
        return add(RecipeIngredientRole.INPUT, Arrays.asList(alternatives));
    }

    public SlotsView output(Object... alternatives) {
        return add(RecipeIngredientRole.OUTPUT, Arrays.asList(alternatives));
    }

    @Override
    public List<IRecipeSlotView> getSlotViews() {
        return List.copyOf(views);
    }

    /** The slots of a vanilla recipe, results resolved with the server level's registries. */
    public static SlotsView of(RecipeHolder<?> holder) {
        return of(holder, standin.Sides.serverLevel != null ? standin.Sides.serverLevel.registryAccess() : null);
    }

    /**
     * Crafting recipes get nine input views, one per 3x3 cell in grid order (shaped recipes from the
     * top-left corner, shapeless ones in order), empty cells included; other recipes one input view per
     * ingredient. Then one output view with the result.
     */
    public static SlotsView of(RecipeHolder<?> holder, @Nullable HolderLookup.Provider registries) {
        Recipe<?> recipe = holder.value();
        List<Ingredient> ingredients = recipe.getIngredients();
        SlotsView view = new SlotsView();
        if (recipe instanceof CraftingRecipe) {
            List<List<ItemStack>> cells = new ArrayList<>();
            for (int i = 0; i < 9; i++) cells.add(List.of());
            int width = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
            for (int i = 0; i < ingredients.size() && i < 9; i++) {
                int cell = recipe instanceof ShapedRecipe ? (i / width) * 3 + i % width : i;
                if (cell < 9) cells.set(cell, List.of(ingredients.get(i).getItems()));
            }
            cells.forEach(c -> view.add(RecipeIngredientRole.INPUT, c));
        } else {
            for (Ingredient ingredient : ingredients) view.add(RecipeIngredientRole.INPUT, List.of(ingredient.getItems()));
        }
        ItemStack result = recipe.getResultItem(registries);
        view.add(RecipeIngredientRole.OUTPUT, result.isEmpty() ? List.of() : List.of(result));
        return view;
    }
}
