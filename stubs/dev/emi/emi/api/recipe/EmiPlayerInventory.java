// Stand-in for EMI's EmiPlayerInventory: what a recipe handler says the player can craft from.
package dev.emi.emi.api.recipe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.stack.EmiStack;

public class EmiPlayerInventory {
    /** Each stack (any amount) to the merged stack holding the total amount. */
    public final Map<EmiStack, EmiStack> inventory = new LinkedHashMap<>();

    public EmiPlayerInventory(List<EmiStack> stacks) {
        for (EmiStack s : stacks) {
            if (s.isEmpty()) continue;
            EmiStack held = inventory.get(s);
            if (held == null) inventory.put(s.copy(), s.copy());
            else held.setAmount(held.getAmount() + s.getAmount());
        }
    }

    public List<EmiStack> getStacks() {
        return List.copyOf(inventory.values());
    }
}
