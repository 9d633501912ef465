/*
 * Carries an antenna's block position, pool access mode and priority from the settings screen to
 * the server. The private write and read methods must keep the same field order: block position,
 * enum ordinal, then var-int priority.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;
import com.gardatec.network.PoolAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Screen → server: set an antenna's pool access mode and priority. */
public record AntennaSettingsPayload(BlockPos pos, PoolAccess mode, int priority) implements CustomPacketPayload {

    public static final Type<AntennaSettingsPayload> TYPE = new Type<>(Gardatec.id("antenna_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AntennaSettingsPayload> STREAM_CODEC =
            StreamCodec.ofMember((p, b) -> p.write(b), AntennaSettingsPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeEnum(mode);
        buf.writeVarInt(priority);
    }

    private static AntennaSettingsPayload read(RegistryFriendlyByteBuf buf) {
        // readEnum decodes the ordinal written by writeEnum, so reordering the PoolAccess
        // constants changes what a sent value means.
        return new AntennaSettingsPayload(buf.readBlockPos(), buf.readEnum(PoolAccess.class), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
