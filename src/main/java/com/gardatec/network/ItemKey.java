/*
 * Wraps a one-count copy of a stack so stacks can serve as hash keys that are equal when item and
 * components match, whatever the count.
 */
package com.gardatec.network;

import net.minecraft.world.item.ItemStack;

/** Comparison key for an {@link ItemStack}: item and data components are significant, the count
 *  is not. */
public final class ItemKey {
    private final ItemStack proto;
    private final int hash;

    private ItemKey(ItemStack proto) {
        this.proto = proto;
        // The hash is computed once, from item and components only, which keeps it consistent with
        // equals.
        this.hash = ItemStack.hashItemAndComponents(proto);
    }

    public static ItemKey of(ItemStack stack) { return new ItemKey(stack.copyWithCount(1)); }
    public ItemStack proto() { return proto; }

    public boolean matches(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(proto, stack);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ItemKey k && hash == k.hash
                && ItemStack.isSameItemSameComponents(proto, k.proto));
    }
    @Override
    public int hashCode() { return hash; }
}
