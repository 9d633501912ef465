// Stand-in for EMI's EmiStackInteraction: the stack under the mouse, with the recipe it belongs to if any.
package dev.emi.emi.api.stack;

import javax.annotation.Nullable;

import dev.emi.emi.api.recipe.EmiRecipe;

public class EmiStackInteraction {
    public static final EmiStackInteraction EMPTY = new EmiStackInteraction(EmiStack.EMPTY);

    private final EmiIngredient stack;
    @Nullable private final EmiRecipe recipe;
    private final boolean clickable;

    public EmiStackInteraction(EmiIngredient stack) {
        this(stack, null, true);
    }

    public EmiStackInteraction(EmiIngredient stack, @Nullable EmiRecipe recipe, boolean clickable) {
        this.stack = stack;
        this.recipe = recipe;
        this.clickable = clickable;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    @Nullable
    public EmiRecipe getRecipeContext() {
        return recipe;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }
}
