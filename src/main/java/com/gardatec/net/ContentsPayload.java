package com.gardatec.net;

import com.gardatec.Gardatec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Server → client: one page of the pool's contents for an open menu, with the inventory count
 * and whether crafting is available. Large contents are sent as several pages sharing the
 * {@code pages} count; {@code delta} marks a partial update.
 *
 * <p>{@link Entry} carries either an item prototype or a fluid, together with the total.
 */
public record ContentsPayload(int containerId, int page, int pages, boolean delta,
                              List<Entry> entries, int inventories, boolean canCraft)
        implements CustomPacketPayload {

    /** A pool stock entry — either an item prototype or a fluid, both with the pool's total. */
    public record Entry(ItemStack proto, FluidStack fluid, long count) {
        /**
         * An item entry has an empty fluid, so isFluid() is false.
         */
        public Entry(ItemStack proto, long count) { this(proto, FluidStack.EMPTY, count); }
        public static Entry ofFluid(FluidStack fluid, long count) {
            return new Entry(ItemStack.EMPTY, fluid, count);
        }
        /**
         * An entry whose fluid and item are both empty counts as an item entry.
         */
        public boolean isFluid() { return !fluid.isEmpty(); }
        public Entry withCount(long c) { return new Entry(proto, fluid, c); }
    }

    /** Byte budget for one page. */
    public static final int PAGE_BYTES = 512 * 1024;

    /** Upper bound on the page count, also checked when reading the header. */
    public static final int MAX_PAGES = 4096;

    public static final Type<ContentsPayload> TYPE = new Type<>(Gardatec.id("contents"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ContentsPayload> STREAM_CODEC =
            StreamCodec.ofMember((p, buf) -> p.write(buf), ContentsPayload::read);

    /**
     * Per-entry wire: {@code boolean isFluid}, then the entry's stack — {@code FluidStack} or
     * {@code ItemStack} per the flag — then a {@code varLong} total.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        // This header order must match read() exactly.
        buf.writeVarInt(containerId);
        buf.writeVarInt(page);
        buf.writeVarInt(pages);
        buf.writeBoolean(delta);
        buf.writeVarInt(inventories);
        buf.writeBoolean(canCraft);
        buf.writeVarInt(entries.size());
        for (Entry e : entries) {
            buf.writeBoolean(e.isFluid());
            // The non-optional codecs are used, so each entry must hold a non-empty fluid or a
            // non-empty item, or encoding fails.
            if (e.isFluid()) FluidStack.STREAM_CODEC.encode(buf, e.fluid());
            else ItemStack.STREAM_CODEC.encode(buf, e.proto());
            buf.writeVarLong(e.count());
        }
    }

    private static ContentsPayload read(RegistryFriendlyByteBuf buf) {
        int containerId = buf.readVarInt();
        int page = buf.readVarInt();
        int pages = buf.readVarInt();
        // The page header is checked before any entry is read: 1 to 4096 pages, and page between 0
        // and pages − 1. For example, page 3 of 3 is rejected.
        if (pages < 1 || pages > MAX_PAGES || page < 0 || page >= pages) {
            throw new IllegalArgumentException("Bad contents page " + page + "/" + pages);
        }
        boolean delta = buf.readBoolean();
        int inventories = buf.readVarInt();
        boolean canCraft = buf.readBoolean();
        int size = buf.readVarInt();
        // Up to a million entries are allowed. Preallocation is capped at 4096, so a large claimed
        // size reserves nothing until entries really decode.
        if (size < 0 || size > 1_000_000) throw new IllegalArgumentException("Bad contents page size " + size);
        List<Entry> entries = new ArrayList<>(Math.min(size, 4096));
        for (int i = 0; i < size; i++) {
            if (buf.readBoolean()) {
                FluidStack fluid = FluidStack.STREAM_CODEC.decode(buf);
                // The total follows the stack, as in write().
                entries.add(Entry.ofFluid(fluid, buf.readVarLong()));
            } else {
                ItemStack proto = ItemStack.STREAM_CODEC.decode(buf);
                entries.add(new Entry(proto, buf.readVarLong()));
            }
        }
        return new ContentsPayload(containerId, page, pages, delta, entries, inventories, canCraft);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
