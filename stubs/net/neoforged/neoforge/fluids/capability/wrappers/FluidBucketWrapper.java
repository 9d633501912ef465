// Stand-in for NeoForge 21.1's FluidBucketWrapper: a bucket as a fluid handler (the empty bucket takes 1000 mB, a filled one gives them).
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidBucketWrapper implements IFluidHandlerItem {
    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) { this.container = container; }

    @Override
    public ItemStack getContainer() { return container; }

    /** A fluid can go into a bucket when it has a bucket item. */
    public boolean canFillFluidType(FluidStack fluid) {
        Item bucket = fluid.getFluid().getBucket();
        return bucket != null && bucket != Items.AIR && bucket != Items.BUCKET;
    }

    /**
     * Only BucketItem contents are reported here, so a milk bucket gives EMPTY; NeoForge's wrapper
     * also reports a bucket of milk for it when its milk fluid is enabled.
     */
    public FluidStack getFluid() {
        if (container.getItem() instanceof BucketItem bucket) {
            Fluid content = bucket.content;
            return content == null || content == Fluids.EMPTY ? FluidStack.EMPTY : new FluidStack(content, FluidType.BUCKET_VOLUME);
        }
        return FluidStack.EMPTY;
    }

    protected void setFluid(FluidStack fluidStack) {
        if (fluidStack.isEmpty()) container = new ItemStack(Items.BUCKET);
        else container = new ItemStack(fluidStack.getFluid().getBucket());
    }

    @Override
    public int getTanks() { return 1; }

    @Override
    public FluidStack getFluidInTank(int tank) { return getFluid(); }

    @Override
    public int getTankCapacity(int tank) { return FluidType.BUCKET_VOLUME; }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) { return true; }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < FluidType.BUCKET_VOLUME || !container.is(Items.BUCKET)
                || !getFluid().isEmpty() || !canFillFluidType(resource))
            return 0;
        if (action.execute()) setFluid(resource);
        return FluidType.BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < FluidType.BUCKET_VOLUME) return FluidStack.EMPTY;
        FluidStack fluidStack = getFluid();
        if (!fluidStack.isEmpty() && FluidStack.isSameFluidSameComponents(fluidStack, resource)) {
            if (action.execute()) setFluid(FluidStack.EMPTY);
            return fluidStack;
        }
        return FluidStack.EMPTY;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.getCount() != 1 || maxDrain < FluidType.BUCKET_VOLUME) return FluidStack.EMPTY;
        FluidStack fluidStack = getFluid();
        if (!fluidStack.isEmpty()) {
            if (action.execute()) setFluid(FluidStack.EMPTY);
            return fluidStack;
        }
        return FluidStack.EMPTY;
    }
}
