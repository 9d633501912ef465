package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: generalize the lectern's contract to the chosen tag.
 * Only the tag id is sent; the menu does the rest.
 */
public record GeneralizeContractPayload(
        int containerId, ResourceLocation tag) implements CustomPacketPayload {

    public static final Type<GeneralizeContractPayload> TYPE =
            new Type<>(Gardatec.id("generalize_contract"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GeneralizeContractPayload> STREAM_CODEC =
            StreamCodec.ofMember(GeneralizeContractPayload::write,
                    GeneralizeContractPayload::read);

    /**
     * Fields are written in the same order read() consumes them. Any change to this layout needs a
     * matching read() change and a VERSION bump in GardatecPayloads.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeResourceLocation(tag);
    }

    /**
     * The constructor's argument order keeps the varint before the location, matching write().
     */
    private static GeneralizeContractPayload read(RegistryFriendlyByteBuf buf) {
        return new GeneralizeContractPayload(buf.readVarInt(), buf.readResourceLocation());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
