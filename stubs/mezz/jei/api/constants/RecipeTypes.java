// Stand-in for JEI's RecipeTypes: the vanilla recipe categories JEI shows (the cooking ones typed loosely here).
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeTypes {
    public static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING = vanilla("crafting");
    // Minecraft's cooking recipe classes are not part of the stand-in, so these take any recipe holder.
    public static final RecipeType<RecipeHolder<?>> SMELTING = vanilla("smelting");
    public static final RecipeType<RecipeHolder<?>> BLASTING = vanilla("blasting");
    public static final RecipeType<RecipeHolder<?>> SMOKING = vanilla("smoking");
    public static final RecipeType<RecipeHolder<?>> CAMPFIRE_COOKING = vanilla("campfire_cooking");

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> RecipeType<T> vanilla(String path) {
        return (RecipeType<T>) RecipeType.create("minecraft", path, (Class) RecipeHolder.class);
    }

    private RecipeTypes() {}
}
