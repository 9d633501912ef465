package com.gardatec.recipe;

import com.gardatec.block.ReliquaryBlockEntity;
import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;
import com.gardatec.registry.ModRecipes;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * A written Spirit Contract plus one or more Blank Contracts gives one copy of the contract.
 * The original comes back in its slot.
 */
public class CloneContractRecipe extends CustomRecipe {

    public CloneContractRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** The slot of the one written contract, when the rest are blanks (at least one); else -1. */
    private static int original(CraftingInput input) {
        int found = -1;
        int blanks = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            if (s.is(ModItems.BLANK_CONTRACT.get())) {
                blanks++;
            } else if (found < 0 && ReliquaryBlockEntity.isContract(s)) {
                found = i;
            } else {
                // A second written contract or any other item spoils the recipe.
                return -1;
            }
        }
        return blanks > 0 ? found : -1;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return original(input) >= 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        int i = original(input);
        if (i < 0) return ItemStack.EMPTY;
        ItemStack from = input.getItem(i);
        ItemStack copy = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
        // What the card says, and nothing else (no custom name, no damage).
        carry(from, copy, ModDataComponents.CONTRACT.get());
        carry(from, copy, ModDataComponents.CRAFTING_RECIPE.get());
        carry(from, copy, ModDataComponents.EXACT_ITEMS.get());
        carry(from, copy, ModDataComponents.STANDING.get());
        return copy;
    }

    private static <T> void carry(ItemStack from, ItemStack to, DataComponentType<T> type) {
        T value = from.get(type);
        if (value != null) to.set(type, value);
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> left = super.getRemainingItems(input);
        // The original stays: it comes back in its own slot.
        int i = original(input);
        if (i >= 0) left.set(i, input.getItem(i).copyWithCount(1));
        return left;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CLONE_CONTRACT.get();
    }
}
