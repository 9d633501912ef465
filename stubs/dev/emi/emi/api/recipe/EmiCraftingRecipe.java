// Stand-in for EMI's EmiCraftingRecipe: a crafting-grid recipe (shaped inputs as the 3x3 layout with EMPTY gaps).
package dev.emi.emi.api.recipe;

import java.util.List;

import javax.annotation.Nullable;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.resources.ResourceLocation;

/**
 * EMI's real class also supplies the recipe's display size and widgets, which this stub lacks.
 */
public class EmiCraftingRecipe implements EmiRecipe {
    protected final ResourceLocation id;
    protected final List<EmiIngredient> input;
    protected final EmiStack output;
    protected final boolean shapeless;

    public EmiCraftingRecipe(List<EmiIngredient> input, EmiStack output, @Nullable ResourceLocation id) {
        this(input, output, id, true);
    }

    public EmiCraftingRecipe(List<EmiIngredient> input, EmiStack output, @Nullable ResourceLocation id, boolean shapeless) {
        this.input = input;
        this.output = output;
        this.id = id;
        this.shapeless = shapeless;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return VanillaEmiRecipeCategories.CRAFTING;
    }

    @Override
    public @Nullable ResourceLocation getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return input;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return List.of(output);
    }

    /** Shapeless: enough cells. Shaped (3x3 layout): no non-empty input outside width x height. */
    public boolean canFit(int width, int height) {
        if (input.size() > 9) return false;
        if (shapeless) return input.stream().filter(i -> !i.isEmpty()).count() <= (long) width * height;
        for (int i = 0; i < input.size(); i++) {
            if (!input.get(i).isEmpty() && (i % 3 >= width || i / 3 >= height)) return false;
        }
        return true;
    }

    public boolean isShapeless() {
        return shapeless;
    }
}
