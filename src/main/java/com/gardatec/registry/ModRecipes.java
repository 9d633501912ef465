/*
 * Registers two recipe serializers, whose ids recipe files name as their type to choose how they
 * are read.
 */
package com.gardatec.registry;

import com.gardatec.recipe.CloneContractRecipe;
import com.gardatec.recipe.ToolShapelessRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "gardatec");

    /**
     * Recipe files use "gardatec:shapeless_tool" as their type.
     */
    public static final DeferredHolder<RecipeSerializer<?>, ToolShapelessRecipe.Serializer> SHAPELESS_TOOL =
            SERIALIZERS.register("shapeless_tool", ToolShapelessRecipe.Serializer::new);

    /**
     * SimpleCraftingRecipeSerializer reads only the crafting book category from the recipe file
     * and passes it to the CloneContractRecipe constructor. Matching and output therefore come
     * from that class's code rather than from data; files use "gardatec:clone_contract".
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<CloneContractRecipe>>
            CLONE_CONTRACT = SERIALIZERS.register("clone_contract",
            () -> new SimpleCraftingRecipeSerializer<>(
                    CloneContractRecipe::new));

    private ModRecipes() {}
}
