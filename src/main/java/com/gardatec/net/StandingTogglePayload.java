/*
 * Carries a machine position and a slot index from the font menu to the server, where the handler
 * calls toggleStanding on the player's matching font menu.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The font's toggle for a machine's standing slot — server-
 *  authoritative, validated by {@code stillValid}. */
public record StandingTogglePayload(int containerId, BlockPos machine, int slot)
        implements CustomPacketPayload {

    public static final Type<StandingTogglePayload> TYPE =
            new Type<>(Gardatec.id("standing_toggle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StandingTogglePayload> STREAM_CODEC =
            StreamCodec.ofMember(StandingTogglePayload::write,
                    StandingTogglePayload::read);

    /**
     * Written as containerId, machine, slot, and read's constructor arguments consume them in that
     * order, so any new field needs the same place in both.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeBlockPos(machine);
        buf.writeVarInt(slot);
    }

    private static StandingTogglePayload read(RegistryFriendlyByteBuf buf) {
        return new StandingTogglePayload(buf.readVarInt(), buf.readBlockPos(),
                buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
