/*
 * Sends a crafting grid and a substitutes flag to a menu. The grid always travels as exactly nine
 * stacks: missing positions are padded with empty stacks and every count is clamped to at most
 * one. read therefore always yields a nine-entry grid, whatever size of list the sender held.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** A 3x3 crafting grid to write in the given menu; each stack is sent with a count of at most one. */
public record WriteCraftingGridPayload(int containerId, List<ItemStack> grid,
                                       boolean substitutes) implements CustomPacketPayload {

    public static final Type<WriteCraftingGridPayload> TYPE = new Type<>(Gardatec.id("write_crafting_grid"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WriteCraftingGridPayload> STREAM_CODEC =
            StreamCodec.ofMember(WriteCraftingGridPayload::write, WriteCraftingGridPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        // A four-entry grid sends entries 0..3 followed by five empties, and entries past index 8
        // are dropped. Math.min(1, count) turns a stack of 64 into 1 and leaves a count of 0 as 0.
        // copyWithCount leaves the caller's stacks unchanged.
        for (int i = 0; i < 9; i++) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, i < grid.size()
                    ? grid.get(i).copyWithCount(Math.min(1, grid.get(i).getCount())) : ItemStack.EMPTY);
        }
        buf.writeBoolean(substitutes);
    }

    private static WriteCraftingGridPayload read(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        List<ItemStack> grid = new ArrayList<>(9);
        // Exactly nine stacks are read to match write, so the boolean that follows is always the
        // substitutes flag.
        for (int i = 0; i < 9; i++) grid.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        return new WriteCraftingGridPayload(id, grid, buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
