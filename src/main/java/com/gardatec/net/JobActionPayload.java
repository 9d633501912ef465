/*
 * Carries job controls from the panel to the server in one record, where the cancel flag chooses
 * between enqueueing and cancelling. The codec writes and reads all six fields in the same fixed
 * order, whichever path is taken.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Panel → server job controls: enqueue (machine + contractSlot + ops)
 * or cancel a queued job (jobId, or {@link #ALL} for every job).
 */
public record JobActionPayload(int containerId, boolean cancel, BlockPos machine,
                               int contractSlot, int ops, int jobId) implements CustomPacketPayload {

    /**
     * Sent as jobId; as a VarInt, -1 takes five bytes, the longest encoding.
     */
    public static final int ALL = -1;

    public static JobActionPayload request(int containerId, BlockPos machine,
                                           int contractSlot, int ops) {
        return new JobActionPayload(containerId, false, machine, contractSlot, ops, 0);
    }

    /**
     * The handler reads only jobId when cancel is true, so the position, slot and count given here
     * are not used.
     */
    public static JobActionPayload cancel(int containerId, int jobId) {
        return new JobActionPayload(containerId, true, BlockPos.ZERO, 0, 0, jobId);
    }

    public static JobActionPayload cancelAll(int containerId) {
        return cancel(containerId, ALL);
    }

    public static final Type<JobActionPayload> TYPE =
            new Type<>(Gardatec.id("job_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, JobActionPayload> STREAM_CODEC =
            StreamCodec.ofMember(JobActionPayload::write, JobActionPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeBoolean(cancel);
        buf.writeBlockPos(machine);
        buf.writeVarInt(contractSlot);
        buf.writeVarInt(ops);
        buf.writeVarInt(jobId);
    }

    /**
     * Java evaluates these arguments left to right, so they consume the buffer in exactly the
     * order write produced them.
     */
    private static JobActionPayload read(RegistryFriendlyByteBuf buf) {
        return new JobActionPayload(buf.readVarInt(), buf.readBoolean(),
                buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
