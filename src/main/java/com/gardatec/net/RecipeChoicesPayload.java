/*
 * Carries a font menu's recipe choices from the server to the client as pairs of recipe id and
 * output preview, followed by the selected index.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Server → client: a contract's compatible recipe ids with their output
 * previews, and the currently selected index.
 */
public record RecipeChoicesPayload(int containerId, List<ResourceLocation> ids,
                                   List<ItemStack> outputs, int selected)
        implements CustomPacketPayload {

    /** Sane cap: decode allocates sizes up front, so bound them. */
    public static final int MAX = 32;

    public static final Type<RecipeChoicesPayload> TYPE =
            new Type<>(Gardatec.id("recipe_choices"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeChoicesPayload> STREAM_CODEC =
            StreamCodec.ofMember(RecipeChoicesPayload::write, RecipeChoicesPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        // Pairs are cut to the shorter list and then to MAX: with 40 ids and 35 outputs, 32 pairs
        // are sent and the rest are dropped.
        int count = Math.min(MAX, Math.min(ids.size(), outputs.size()));
        buf.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            buf.writeResourceLocation(ids.get(i));
            // Each id is followed by its own preview, so read rebuilds both lists in step;
            // OPTIONAL_STREAM_CODEC lets a preview be an empty stack.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, outputs.get(i));
        }
        buf.writeVarInt(selected);
    }

    private static RecipeChoicesPayload read(RegistryFriendlyByteBuf buf) {
        int containerId = buf.readVarInt();
        int count = buf.readVarInt();
        // Checked before the ArrayLists are sized with count, so a bad count throws instead of
        // allocating; negative counts fail too.
        if (count < 0 || count > MAX) {
            throw new IllegalArgumentException("Bad recipe choice count " + count);
        }
        List<ResourceLocation> ids = new ArrayList<>(count);
        List<ItemStack> outputs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.readResourceLocation());
            outputs.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
        // selected is read last, matching its place after the pairs in write.
        return new RecipeChoicesPayload(containerId, ids, outputs, buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
