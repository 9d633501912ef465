// Stand-in for EMI's EmiIngredient: one recipe slot's alternatives with an amount.
package dev.emi.emi.api.stack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * EMI's real interface also renders ingredients and builds their tooltips, and this stub has
 * neither.
 */
public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    long getAmount();

    EmiIngredient setAmount(long amount);

    EmiIngredient copy();

    default boolean isEmpty() {
        return getEmiStacks().stream().allMatch(EmiStack::isEmpty);
    }

    static EmiIngredient of(Ingredient ingredient) {
        return of(ingredient, 1);
    }

    static EmiIngredient of(Ingredient ingredient, long amount) {
        List<EmiStack> stacks = new ArrayList<>();
        for (ItemStack s : ingredient.getItems()) if (!s.isEmpty()) stacks.add(EmiStack.of(s, amount));
        return of(stacks, amount);
    }

    static EmiIngredient of(List<? extends EmiIngredient> list) {
        return of(list, 1);
    }

    static EmiIngredient of(List<? extends EmiIngredient> list, long amount) {
        List<EmiStack> stacks = new ArrayList<>();
        for (EmiIngredient i : list) for (EmiStack s : i.getEmiStacks()) if (!s.isEmpty()) stacks.add(s);
        if (stacks.isEmpty()) return EmiStack.EMPTY;
        if (stacks.size() == 1) return stacks.get(0).copy().setAmount(amount);
        return new ListEmiIngredient(stacks, amount);
    }
}
