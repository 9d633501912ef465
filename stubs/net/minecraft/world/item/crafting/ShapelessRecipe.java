// Stand-in for Minecraft 1.21.1's ShapelessRecipe: ingredients in any cells, vanilla "crafting_shapeless" JSON and network format.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }
    @Override public String getGroup() { return group; }
    @Override public CraftingBookCategory category() { return category; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) stacks.add(input.getItem(i));
        return assign(stacks, 0, new boolean[ingredients.size()]);
    }

    /** Finds an ingredient for every stack, each ingredient used once. */
    private boolean assign(List<ItemStack> stacks, int at, boolean[] used) {
        if (at == stacks.size()) return true;
        for (int j = 0; j < ingredients.size(); j++) {
            if (used[j] || !ingredients.get(j).test(stacks.get(at))) continue;
            used[j] = true;
            if (assign(stacks, at + 1, used)) return true;
            used[j] = false;
        }
        return false;
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    @Override public boolean canCraftInDimensions(int w, int h) { return w * h >= ingredients.size(); }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        private static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
                CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC).forGetter(r -> r.category),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result),
                Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients").flatXmap(list -> {
                    List<Ingredient> real = list.stream().filter(x -> !x.isEmpty()).toList();
                    if (real.isEmpty()) return DataResult.error(() -> "No ingredients for shapeless recipe");
                    if (real.size() > 9) return DataResult.error(() -> "Too many ingredients for shapeless recipe. The maximum is: 9");
                    return DataResult.success(Ingredient.listOf(real));
                }, DataResult::success).forGetter(r -> r.ingredients)
        ).apply(i, (g, c, r, ings) -> new ShapelessRecipe(g, c, r, ings)));

        private static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override public ShapelessRecipe decode(RegistryFriendlyByteBuf buf) {
                String group = buf.readUtf();
                CraftingBookCategory cat = buf.readEnum(CraftingBookCategory.class);
                int n = buf.readVarInt();
                NonNullList<Ingredient> ings = NonNullList.withSize(n, Ingredient.EMPTY);
                for (int k = 0; k < n; k++) ings.set(k, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
                return new ShapelessRecipe(group, cat, result, ings);
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, ShapelessRecipe r) {
                buf.writeUtf(r.group);
                buf.writeEnum(r.category);
                buf.writeVarInt(r.ingredients.size());
                for (Ingredient ing : r.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ing);
                ItemStack.STREAM_CODEC.encode(buf, r.result);
            }
        };

        @Override public MapCodec<ShapelessRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
