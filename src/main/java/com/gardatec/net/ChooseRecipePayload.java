/*
 * Sends the player's recipe pick to the server as a var-int container id followed by the recipe's
 * resource location. The id is that of the menu where the choice was made.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: the recipe the player picked, with the id of the menu the choice was made
 * in.
 */
public record ChooseRecipePayload(int containerId, ResourceLocation recipe) implements CustomPacketPayload {

    public static final Type<ChooseRecipePayload> TYPE = new Type<>(Gardatec.id("choose_recipe"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ChooseRecipePayload> STREAM_CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> {
                        // This must match the reader below: container id first, then recipe id.
                        buf.writeVarInt(p.containerId);
                        buf.writeResourceLocation(p.recipe);
                    },
                    buf -> new ChooseRecipePayload(buf.readVarInt(), buf.readResourceLocation()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
