// Stand-in for Minecraft 1.21.1's RecipeType: the kinds of recipes (crafting, smelting, ...).
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");
    RecipeType<BlastingRecipe> BLASTING = register("blasting");
    RecipeType<SmokingRecipe> SMOKING = register("smoking");
    /**
     * These three are typed with plain Recipe here, while Minecraft types them with
     * CampfireCookingRecipe, StonecutterRecipe and SmithingRecipe.
     */
    RecipeType<Recipe<SingleRecipeInput>> CAMPFIRE_COOKING = register("campfire_cooking");
    RecipeType<Recipe<SingleRecipeInput>> STONECUTTING = register("stonecutting");
    RecipeType<Recipe<?>> SMITHING = register("smithing");

    static <T extends Recipe<?>> RecipeType<T> register(String id) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, ResourceLocation.withDefaultNamespace(id), simple(ResourceLocation.withDefaultNamespace(id)));
    }

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override public String toString() { return id.toString(); }
        };
    }
}
