package com.gardatec.contract;

import com.gardatec.registry.ModDataComponents;
import com.gardatec.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * One run of a {@link ContractData} recipe for a number of ops, tracking pushed ops and
 * received credit.
 */
public final class ContractJob {

	/** Why a job isn't producing this tick. */
	public enum Status {
		RUNNING, WAITING_INPUTS, NO_MACHINE, MACHINE_BUSY, FINISHING, POOL_FULL, STALLED, HUNGRY,
		NO_TANK_ROOM
	}

	private final int id;
	private final ContractData contract;
	private int totalOps;
	/** Order this job belongs to, and whether it delivers to the shade. */
	private int orderId;
	private boolean deliverToShade;
	/** Ops added after the job was created. */
	private int extraOps;
	private int pushedOps;
	private long received;
	private Status status = Status.RUNNING;
	/** Stall detection: when {@link #received} last changed, and its value then. */
	private long progressAt = -1;
	private long progressMark = -1;
	private boolean abandoned;

	public ContractJob(int id, ContractData contract, int totalOps) {
		// A new job starts with no ops pushed and no credit received.
		this(id, contract, totalOps, 0, 0);
	}

	/** Persistence path (see {@link #load}). */
	private ContractJob(int id, ContractData contract, int totalOps, int pushedOps, long received) {
		this.id = id;
		this.contract = contract;
		this.totalOps = totalOps;
		this.pushedOps = pushedOps;
		this.received = received;
	}

	public int id() { return id; }
	public ContractData contract() { return contract; }
	public int totalOps() { return totalOps; }
	public int pushedOps() { return pushedOps; }
	public long received() { return received; }
	public int orderId() { return orderId; }
	public boolean deliverToShade() { return deliverToShade; }

	/** Tag the job with the order it serves and whether it delivers to the shade. */
	public ContractJob forOrder(int order, boolean toShade) {
		this.orderId = order;
		this.deliverToShade = toShade;
		return this;
	}
	public int extraOps() { return extraOps; }

	/** One more op; also restarts stall tracking. */
	public void addOp() {
		// extraOps counts only the ops added here, separately from the ops the job started with.
		totalOps++;
		extraOps++;
		resetStall();
	}

	public void resetStall() {
		progressAt = -1;
	}

	public Status status() { return status; }
	public void setStatus(Status status) { this.status = status; }

	/** Credits we must receive in total for the job to count complete. */
	public long expected() { return (long) totalOps * contract.perOp(); }

	public boolean allPushed() { return pushedOps >= totalOps; }

	/** One more op's inputs were pushed. */
	public void pushed() { pushedOps++; }

	/** Credit delivered yield (per the contract's perOp), capped at what is still expected;
	 * returns the amount counted. */
	public long credit(long amount) {
		// The credit is clamped to what is still outstanding, and 0 is returned once the job is
		// complete. For example, with 8 expected and 6 received, crediting 5 counts 2.
		long take = Math.min(amount, Math.max(0, expected() - received));
		received += take;
		return take;
	}

	public boolean done() {
		// An abandoned job counts as done whatever credit it has received.
		return abandoned || received >= expected();
	}

	/** Track progress; returns how long the job has been stuck since its last forward movement. */
	public long stalledFor(long now) {
		// The first call, any call after resetStall(), or any change in received restarts the
		// clock and returns 0.
		if (progressAt < 0 || progressMark != received) {
			progressMark = received;
			progressAt = now;
		}
		return now - progressAt;
	}

	public void abandon() {
		abandoned = true;
	}

	public CompoundTag save(HolderLookup.Provider registries) {
		CompoundTag t = new CompoundTag();
		t.putInt("id", id);
		t.putInt("total", totalOps);
		t.putInt("pushed", pushedOps);
		t.putLong("received", received);
		// Order fields are written only for a nonzero order. On load, missing keys read back as 0
		// or false.
		if (orderId != 0) {
			t.putInt("order", orderId);
			t.putBoolean("to_shade", deliverToShade);
			t.putInt("extra", extraOps);
		}
		// The contract round-trips as the data component of a carrier item.
		ItemStack carrier = new ItemStack(ModItems.SPIRIT_CONTRACT.get());
		carrier.set(ModDataComponents.CONTRACT.get(), contract);
		t.put("contract", carrier.save(registries));
		return t;
	}

	/** Null when the saved contract is missing or invalid. */
	public static @Nullable ContractJob load(CompoundTag t, HolderLookup.Provider registries) {
		// Status, stall tracking and the abandoned flag are not saved, so a loaded job starts
		// RUNNING.
		ItemStack carrier = ItemStack.parseOptional(registries, t.getCompound("contract"));
		ContractData contract = carrier.get(ModDataComponents.CONTRACT.get());
		if (contract == null || !contract.isValid())
			return null;
		ContractJob job = new ContractJob(t.getInt("id"), contract,
				t.getInt("total"), t.getInt("pushed"), t.getLong("received"));
		job.orderId = t.getInt("order");
		job.deliverToShade = t.getBoolean("to_shade");
		job.extraOps = t.getInt("extra");
		return job;
	}
}
