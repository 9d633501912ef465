// Stand-in for EMI's ItemEmiStack: an item with component changes and an amount.
package dev.emi.emi.api.stack;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.ItemStack;

public class ItemEmiStack extends EmiStack {
    private final ItemStack proto;

    public ItemEmiStack(ItemStack stack, long amount) {
        this.proto = stack.copyWithCount(1);
        this.amount = amount;
    }

    @Override
    public Object getKey() {
        return proto.getItem();
    }

    @Override
    public DataComponentPatch getComponentChanges() {
        return proto.getComponentsPatch();
    }

    @Override
    public ItemStack getItemStack() {
        return proto.copyWithCount((int) Math.max(0, Math.min(Integer.MAX_VALUE, amount)));
    }

    @Override
    public EmiStack copy() {
        return new ItemEmiStack(proto, amount);
    }
}
