/*
 * Carries one snapshot of the tray across the network: the menu id, six counters, the per-machine
 * presentation and the job list. write and read must stay mirror images, so any field added to one
 * needs the same position in the other. For each machine the fields travel in this order:
 * position, state id, spirit flag, slots interleaved with role bytes, nullable contracts with
 * presence flags, name, standing rows and tanks. The jobs follow the machines. sameAs compares two
 * snapshots entry by entry and ignores containerId, so a caller can tell whether anything visible
 * changed.
 */
package com.gardatec.net;

import com.gardatec.Gardatec;
import com.gardatec.contract.ContractData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A snapshot of the tray's machines and jobs, compared against another snapshot by {@link #sameAs}.
 * Per machine the slots ship as stacks plus one role byte each.
 */
public record TrayPayload(
        int containerId,
        int outOfRange,
        int unbound,
        int freeShades,
        int planDepth,
        int planNodes,
        List<Machine> machines,
        List<JobView> jobs
) implements CustomPacketPayload {

    /** One machine's presentation. */
    public record Machine(
            BlockPos pos,
            BlockState state,
            List<ItemStack> slots,
            byte[] roles,              // one role byte per slot
            boolean spiritFed,
            List<ContractData> contracts,
            String name,               // display name override; "" = block name
            List<StandingView> standing,
            List<Tank> tanks
    ) {

        /** The block's own name unless a name override is set. */
        public Component displayName() {
            // Because an empty name means "no override", a machine can never be shown with an
            // empty literal name.
            return name.isEmpty() ? state.getBlock().getName() : Component.literal(name);
        }

        /**
         * The scalar fields and the list sizes are checked first, which keeps the index loops
         * below in range. The state is compared with != because read rebuilds it through
         * Block.stateById, which returns the shared registered instance. The roles need
         * Arrays.equals because a byte[] inside a record only compares by identity. standing can
         * use equals because StandingView holds only primitives and a String.
         */
        public boolean sameAs(Machine o) {
            if (!pos.equals(o.pos) || state != o.state || spiritFed != o.spiritFed
                    || !name.equals(o.name) || !standing.equals(o.standing)
                    || !Arrays.equals(roles, o.roles)
                    || slots.size() != o.slots.size() || contracts.size() != o.contracts.size()
                    || !Tank.same(tanks, o.tanks)) {
                return false;
            }
            // The sizes already match here, so b exists for every i. A null contract matches only
            // another null.
            for (int i = 0; i < contracts.size(); i++) {
                ContractData a = contracts.get(i), b = o.contracts.get(i);
                if (a == null ? b != null : !a.sameAs(b)) return false;
            }
            // ItemStack.matches checks the item, the count and the components, so a count change
            // alone counts as a difference.
            for (int i = 0; i < slots.size(); i++) {
                if (!ItemStack.matches(slots.get(i), o.slots.get(i))) return false;
            }
            return true;
        }
    }

    /** A tank's fluid and capacity; at most {@link #MAX} per machine. */
    public record Tank(FluidStack fluid, int capacity) {

        /**
         * Only read enforces this limit; it throws when a packet declares more than eight tanks.
         */
        public static final int MAX = 8;

        /**
         * The comparison is positional, so the same tanks in a different order count as different.
         * Unlike the job comparison, FluidStack.matches also compares the amount.
         */
        static boolean same(List<Tank> a, List<Tank> b) {
            if (a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i).capacity != b.get(i).capacity || !FluidStack.matches(a.get(i).fluid, b.get(i).fluid)) return false;
            }
            return true;
        }
    }

    /** One standing row's drawn state. */
    public record StandingView(int slot, String tag, int count, boolean paused) {}

    /** One job's presentation. */
    public record JobView(int id, ItemStack output, FluidStack fluid, int totalOps, int pushedOps,
                          long received, long expected, byte status) {

        /**
         * The job fluid is compared with isSameFluidSameComponents, which ignores the amount. A
         * change in fluid quantity alone therefore does not make two job views differ; only the
         * counters below would show progress.
         */
        boolean sameAs(JobView o) {
            return id == o.id && totalOps == o.totalOps && pushedOps == o.pushedOps
                    && received == o.received && expected == o.expected && status == o.status
                    && ItemStack.matches(output, o.output)
                    && FluidStack.isSameFluidSameComponents(fluid, o.fluid);
        }

        /**
         * The output stack plays no part here: any job with a non-empty fluid counts as a fluid
         * job.
         */
        public boolean isFluid() {
            return !fluid.isEmpty();
        }
    }

    public static final Type<TrayPayload> TYPE = new Type<>(Gardatec.id("tray"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TrayPayload> STREAM_CODEC =
            StreamCodec.ofMember(TrayPayload::write, TrayPayload::read);

    /** Entry-by-entry equality with another snapshot; false for null. */
    public boolean sameAs(TrayPayload o) {
        // containerId is deliberately absent, so the same content under another menu id still
        // counts as the same snapshot. The list sizes are checked here so the loops below can
        // index o's lists directly.
        if (o == null || outOfRange != o.outOfRange || unbound != o.unbound
                || freeShades != o.freeShades || planDepth != o.planDepth
                || planNodes != o.planNodes || machines.size() != o.machines.size()
                || jobs.size() != o.jobs.size()) {
            return false;
        }
        // The jobs are checked before the machines; the order only changes how early a mismatch
        // returns.
        for (int i = 0; i < jobs.size(); i++) {
            if (!jobs.get(i).sameAs(o.jobs.get(i))) return false;
        }
        for (int i = 0; i < machines.size(); i++) {
            if (!machines.get(i).sameAs(o.machines.get(i))) return false;
        }
        return true;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeVarInt(outOfRange);
        buf.writeVarInt(unbound);
        buf.writeVarInt(freeShades);
        buf.writeVarInt(planDepth);
        buf.writeVarInt(planNodes);
        buf.writeVarInt(machines.size());
        for (var m : machines) {
            buf.writeBlockPos(m.pos());
            // The state travels as its numeric id in the global block-state registry, and read
            // maps it back with Block.stateById.
            buf.writeVarInt(Block.getId(m.state()));
            buf.writeBoolean(m.spiritFed());
            buf.writeVarInt(m.slots().size());
            // The roles are indexed by slot position, so roles must have at least as many entries
            // as slots. With a slot count of 3, the wire gets stack0, role0, stack1, role1,
            // stack2, role2.
            for (int i = 0; i < m.slots().size(); i++) {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, m.slots().get(i));
                buf.writeByte(m.roles()[i]);
            }
            buf.writeVarInt(m.contracts().size());
            for (var c : m.contracts()) {
                // A presence flag before each contract lets null entries survive the round trip in
                // their original positions.
                buf.writeBoolean(c != null);
                if (c != null) ContractData.STREAM_CODEC.encode(buf, c);
            }
            // writeUtf with a limit of 256 throws on a longer name. The standing tags below carry
            // the same limit, and read applies matching limits.
            buf.writeUtf(m.name(), 256);
            buf.writeVarInt(m.standing().size());
            for (var s : m.standing()) {
                buf.writeVarInt(s.slot());
                buf.writeUtf(s.tag(), 256);
                buf.writeVarInt(s.count());
                buf.writeBoolean(s.paused());
            }
            buf.writeVarInt(m.tanks().size());
            for (var t : m.tanks()) {
                FluidStack.OPTIONAL_STREAM_CODEC.encode(buf, t.fluid());
                buf.writeVarInt(t.capacity());
            }
        }
        buf.writeVarInt(jobs.size());
        for (var j : jobs) {
            buf.writeVarInt(j.id());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, j.output());
            FluidStack.OPTIONAL_STREAM_CODEC.encode(buf, j.fluid());
            buf.writeVarInt(j.totalOps());
            buf.writeVarInt(j.pushedOps());
            // received and expected are longs, so they use var-long encoding.
            buf.writeVarLong(j.received());
            buf.writeVarLong(j.expected());
            buf.writeByte(j.status());
        }
    }

    /**
     * The fields are read in exactly the order write emits them. The three bounded counts are
     * validated before their lists are allocated, so a malformed packet fails with an exception
     * instead of building a snapshot.
     */
    private static TrayPayload read(RegistryFriendlyByteBuf buf) {
        int containerId = buf.readVarInt(), outOfRange = buf.readVarInt(), unbound = buf.readVarInt(),
                freeShades = buf.readVarInt(), planDepth = buf.readVarInt(), planNodes = buf.readVarInt();
        int n = buf.readVarInt();
        List<Machine> machines = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            BlockPos pos = buf.readBlockPos();
            BlockState state = Block.stateById(buf.readVarInt());
            boolean fed = buf.readBoolean();
            int size = buf.readVarInt();
            List<ItemStack> slots = new ArrayList<>(size);
            byte[] roles = new byte[size];
            for (int s = 0; s < size; s++) {
                slots.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                roles[s] = buf.readByte();
            }
            int nc = buf.readVarInt();
            // Any contract count outside 0..64 aborts decoding; for example, a count of 65 throws
            // before any contract is read.
            if (nc < 0 || nc > 64) throw new IllegalArgumentException("Bad contract slot count " + nc);
            List<ContractData> contracts = new ArrayList<>(nc);
            for (int c = 0; c < nc; c++) {
                contracts.add(buf.readBoolean() ? ContractData.STREAM_CODEC.decode(buf) : null);
            }
            String name = buf.readUtf(256);
            int ns = buf.readVarInt();
            if (ns < 0 || ns > 64) throw new IllegalArgumentException("Bad standing count " + ns);
            List<StandingView> standing = new ArrayList<>(ns);
            for (int s = 0; s < ns; s++) {
                standing.add(new StandingView(buf.readVarInt(), buf.readUtf(256), buf.readVarInt(), buf.readBoolean()));
            }
            int nt = buf.readVarInt();
            // Tank.MAX is 8, so a packet declaring 9 tanks is rejected here.
            if (nt < 0 || nt > Tank.MAX) throw new IllegalArgumentException("Bad tank count " + nt);
            List<Tank> tanks = new ArrayList<>(nt);
            for (int t = 0; t < nt; t++) {
                tanks.add(new Tank(FluidStack.OPTIONAL_STREAM_CODEC.decode(buf), buf.readVarInt()));
            }
            // The roles array length always equals the number of slots read, which keeps the
            // slot/role pairing consistent for sameAs and write.
            machines.add(new Machine(pos, state, slots, roles, fed, contracts, name, standing, tanks));
        }
        int nj = buf.readVarInt();
        List<JobView> jobs = new ArrayList<>(nj);
        for (int j = 0; j < nj; j++) {
            jobs.add(new JobView(buf.readVarInt(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    FluidStack.OPTIONAL_STREAM_CODEC.decode(buf), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarLong(), buf.readVarLong(), buf.readByte()));
        }
        return new TrayPayload(containerId, outOfRange, unbound, freeShades, planDepth, planNodes, machines, jobs);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
