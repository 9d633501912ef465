/*
 * Carries a machine position, the item alternatives for each of its inputs and a list of fluids
 * from the panel to the server. write trims the lists to fit the limits that read enforces. read
 * rejects any count outside those limits before allocating, so the two methods must change
 * together.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Panel "Fill All" → server: each component's alternatives for one
 * machine, plus the fluids to fill.
 */
public record MachineFillPayload(int containerId, BlockPos machine,
                                 List<List<ItemStack>> inputs,
                                 List<FluidStack> fluids)
        implements CustomPacketPayload {

    /** Decode allocates sizes up front, so bound them. */
    public static final int MAX_INPUTS = 16;
    /**
     * The per-component cap of 256 alternatives is a bare literal in both write and read, unlike
     * these two named limits.
     */
    public static final int MAX_FLUIDS = 4;

    public static final Type<MachineFillPayload> TYPE =
            new Type<>(Gardatec.id("machine_fill"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineFillPayload> STREAM_CODEC =
            StreamCodec.ofMember(MachineFillPayload::write, MachineFillPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeBlockPos(machine);
        // Strip EMPTY entries and cap sizes so the reader's bounds always hold.
        List<List<ItemStack>> someInputs = inputs.stream()
                .map(stacks -> stacks.stream()
                        .filter(stack -> !stack.isEmpty())
                        .limit(256).toList())
                .filter(stacks -> !stacks.isEmpty())
                .limit(MAX_INPUTS).toList();
        // Empty stacks are dropped before the per-component cap, and empty components before
        // MAX_INPUTS, so the caps count only real entries. For example, inputs [[EMPTY], [A, B],
        // [EMPTY, C]] are sent as two components, [A, B] and [C]. A component that ends up empty
        // disappears, and later components move down one index.
        buf.writeVarInt(someInputs.size());
        for (List<ItemStack> alts : someInputs) {
            buf.writeVarInt(alts.size());
            for (ItemStack stack : alts) {
                // ItemStack.STREAM_CODEC does not accept empty stacks, which is why they are
                // filtered out first; FluidStack.STREAM_CODEC below is the same.
                ItemStack.STREAM_CODEC.encode(buf, stack);
            }
        }
        List<FluidStack> someFluids = fluids.stream()
                .filter(fluid -> !fluid.isEmpty()).limit(MAX_FLUIDS).toList();
        buf.writeVarInt(someFluids.size());
        for (FluidStack fluid : someFluids) {
            FluidStack.STREAM_CODEC.encode(buf, fluid);
        }
    }

    private static MachineFillPayload read(RegistryFriendlyByteBuf buf) {
        int containerId = buf.readVarInt();
        BlockPos machine = buf.readBlockPos();
        int inputCount = buf.readVarInt();
        // Negative values from a malformed VarInt are rejected too. Throwing here aborts decoding
        // of the whole payload, so no handler receives it.
        if (inputCount < 0 || inputCount > MAX_INPUTS) {
            throw new IllegalArgumentException("Too many inputs in machine_fill: " + inputCount);
        }
        List<List<ItemStack>> inputs = new ArrayList<>(inputCount);
        for (int i = 0; i < inputCount; i++) {
            int altCount = buf.readVarInt();
            if (altCount < 0 || altCount > 256) {
                throw new IllegalArgumentException("Too many alternatives in machine_fill: " + altCount);
            }
            List<ItemStack> alts = new ArrayList<>(altCount);
            for (int j = 0; j < altCount; j++) {
                alts.add(ItemStack.STREAM_CODEC.decode(buf));
            }
            inputs.add(alts);
        }
        int fluidCount = buf.readVarInt();
        if (fluidCount < 0 || fluidCount > MAX_FLUIDS) {
            throw new IllegalArgumentException("Too many fluids in machine_fill: " + fluidCount);
        }
        List<FluidStack> fluids = new ArrayList<>(fluidCount);
        for (int i = 0; i < fluidCount; i++) {
            fluids.add(FluidStack.STREAM_CODEC.decode(buf));
        }
        return new MachineFillPayload(containerId, machine, inputs, fluids);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
