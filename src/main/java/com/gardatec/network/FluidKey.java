package com.gardatec.network;

import net.neoforged.neoforge.fluids.FluidStack;

/** Comparison key for a {@link FluidStack}, on the {@link ItemKey} pattern: fluid and data
 *  components are significant, the amount is not. */
public final class FluidKey {

    private final FluidStack proto;
    private final int hash;

    private FluidKey(FluidStack proto) {
        this.proto = proto;
        // The hash is computed once, so proto must never be modified afterwards.
        this.hash = FluidStack.hashFluidAndComponents(proto);
    }

    public static FluidKey of(FluidStack stack) {
        // Copied at amount 1, so keys ignore amount and later changes to the caller's stack do not
        // reach the key.
        return new FluidKey(stack.copyWithAmount(1));
    }

    public FluidStack proto() { return proto; }

    public boolean matches(FluidStack stack) {
        return FluidStack.isSameFluidSameComponents(proto, stack);
    }

    @Override
    public boolean equals(Object o) {
        // The stored hash is checked first as a cheap reject.
        return this == o || (o instanceof FluidKey other && hash == other.hash
                && FluidStack.isSameFluidSameComponents(proto, other.proto));
    }

    @Override
    public int hashCode() { return hash; }
}
