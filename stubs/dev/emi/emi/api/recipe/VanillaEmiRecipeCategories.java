// Stand-in for EMI's VanillaEmiRecipeCategories: the categories of the vanilla recipe types.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

/**
 * EMI's real class holds more categories, such as stonecutting and smithing.
 */
public final class VanillaEmiRecipeCategories {
    public static final EmiRecipeCategory CRAFTING = of("crafting");
    public static final EmiRecipeCategory SMELTING = of("smelting");
    public static final EmiRecipeCategory BLASTING = of("blasting");
    public static final EmiRecipeCategory SMOKING = of("smoking");
    public static final EmiRecipeCategory CAMPFIRE_COOKING = of("campfire_cooking");

    private static EmiRecipeCategory of(String path) {
        return new EmiRecipeCategory(ResourceLocation.withDefaultNamespace(path));
    }

    private VanillaEmiRecipeCategories() {}
}
