/*
 * A shapeless crafting recipe that gives each damageable ingredient back with one more point of
 * wear instead of using it up, while other remainders follow vanilla. Its serializer reuses the
 * vanilla shapeless codecs: decoding turns each vanilla ShapelessRecipe into this type through of,
 * and encoding passes the instance through unchanged, which works because this class extends
 * ShapelessRecipe.
 */
package com.gardatec.recipe;

import com.mojang.serialization.MapCodec;
import com.gardatec.registry.ModRecipes;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/**
 * A shapeless recipe whose damageable ingredients come back with one more
 * point of damage, breaking when worn out. Other remainders (buckets and
 * the like) are left to vanilla.
 */
public class ToolShapelessRecipe extends ShapelessRecipe {

    public ToolShapelessRecipe(String group, CraftingBookCategory category,
                               ItemStack result, NonNullList<Ingredient> ingredients) {
        super(group, category, result, ingredients);
    }

    /**
     * Copies group, category, result and ingredients from a decoded vanilla recipe; the result is
     * read with null passed as the registry argument.
     */
    private static ToolShapelessRecipe of(ShapelessRecipe r) {
        return new ToolShapelessRecipe(r.getGroup(), r.category(),
                r.getResultItem(null), r.getIngredients());
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Starts from the vanilla remainders so items such as emptied buckets are kept, then
        // overwrites damageable slots by index, matching the input's slot order.
        NonNullList<ItemStack> left = super.getRemainingItems(input);
        for (int i = 0; i < input.size(); i++) {
            ItemStack in = input.getItem(i);
            if (in.isEmpty() || !in.isDamageableItem()) continue;
            // Copying with count 1 returns a single tool even from a stacked slot, and leaves the
            // grid's own stack unchanged.
            ItemStack tool = in.copyWithCount(1);
            tool.setDamageValue(tool.getDamageValue() + 1);
            // Example: max damage 59 at damage 58 becomes 59, reaches the max, and the slot is
            // emptied so the tool breaks; at damage 57 it comes back at 58.
            left.set(i, tool.getDamageValue() >= tool.getMaxDamage() ? ItemStack.EMPTY : tool);
        }
        return left;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Ties recipes of this class to the registered tool-shapeless serializer, so they are
        // saved and synced with it rather than with the vanilla shapeless one.
        return ModRecipes.SHAPELESS_TOOL.get();
    }

    public static final class Serializer implements RecipeSerializer<ToolShapelessRecipe> {
        private static final MapCodec<ToolShapelessRecipe> CODEC =
                RecipeSerializer.SHAPELESS_RECIPE.codec()
                        .xmap(ToolShapelessRecipe::of, r -> r);
        private static final StreamCodec<RegistryFriendlyByteBuf, ToolShapelessRecipe> STREAM_CODEC =
                RecipeSerializer.SHAPELESS_RECIPE.streamCodec()
                        .map(ToolShapelessRecipe::of, r -> r);

        @Override
        public MapCodec<ToolShapelessRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ToolShapelessRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
