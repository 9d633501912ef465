/*
 * Sends a request to fill the nine-slot crafting grid: one list of accepted item alternatives per
 * slot, plus a max flag. The writer always emits exactly nine counts. It pads missing slots with
 * empty lists, drops empty stacks and caps each list at MAX_ALTERNATIVES. The reader enforces the
 * same cap and throws on any count outside it.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * Client → server: fill the crafting grid. Carries, for each of the nine slots, the accepted
 * alternatives (each sent as a size-1 prototype), and whether to fill to the maximum.
 */
public record FillGridPayload(int containerId, List<List<ItemStack>> slots, boolean max)
        implements CustomPacketPayload {

    public static final int GRID = 9;
    public static final int MAX_ALTERNATIVES = 256;

    public static final Type<FillGridPayload> TYPE = new Type<>(Gardatec.id("fill_grid"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FillGridPayload> STREAM_CODEC =
            StreamCodec.ofMember((p, buf) -> p.write(buf), FillGridPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeBoolean(max);
        for (int s = 0; s < GRID; s++) {
            // For example, a slot list of 300 stacks, 10 of them empty, is sent as its first 256
            // non-empty stacks, each with count 1. A slots list shorter than nine sends 0 for the
            // rest.
            List<ItemStack> alts = (s < slots.size() ? slots.get(s) : List.<ItemStack>of())
                    .stream().filter(i -> !i.isEmpty()).limit(MAX_ALTERNATIVES).toList();
            buf.writeVarInt(alts.size());
            for (ItemStack a : alts) ItemStack.STREAM_CODEC.encode(buf, a.copyWithCount(1));
        }
    }

    private static FillGridPayload read(RegistryFriendlyByteBuf buf) {
        int containerId = buf.readVarInt();
        boolean max = buf.readBoolean();
        List<List<ItemStack>> slots = new ArrayList<>(GRID);
        for (int s = 0; s < GRID; s++) {
            int n = buf.readVarInt();
            // A negative count or one above 256 throws before the list is allocated.
            if (n < 0 || n > MAX_ALTERNATIVES) {
                throw new IllegalArgumentException("Too many alternatives in fill_grid: " + n);
            }
            List<ItemStack> alts = new ArrayList<>(n);
            // Decoded stacks keep whatever count was on the wire; the writer is what sends them at
            // size one.
            for (int i = 0; i < n; i++) alts.add(ItemStack.STREAM_CODEC.decode(buf));
            slots.add(alts);
        }
        return new FillGridPayload(containerId, slots, max);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
