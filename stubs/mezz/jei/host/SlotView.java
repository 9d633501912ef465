// Stand-in for JEI's recipe slot view: one slot of a shown recipe with its role and alternatives.
package mezz.jei.host;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;

public final class SlotView implements IRecipeSlotView {
    private final RecipeIngredientRole role;
    private final List<ITypedIngredient<?>> ingredients;
    private int displayed;

    /** Alternatives are ItemStacks, FluidStacks or typed ingredients; empty stacks are left out. */
    public SlotView(RecipeIngredientRole role, List<?> alternatives) {
        this.role = role;
        this.ingredients = alternatives.stream().filter(a -> !TypedIngredient.isEmpty(a))
                .<ITypedIngredient<?>>map(TypedIngredient::of).toList();
    }

    /** Which alternative JEI currently shows in the slot (it cycles through them). */
    public SlotView setDisplayed(int index) {
        this.displayed = index;
        return this;
    }

    @Override
    public Stream<ITypedIngredient<?>> getAllIngredients() {
        return ingredients.stream();
    }

    @Override
    public Optional<ITypedIngredient<?>> getDisplayedIngredient() {
        return ingredients.isEmpty() ? Optional.empty() : Optional.of(ingredients.get(displayed % ingredients.size()));
    }

    @Override
    public RecipeIngredientRole getRole() {
        return role;
    }

    @Override
    public String toString() {
        return role + ingredients.stream().map(ITypedIngredient::getIngredient).toList().toString();
    }
}
