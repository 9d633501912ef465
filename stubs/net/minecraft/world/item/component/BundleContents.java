// Stand-in for Minecraft 1.21.1's BundleContents: the stacks inside a bundle, compared by stacks.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    public static final Codec<BundleContents> CODEC = ItemStack.CODEC.listOf().xmap(BundleContents::new, c -> c.items);
    public static final StreamCodec<RegistryFriendlyByteBuf, BundleContents> STREAM_CODEC = new StreamCodec<>() {
        @Override public BundleContents decode(RegistryFriendlyByteBuf buf) { return new BundleContents(ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf)); }
        @Override public void encode(RegistryFriendlyByteBuf buf, BundleContents c) { ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, c.items); }
    };

    /**
     * Unlike Minecraft's BundleContents, which also keeps the total weight of its stacks and
     * compares it in equals, this stub holds only the list.
     */
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) { this.items = List.copyOf(items); }

    public ItemStack getItemUnsafe(int i) { return items.get(i); }
    public Stream<ItemStack> itemCopyStream() { return items.stream().map(ItemStack::copy); }
    public Iterable<ItemStack> items() { return items; }
    public Iterable<ItemStack> itemsCopy() { return itemCopyStream().toList(); }
    public int size() { return items.size(); }
    public boolean isEmpty() { return items.isEmpty(); }

    @Override public boolean equals(Object o) { return this == o || o instanceof BundleContents c && ItemStack.listMatches(items, c.items); }
    @Override public int hashCode() { return ItemStack.hashStackList(items); }
}
