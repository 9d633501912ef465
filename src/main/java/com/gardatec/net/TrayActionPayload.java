package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A click on a slot of a machine shown in the tray, identified by menu, machine position, view and slot.
 */
public record TrayActionPayload(int containerId, Action action, BlockPos pos, int view, int slot)
        implements CustomPacketPayload {

    public enum Action {
        LEFT, RIGHT, QUICK_MOVE, SELECT;

        private static final Action[] VALUES = values();

        /**
         * Any id outside the constants' range decodes as SELECT rather than throwing, so a bad
         * action value never fails the read.
         */
        static Action byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : SELECT;
        }
    }

    public static final Type<TrayActionPayload> TYPE = new Type<>(Gardatec.id("tray_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TrayActionPayload> STREAM_CODEC =
            StreamCodec.ofMember(TrayActionPayload::write, TrayActionPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        // The constant's ordinal goes on the wire, so reordering or inserting constants changes
        // what existing ids decode to.
        buf.writeVarInt(action.ordinal());
        buf.writeBlockPos(pos);
        buf.writeVarInt(view + 1);   // offset by one so a view of -1 goes on the wire as 0
        buf.writeVarInt(slot);
    }

    private static TrayActionPayload read(RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads follow the write order; the minus
        // one undoes the view offset, turning 0 back into -1.
        return new TrayActionPayload(buf.readVarInt(), Action.byId(buf.readVarInt()), buf.readBlockPos(),
                buf.readVarInt() - 1, buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
