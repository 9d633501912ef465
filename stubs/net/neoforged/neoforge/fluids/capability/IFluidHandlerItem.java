// Stand-in for NeoForge 21.1's IFluidHandlerItem: a fluid handler of an item stack, whose container may change (bucket → empty bucket).
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    /** The container after the fills and drains done so far. */
    ItemStack getContainer();
}
