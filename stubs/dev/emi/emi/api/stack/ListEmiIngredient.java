// Stand-in for EMI's ListEmiIngredient: an ingredient with several alternative stacks (a tag or list).
package dev.emi.emi.api.stack;

import java.util.List;

public class ListEmiIngredient implements EmiIngredient {
    private final List<EmiStack> stacks;
    private long amount;

    public ListEmiIngredient(List<? extends EmiIngredient> ingredients, long amount) {
        this.stacks = ingredients.stream().flatMap(i -> i.getEmiStacks().stream()).toList();
        this.amount = amount;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return stacks;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public EmiIngredient setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public EmiIngredient copy() {
        return new ListEmiIngredient(stacks, amount);
    }

    @Override
    public String toString() {
        return "List" + stacks + "x" + amount;
    }
}
