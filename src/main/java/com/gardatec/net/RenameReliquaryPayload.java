/*
 * Carries a new reliquary name from the client to the server, where the handler renames the open
 * ReliquaryMenu after checking its id and stillValid.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A reliquary rename: the new name, handed to the open menu's
 * {@code rename}.
 */
public record RenameReliquaryPayload(int containerId, String name)
        implements CustomPacketPayload {

    public static final Type<RenameReliquaryPayload> TYPE =
            new Type<>(Gardatec.id("rename_reliquary"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RenameReliquaryPayload> STREAM_CODEC =
            StreamCodec.ofMember(RenameReliquaryPayload::write, RenameReliquaryPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        // writeUtf throws on a name longer than 128 characters, and readUtf(128) rejects one on
        // receipt, so the two limits must stay equal.
        buf.writeUtf(name, 128);
    }

    private static RenameReliquaryPayload read(RegistryFriendlyByteBuf buf) {
        return new RenameReliquaryPayload(buf.readVarInt(), buf.readUtf(128));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
