package com.gardatec.compat.emi;

import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * EMI → NeoForge fluid conversion. Data components on the EMI stack
 * ({@link EmiStack#getComponentChanges()}) are carried over to the {@link FluidStack}.
 */
final class EmiFluids {

    private EmiFluids() {}

    /** A {@link FluidStack} for {@code amount} mb of the stack's fluid (components kept),
     *  or empty when the stack isn't a fluid. */
    static FluidStack of(EmiStack stack, long amount) {
        // A null stack yields an empty FluidStack instead of throwing.
        if (stack == null) return FluidStack.EMPTY;
        // Only fluid-keyed stacks convert, and Fluids.EMPTY counts as no fluid, so item stacks and
        // blank fluids both yield FluidStack.EMPTY.
        if (!(stack.getKey() instanceof Fluid fluid) || fluid == Fluids.EMPTY) return FluidStack.EMPTY;
        // The amount is clamped to at least 1 mb and at most Integer.MAX_VALUE, e.g. 0 → 1 and
        // 5,000,000,000 → 2,147,483,647.
        int mb = (int) Math.max(1, Math.min(Integer.MAX_VALUE, amount));
        DataComponentPatch patch = stack.getComponentChanges();
        if (patch == null || patch.isEmpty()) return new FluidStack(fluid, mb);
        // Build from the registry holder so the component patch can be attached.
        return new FluidStack(fluid.builtInRegistryHolder(), mb, patch);
    }
}
