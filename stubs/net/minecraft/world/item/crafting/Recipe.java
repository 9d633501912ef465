// Stand-in for Minecraft 1.21.1's Recipe: matching, assembling, remainders and ingredients of a recipe; its codec dispatches on "type".
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    Codec<Recipe<?>> CODEC = BuiltInRegistries.RECIPE_SERIALIZER.byNameCodec().dispatch(Recipe::getSerializer, RecipeSerializer::codec);

    StreamCodec<RegistryFriendlyByteBuf, Recipe<?>> STREAM_CODEC = new StreamCodec<>() {
        @SuppressWarnings("unchecked")
        @Override public Recipe<?> decode(RegistryFriendlyByteBuf buf) {
            RecipeSerializer<?> s = BuiltInRegistries.RECIPE_SERIALIZER.byId(buf.readVarInt());
            return (Recipe<?>) s.streamCodec().decode(buf);
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override public void encode(RegistryFriendlyByteBuf buf, Recipe<?> r) {
            RecipeSerializer s = r.getSerializer();
            buf.writeVarInt(BuiltInRegistries.RECIPE_SERIALIZER.getId(s));
            s.streamCodec().encode(buf, r);
        }
    };

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.hasCraftingRemainingItem()) out.set(i, s.getCraftingRemainingItem());
        }
        return out;
    }

    default NonNullList<Ingredient> getIngredients() { return NonNullList.create(); }

    default boolean isSpecial() { return false; }

    default boolean showNotification() { return true; }

    default String getGroup() { return ""; }

    /**
     * Returns an empty stack in this stub, while Minecraft's default returns a crafting table
     * stack.
     */
    default ItemStack getToastSymbol() { return ItemStack.EMPTY; }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();

    /**
     * Skips empty ingredients, unlike Minecraft's default, which checks every ingredient, so an
     * Ingredient.EMPTY entry makes the recipe incomplete there.
     */
    default boolean isIncomplete() {
        NonNullList<Ingredient> ings = getIngredients();
        return ings.isEmpty() || ings.stream().filter(i -> !i.isEmpty()).anyMatch(Ingredient::hasNoItems);
    }
}
