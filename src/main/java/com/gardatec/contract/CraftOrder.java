package com.gardatec.contract;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * One queued crafting job: which machine it runs in ({@code shadePos}), what it
 * makes (an item or a fluid), how many, and the player who asked for it.
 */
public record CraftOrder(int id, BlockPos shadePos, @Nullable UUID requester,
                         ItemStack output, FluidStack fluid, long amount) {

    /** Display name: fluid orders show the fluid, item orders the item. */
    public Component name() {
        return fluid.isEmpty() ? output.getHoverName() : fluid.getHoverName();
    }

    /**
     * Empty stacks and a null requester are left out of the tag entirely; load() reads each absent
     * key back as empty or null, so a save/load round trip gives the same order.
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        // The position is packed into one long here, and load() unpacks it with BlockPos.of.
        tag.putLong("shade", shadePos.asLong());
        if (requester != null) tag.putUUID("requester", requester);
        if (!output.isEmpty()) tag.put("output", output.save(registries));
        if (!fluid.isEmpty()) tag.put("fluid", fluid.save(registries));
        tag.putLong("amount", amount);
        return tag;
    }

    /**
     * A missing "output" or "fluid" key yields an empty compound, which parseOptional turns into
     * an empty stack.
     */
    public static CraftOrder load(CompoundTag tag, HolderLookup.Provider registries) {
        return new CraftOrder(
            tag.getInt("id"),
            BlockPos.of(tag.getLong("shade")),
            tag.hasUUID("requester") ? tag.getUUID("requester") : null,
            ItemStack.parseOptional(registries, tag.getCompound("output")),
            FluidStack.parseOptional(registries, tag.getCompound("fluid")),
            tag.getLong("amount"));
    }
}
