// Stand-in for EMI's NeoForgeEmiStack: EmiStacks from NeoForge fluid stacks.
package dev.emi.emi.api.neoforge;

import dev.emi.emi.api.stack.EmiStack;
import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeEmiStack {
    private NeoForgeEmiStack() {}

    public static EmiStack of(FluidStack stack) {
        if (stack.isEmpty()) return EmiStack.EMPTY;
        return EmiStack.of(stack.getFluid(), stack.getComponentsPatch(), stack.getAmount());
    }
}
