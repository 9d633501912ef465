// Stand-in for Minecraft 1.21.1's SimpleCraftingRecipeSerializer: serializer for special recipes that only carry a category.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(
                CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC).forGetter(CraftingRecipe::category)
        ).apply(i, factory::create));
        this.streamCodec = new StreamCodec<>() {
            @Override public T decode(RegistryFriendlyByteBuf buf) { return factory.create(buf.readEnum(CraftingBookCategory.class)); }
            @Override public void encode(RegistryFriendlyByteBuf buf, T r) { buf.writeEnum(r.category()); }
        };
    }

    @Override public MapCodec<T> codec() { return codec; }
    @Override public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
