// Stand-in for Minecraft 1.21.1's ItemContainerContents: the slots of a container item (shulker box contents), compared by stacks.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private record Slot(int index, ItemStack item) {
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 255).fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)
        ).apply(i, Slot::new));
    }

    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.sizeLimitedListOf(256).xmap(ItemContainerContents::fromSlots, ItemContainerContents::asSlots);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemContainerContents decode(RegistryFriendlyByteBuf buf) { return new ItemContainerContents(ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf)); }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemContainerContents c) { ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, c.items); }
    };

    private final List<ItemStack> items;
    private final int hashCode;

    /**
     * No size limit is checked in this stub, so a list longer than 256 stacks is accepted,
     * including through fromItems; Minecraft's constructor throws IllegalArgumentException for
     * more than 256 items.
     */
    private ItemContainerContents(List<ItemStack> items) {
        this.items = List.copyOf(items);
        this.hashCode = ItemStack.hashStackList(this.items);
    }

    private static ItemContainerContents fromSlots(List<Slot> slots) {
        int size = slots.stream().mapToInt(Slot::index).max().orElse(-1) + 1;
        List<ItemStack> list = new ArrayList<>(java.util.Collections.nCopies(size, ItemStack.EMPTY));
        for (Slot s : slots) list.set(s.index(), s.item());
        return new ItemContainerContents(list);
    }

    private List<Slot> asSlots() {
        List<Slot> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) out.add(new Slot(i, items.get(i)));
        return out;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> copy = new ArrayList<>();
        for (int i = 0; i <= last; i++) copy.add(items.get(i).copy());
        return new ItemContainerContents(copy);
    }

    public void copyInto(NonNullList<ItemStack> into) {
        for (int i = 0; i < into.size(); i++) into.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    public ItemStack copyOne() { return items.isEmpty() ? ItemStack.EMPTY : items.get(0).copy(); }
    public Stream<ItemStack> stream() { return items.stream().map(ItemStack::copy); }
    public Stream<ItemStack> nonEmptyStream() { return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy); }
    public Iterable<ItemStack> nonEmptyItems() { return items.stream().filter(s -> !s.isEmpty()).toList(); }
    public Iterable<ItemStack> nonEmptyItemsCopy() { return nonEmptyStream().toList(); }
    /** NeoForge. */
    public int getSlots() { return items.size(); }
    /** NeoForge. */
    public ItemStack getStackInSlot(int slot) { return items.get(slot).copy(); }

    @Override public boolean equals(Object o) { return this == o || o instanceof ItemContainerContents c && ItemStack.listMatches(items, c.items); }
    @Override public int hashCode() { return hashCode; }
}
