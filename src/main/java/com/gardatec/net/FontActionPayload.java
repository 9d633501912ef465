/*
 * Sends a Spirit Font action from an open menu to the server: container id, action ordinal, then
 * an item prototype that may be empty. Decoding never fails on an unknown ordinal; it falls back
 * to TAKE_STACK.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** Client → server: an action against the Spirit Font, optionally naming an item prototype. */
public record FontActionPayload(int containerId, Action action, ItemStack proto)
        implements CustomPacketPayload {

    /**
     * Sent by ordinal, so the seven constants' order is part of the wire format. Adding a constant
     * at the end leaves ids 0–6 meaning the same.
     */
    public enum Action {
        TAKE_STACK,
        TAKE_HALF,
        TAKE_TO_INVENTORY,
        INSERT_CARRIED,
        INSERT_CARRIED_ONE,
        CLEAR_GRID,
        TOGGLE_POOL_OFFERINGS;

        /**
         * Cached once, because values() returns a new array on each call.
         */
        private static final Action[] VALUES = values();

        /** Unknown ids fall back to {@link #TAKE_STACK}. */
        static Action byId(int id) {
            // For example, id 7 or -1 gives TAKE_STACK, and id 6 gives TOGGLE_POOL_OFFERINGS.
            return id >= 0 && id < VALUES.length ? VALUES[id] : TAKE_STACK;
        }
    }

    public static final Type<FontActionPayload> TYPE = new Type<>(Gardatec.id("font_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FontActionPayload> STREAM_CODEC =
            StreamCodec.ofMember((p, buf) -> p.write(buf), FontActionPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeVarInt(action.ordinal());
        // The optional codec accepts ItemStack.EMPTY, so an action can be sent without naming an
        // item.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, proto);
    }

    private static FontActionPayload read(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        Action action = Action.byId(buf.readVarInt());
        ItemStack proto = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        return new FontActionPayload(id, action, proto);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
