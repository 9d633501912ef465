// Stand-in for NeoForge 21.1's IFluidHandler: tank-based fluid storage (fill, drain, live tank contents).
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() { return this == EXECUTE; }

        public boolean simulate() { return this == SIMULATE; }
    }

    int getTanks();

    /** The tank's contents; the live object, not to be modified by callers. */
    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    /** Fills from the resource; returns the amount (to be) filled. */
    int fill(FluidStack resource, FluidAction action);

    /** Drains the given fluid, up to its amount; returns what was (or would be) drained. */
    FluidStack drain(FluidStack resource, FluidAction action);

    /** Drains any fluid, up to maxDrain. */
    FluidStack drain(int maxDrain, FluidAction action);
}
