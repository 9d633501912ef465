/*
 * Carries a request to order a number of operations for one machine and contract slot from the
 * panel to the server, where the handler passes the three values to orderPlan.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Panel "auto" button: order {@code ops} operations for one
 * (contract, machine) pair.
 */
public record OrderPlanPayload(int containerId, BlockPos machine, int contractSlot,
                               int ops)
        implements CustomPacketPayload {

    public static final Type<OrderPlanPayload> TYPE =
            new Type<>(Gardatec.id("order_plan"));

    /**
     * composite encodes the four fields in the listed order and decodes them back in that order
     * into the canonical constructor, so this order is the wire layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderPlanPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OrderPlanPayload::containerId,
                    BlockPos.STREAM_CODEC, OrderPlanPayload::machine,
                    ByteBufCodecs.VAR_INT, OrderPlanPayload::contractSlot,
                    ByteBufCodecs.VAR_INT, OrderPlanPayload::ops,
                    OrderPlanPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
