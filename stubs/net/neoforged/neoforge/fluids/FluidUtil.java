// Stand-in for NeoForge 21.1's FluidUtil: moving fluid between handlers and filling/emptying item containers through their capabilities.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class FluidUtil {
    /** The stack's own fluid handler (working on that very stack). */
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack itemStack) {
        return Optional.ofNullable(Capabilities.FluidHandler.ITEM.getCapability(itemStack, null));
    }

    /** What one of the stack holds (drained in simulation from a copy). */
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.isEmpty()) return Optional.empty();
        return getFluidHandler(container.copyWithCount(1))
                .map(h -> h.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE))
                .filter(f -> !f.isEmpty());
    }

    /**
     * Fills one of the container from the source. With doFill false nothing is drained from the
     * source, but the result is still the container as it would be filled.
     */
    public static FluidActionResult tryFillContainer(ItemStack container, IFluidHandler fluidSource, int maxAmount,
            @Nullable Player player, boolean doFill) {
        ItemStack one = container.copyWithCount(1);
        return getFluidHandler(one).map(handler -> {
            FluidStack simulated = tryFluidTransfer(handler, fluidSource, maxAmount, false);
            if (simulated.isEmpty()) return FluidActionResult.FAILURE;
            if (doFill) tryFluidTransfer(handler, fluidSource, maxAmount, true);
            else handler.fill(simulated, IFluidHandler.FluidAction.EXECUTE);
            return new FluidActionResult(handler.getContainer());
        }).orElse(FluidActionResult.FAILURE);
    }

    /** Empties one of the container into the destination; with doDrain false the destination is untouched. */
    public static FluidActionResult tryEmptyContainer(ItemStack container, IFluidHandler fluidDestination, int maxAmount,
            @Nullable Player player, boolean doDrain) {
        ItemStack one = container.copyWithCount(1);
        return getFluidHandler(one).map(handler -> {
            FluidStack transfer = tryFluidTransfer(fluidDestination, handler, maxAmount, doDrain);
            if (transfer.isEmpty()) return FluidActionResult.FAILURE;
            if (!doDrain) handler.drain(transfer, IFluidHandler.FluidAction.EXECUTE);
            return new FluidActionResult(handler.getContainer());
        }).orElse(FluidActionResult.FAILURE);
    }

    /** Moves up to maxAmount from source to destination; returns what moved (or would move). */
    public static FluidStack tryFluidTransfer(IFluidHandler fluidDestination, IFluidHandler fluidSource, int maxAmount, boolean doTransfer) {
        FluidStack drainable = fluidSource.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        if (drainable.isEmpty()) return FluidStack.EMPTY;
        int fillable = fluidDestination.fill(drainable, IFluidHandler.FluidAction.SIMULATE);
        if (fillable <= 0) return FluidStack.EMPTY;
        FluidStack wanted = drainable.copyWithAmount(fillable);
        if (!doTransfer) {
            FluidStack check = fluidSource.drain(wanted, IFluidHandler.FluidAction.SIMULATE);
            return check.getAmount() == fillable ? check : FluidStack.EMPTY;
        }
        FluidStack drained = fluidSource.drain(wanted, IFluidHandler.FluidAction.EXECUTE);
        if (drained.isEmpty()) return FluidStack.EMPTY;
        drained.setAmount(fluidDestination.fill(drained, IFluidHandler.FluidAction.EXECUTE));
        return drained;
    }

    /** The bucket filled with the fluid, or EMPTY. */
    public static ItemStack getFilledBucket(FluidStack fluidStack) {
        if (fluidStack.isEmpty()) return ItemStack.EMPTY;
        var bucket = fluidStack.getFluid().getBucket();
        return bucket == null ? ItemStack.EMPTY : new ItemStack(bucket);
    }

    private FluidUtil() {}
}
