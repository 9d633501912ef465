/*
 * Sends a fluid action from an open menu to the server: the container id, the action's ordinal,
 * then a fluid that may be empty. The optional fluid codec lets FluidStack.EMPTY travel. read maps
 * an out-of-range ordinal to FILL instead of failing.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.fluids.FluidStack;

/** Client → server: an action against a pooled fluid, issued from an open menu. */
public record FluidActionPayload(int containerId, Action action, FluidStack fluid)
        implements CustomPacketPayload {

    /**
     * Constants travel by ordinal, so their order is part of the wire format.
     */
    public enum Action {
        FILL,
        FILL_TO_INVENTORY,
        POUR_CARRIED;

        /**
         * Cached once, because values() builds a new array on each call.
         */
        private static final Action[] VALUES = values();

        /** Unknown ids fall back to {@link #FILL}. */
        static Action byId(int id) {
            // For example, id 3 or -1 gives FILL, and id 2 gives POUR_CARRIED.
            return id >= 0 && id < VALUES.length ? VALUES[id] : FILL;
        }
    }

    public static final Type<FluidActionPayload> TYPE = new Type<>(Gardatec.id("fluid_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FluidActionPayload> STREAM_CODEC =
            StreamCodec.ofMember((p, buf) -> p.write(buf), FluidActionPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeVarInt(action.ordinal());
        FluidStack.OPTIONAL_STREAM_CODEC.encode(buf, fluid);
    }

    private static FluidActionPayload read(RegistryFriendlyByteBuf buf) {
        int id = buf.readVarInt();
        Action action = Action.byId(buf.readVarInt());
        FluidStack fluid = FluidStack.OPTIONAL_STREAM_CODEC.decode(buf);
        return new FluidActionPayload(id, action, fluid);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
