// Stand-in for NeoForge 21.1's FluidHandlerItemStack: one tank stored in a SimpleFluidContent data component of the item stack.
package net.neoforged.neoforge.fluids.capability.templates;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidHandlerItemStack implements IFluidHandlerItem {
    protected final Supplier<DataComponentType<SimpleFluidContent>> componentType;
    protected ItemStack container;
    protected int capacity;

    public FluidHandlerItemStack(Supplier<DataComponentType<SimpleFluidContent>> componentType, ItemStack container, int capacity) {
        this.componentType = componentType;
        this.container = container;
        this.capacity = capacity;
    }

    @Override
    public ItemStack getContainer() { return container; }

    public FluidStack getFluid() { return container.getOrDefault(componentType.get(), SimpleFluidContent.EMPTY).copy(); }

    protected void setFluid(FluidStack fluid) { container.set(componentType.get(), SimpleFluidContent.copyOf(fluid)); }

    @Override
    public int getTanks() { return 1; }

    @Override
    public FluidStack getFluidInTank(int tank) { return getFluid(); }

    @Override
    public int getTankCapacity(int tank) { return capacity; }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) { return true; }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.isEmpty() || !canFillFluidType(resource)) return 0;
        FluidStack contained = getFluid();
        if (contained.isEmpty()) {
            int fillAmount = Math.min(capacity, resource.getAmount());
            if (action.execute()) setFluid(resource.copyWithAmount(fillAmount));
            return fillAmount;
        }
        if (!FluidStack.isSameFluidSameComponents(contained, resource)) return 0;
        int fillAmount = Math.min(capacity - contained.getAmount(), resource.getAmount());
        if (action.execute() && fillAmount > 0) {
            contained.grow(fillAmount);
            setFluid(contained);
        }
        return fillAmount;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.isEmpty() || !FluidStack.isSameFluidSameComponents(resource, getFluid()))
            return FluidStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.getCount() != 1 || maxDrain <= 0) return FluidStack.EMPTY;
        FluidStack contained = getFluid();
        if (contained.isEmpty() || !canDrainFluidType(contained)) return FluidStack.EMPTY;
        int drainAmount = Math.min(contained.getAmount(), maxDrain);
        FluidStack drained = contained.copyWithAmount(drainAmount);
        if (action.execute()) {
            contained.shrink(drainAmount);
            if (contained.isEmpty()) setContainerToEmpty();
            else setFluid(contained);
        }
        return drained;
    }

    public boolean canFillFluidType(FluidStack fluid) { return true; }

    public boolean canDrainFluidType(FluidStack fluid) { return true; }

    /** Empties the container: the component is removed. */
    protected void setContainerToEmpty() { container.remove(componentType.get()); }
}
