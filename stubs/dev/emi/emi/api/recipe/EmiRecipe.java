// Stand-in for EMI's EmiRecipe: a recipe as EMI shows it (category, inputs, outputs, the vanilla recipe behind it).
package dev.emi.emi.api.recipe;

import java.util.List;

import javax.annotation.Nullable;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    @Nullable
    ResourceLocation getId();

    List<EmiIngredient> getInputs();

    List<EmiStack> getOutputs();

    default List<EmiIngredient> getCatalysts() {
        return List.of();
    }

    @Nullable
    default RecipeHolder<?> getBackingRecipe() {
        return null;
    }
}
