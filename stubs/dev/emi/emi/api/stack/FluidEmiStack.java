// Stand-in for EMI's FluidEmiStack: a fluid with component changes and an amount in mB.
package dev.emi.emi.api.stack;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

public class FluidEmiStack extends EmiStack {
    private final Fluid fluid;
    private final DataComponentPatch componentChanges;

    public FluidEmiStack(Fluid fluid, DataComponentPatch componentChanges, long amount) {
        this.fluid = fluid;
        this.componentChanges = componentChanges == null ? DataComponentPatch.EMPTY : componentChanges;
        this.amount = amount;
    }

    @Override
    public Object getKey() {
        return fluid;
    }

    @Override
    public DataComponentPatch getComponentChanges() {
        return componentChanges;
    }

    @Override
    public EmiStack copy() {
        return new FluidEmiStack(fluid, componentChanges, amount);
    }
}
