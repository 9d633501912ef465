package com.gardatec.contract;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.gardatec.network.ItemKey;
import com.gardatec.network.LooseMatch;
import com.gardatec.registry.ModTags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Spirit Contract payload: per input slot, up to {@link #MAX_ALTERNATIVES} interchangeable
 * items, per output a single stack, plus optional fluid inputs and outputs.
 */
public record ContractData(List<List<ItemStack>> inputs, List<ItemStack> outputs,
		// Optional item-tag per `inputs` slot (exact registry id, or "" = plain item).
		List<String> tags,
		// Fluid ingredients consumed and fluid products delivered.
		List<FluidStack> fluidInputs,
		List<FluidStack> fluidOutputs) {

	public static final int MAX_INPUTS = 16;
	public static final int MAX_OUTPUTS = 9;
	/** Input substitutes per slot (OR). */
	public static final int MAX_ALTERNATIVES = 16;
	public static final int MAX_FLUIDS = 4;

	/**
	 * The tags and fluid lists are optional and decode to empty lists. The constructor then pads
	 * tags to one entry per input slot.
	 */
	public static final Codec<ContractData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			ItemStack.CODEC.listOf().listOf().fieldOf("inputs").forGetter(ContractData::inputs),
			ItemStack.CODEC.listOf().fieldOf("outputs").forGetter(ContractData::outputs),
			Codec.STRING.listOf().optionalFieldOf("tags", List.of()).forGetter(ContractData::tags),
			FluidStack.CODEC.listOf().optionalFieldOf("fluid_inputs", List.of()).forGetter(ContractData::fluidInputs),
			FluidStack.CODEC.listOf().optionalFieldOf("fluid_outputs", List.of()).forGetter(ContractData::fluidOutputs))
			.apply(instance, ContractData::new));

	public static final StreamCodec<RegistryFriendlyByteBuf, ContractData> STREAM_CODEC =
			StreamCodec.ofMember(ContractData::write, ContractData::read);

	/**
	 * Inputs and outputs must be non-null, because both are streamed here. Null tag or fluid lists
	 * are accepted and normalised. All stored lists end up as unmodifiable copies.
	 */
	public ContractData {
		inputs = inputs.stream().map(List::copyOf).toList();
		outputs = List.copyOf(outputs);
		// Normalise tags to exactly one (possibly empty) id per input slot.
		List<String> padded = new ArrayList<>(inputs.size());
		for (int i = 0; i < inputs.size(); i++) {
			// Tags past the last input slot are dropped. Missing or null entries become "", so
			// tags.size() always equals inputs.size().
			padded.add(tags != null && i < tags.size() && tags.get(i) != null ? tags.get(i) : "");
		}
		tags = List.copyOf(padded);
		fluidInputs = fluidInputs == null ? List.of() : fluidInputs.stream().map(FluidStack::copy).toList();
		fluidOutputs = fluidOutputs == null ? List.of() : fluidOutputs.stream().map(FluidStack::copy).toList();
	}

	public ContractData(List<List<ItemStack>> inputs, List<ItemStack> outputs, List<String> tags) {
		this(inputs, outputs, tags, List.of(), List.of());
	}

	public ContractData(List<List<ItemStack>> inputs, List<ItemStack> outputs) {
		this(inputs, outputs, List.of());
	}

	/**
	 * A slot stays in the machine when it has alternatives and every one of them is tagged
	 * {@link ModTags#STAYS_IN_MACHINE}.
	 */
	public static boolean staysInMachine(List<ItemStack> alts) {
		if (alts.isEmpty())
			return false;
		for (ItemStack s : alts)
			if (!s.is(ModTags.STAYS_IN_MACHINE))
				return false;
		return true;
	}

	public boolean hasFluids() {
		return !fluidInputs.isEmpty() || !fluidOutputs.isEmpty();
	}

	/** Orderable when it produces items or fluids. */
	public boolean orderable() {
		return !outputs.isEmpty() || !fluidOutputs.isEmpty();
	}

	/** Fluid-only production (no item outputs). */
	public boolean tracksFluid() {
		return outputs.isEmpty() && !fluidOutputs.isEmpty();
	}

	public FluidStack trackedFluid() {
		return tracksFluid() ? fluidOutputs.get(0) : FluidStack.EMPTY;
	}

	/** Expected credit per craft op: mB for tracked-fluid, item count for item-producers. */
	public int perOp() {
		// Floored at 1, so expected() never becomes zero from an empty or zero-count output. For
		// example, a 250 mB fluid output gives 250 and an output stack of 4 gives 4.
		return tracksFluid() ? Math.max(1, fluidOutputs.get(0).getAmount()) : Math.max(1, primaryOutput().getCount());
	}

	/** The item-tag id for a slot, or null when it's a plain item (or the id doesn't parse). */
	public @Nullable TagKey<Item> tagFor(int i) {
		String id = i < tags.size() ? tags.get(i) : "";
		// An empty or unparsable id yields null, which callers treat as a plain item slot.
		ResourceLocation loc = id.isEmpty() ? null : ResourceLocation.tryParse(id);
		return loc == null ? null : TagKey.create(Registries.ITEM, loc);
	}

	/**
	 * The slot alternatives, widened by each slot's tag to the matching items in stock and then
	 * by loose matching against the stocked keys.
	 */
	public List<List<ItemStack>> inputsFor(Map<ItemKey, Long> stock) {
		return LooseMatch.widen(tagInputsFor(stock), stock.keySet());
	}

	private List<List<ItemStack>> tagInputsFor(Map<ItemKey, Long> stock) {
		boolean anyTag = false;
		for (String t : tags)
			anyTag |= !t.isEmpty();
		// With no tags at all, the stored lists are returned unchanged and no per-slot copies are
		// made.
		if (!anyTag)
			return inputs;
		List<List<ItemStack>> out = new ArrayList<>(inputs.size());
		for (int i = 0; i < inputs.size(); i++) {
			TagKey<Item> tag = tagFor(i);
			List<ItemStack> listed = inputs.get(i);
			if (tag == null || listed.isEmpty()) {
				out.add(listed);
				continue;
			}
			// Stocked tag members are added at the first listed alternative's count. If the slot
			// lists 3 planks, each matching stocked item is offered as a stack of 3.
			int count = Math.max(1, listed.get(0).getCount());
			List<ItemStack> wide = new ArrayList<>(listed);
			Set<ItemKey> seen = new HashSet<>();
			for (ItemStack s : listed)
				seen.add(ItemKey.of(s));
			// `seen` keeps listed alternatives from being added again. Listed items stay first,
			// followed by stock members in the map's key order.
			for (ItemKey k : stock.keySet())
				if (k.proto().is(tag) && seen.add(k))
					wide.add(k.proto().copyWithCount(count));
			out.add(wide);
		}
		return out;
	}

	/**
	 * The item tag whose members are exactly the distinct items of these alternatives, or null
	 * when there are fewer than two distinct items or no such tag exists.
	 */
	public static @Nullable TagKey<Item> exactTag(List<ItemStack> alts) {
		Set<Item> items = new HashSet<>();
		for (ItemStack s : alts)
			if (!s.isEmpty())
				items.add(s.getItem());
		// A single distinct item needs no tag, so nothing is looked up.
		if (items.size() < 2)
			return null;
		ItemStack first = alts.stream().filter(s -> !s.isEmpty()).findFirst().orElse(ItemStack.EMPTY);
		// The tag's size must equal the distinct-item count and it must contain every item, so its
		// members are exactly these items. Only the first stack's tags are searched, because any
		// such tag must include that item too.
		return first.getTags().filter(t -> BuiltInRegistries.ITEM.getTag(t)
				.map(HolderSet::size).orElse(0) == items.size()
				&& items.stream().allMatch(item -> item.builtInRegistryHolder().is(t)))
				.findFirst().orElse(null);
	}

	/**
	 * Validate every slot's tag id still resolves to a real tag that contains all its current
	 * alternatives; otherwise drop the tag (narrowing back to exact items).
	 */
	public ContractData checkedTags() {
		List<String> clean = new ArrayList<>(inputs.size());
		boolean changed = false;
		for (int i = 0; i < inputs.size(); i++) {
			TagKey<Item> tag = tagFor(i);
			// The tag must still exist in the registry and must contain every current alternative.
			// Otherwise the slot falls back to exact items.
			boolean ok = tag != null
					&& BuiltInRegistries.ITEM.getTag(tag).isPresent()
					&& inputs.get(i).stream().allMatch(s -> s.is(tag));
			clean.add(ok ? tags.get(i) : "");
			changed |= !clean.get(i).equals(tags.get(i));
		}
		// When nothing changed, the same instance is returned without allocating.
		return changed ? new ContractData(inputs, outputs, clean, fluidInputs, fluidOutputs) : this;
	}

	/** Item-only convenience factory. */
	public static ContractData of(List<List<ItemStack>> inputs, List<ItemStack> outputs) {
		return of(inputs, outputs, List.of(), List.of());
	}

	/**
	 * Normalises all lists: empties dropped, capped, copied. Slots left without alternatives
	 * are skipped.
	 */
	public static ContractData of(List<List<ItemStack>> inputs, List<ItemStack> outputs,
			List<FluidStack> fluidInputs, List<FluidStack> fluidOutputs) {
		List<List<ItemStack>> in = new ArrayList<>();
		List<String> tags = new ArrayList<>();
		for (List<ItemStack> alts : inputs) {
			List<ItemStack> nonEmpty = alts.stream().filter(s -> !s.isEmpty()).toList();
			List<ItemStack> clean = nonEmpty.stream().limit(MAX_ALTERNATIVES).map(ItemStack::copy).toList();
			// Empty slots are skipped without adding a tag entry, which keeps tags aligned with
			// `in`. Slots beyond MAX_INPUTS are dropped.
			if (!clean.isEmpty() && in.size() < MAX_INPUTS) {
				in.add(clean);
				// When alternatives were cut to the cap, keep their exact tag so the dropped
				// members still match.
				TagKey<Item> tag = nonEmpty.size() > MAX_ALTERNATIVES ? exactTag(nonEmpty) : null;
				tags.add(tag == null ? "" : tag.location().toString());
			}
		}
		List<ItemStack> out = outputs.stream().filter(s -> !s.isEmpty())
				.limit(MAX_OUTPUTS).map(ItemStack::copy).toList();
		return new ContractData(in, out, tags, cleanFluids(fluidInputs), cleanFluids(fluidOutputs));
	}

	private static List<FluidStack> cleanFluids(List<FluidStack> fluids) {
		return fluids.stream().filter(f -> !f.isEmpty()).limit(MAX_FLUIDS).map(FluidStack::copy).toList();
	}

	public boolean isValid() {
		// A contract needs at least one input and one output, each of which may be an item or a
		// fluid.
		return (!inputs.isEmpty() || !fluidInputs.isEmpty()) && (!outputs.isEmpty() || !fluidOutputs.isEmpty());
	}

	public ItemStack primaryOutput() {
		return outputs.isEmpty() ? ItemStack.EMPTY : outputs.get(0);
	}

	/**
	 * The comparison is order-sensitive: the same alternatives in a different order are not equal.
	 * ItemStack.matches also compares counts and components.
	 */
	public boolean sameAs(ContractData o) {
		if (o == null || inputs.size() != o.inputs.size() || outputs.size() != o.outputs.size()
				|| !tags.equals(o.tags))
			return false;
		if (!sameFluids(fluidInputs, o.fluidInputs) || !sameFluids(fluidOutputs, o.fluidOutputs))
			return false;
		for (int i = 0; i < outputs.size(); i++)
			if (!ItemStack.matches(outputs.get(i), o.outputs.get(i)))
				return false;
		for (int i = 0; i < inputs.size(); i++) {
			List<ItemStack> a = inputs.get(i), b = o.inputs.get(i);
			if (a.size() != b.size())
				return false;
			for (int j = 0; j < a.size(); j++)
				if (!ItemStack.matches(a.get(j), b.get(j)))
					return false;
		}
		return true;
	}

	private static boolean sameFluids(List<FluidStack> a, List<FluidStack> b) {
		if (a.size() != b.size())
			return false;
		for (int i = 0; i < a.size(); i++)
			if (!FluidStack.matches(a.get(i), b.get(i)))
				return false;
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof ContractData other && sameAs(other);
	}

	@Override
	public int hashCode() {
		// Equal contracts hash alike because tags are left out. Fluid outputs use 37 rather than
		// 31, so moving a fluid between inputs and outputs changes the hash.
		int h = 1;
		for (ItemStack s : outputs)
			h = 31 * h + ItemStack.hashItemAndComponents(s) + s.getCount();
		for (List<ItemStack> alts : inputs)
			for (ItemStack s : alts)
				h = 31 * h + ItemStack.hashItemAndComponents(s) + s.getCount();
		for (FluidStack f : fluidInputs)
			h = 31 * h + FluidStack.hashFluidAndComponents(f) + f.getAmount();
		for (FluidStack f : fluidOutputs)
			h = 37 * h + FluidStack.hashFluidAndComponents(f) + f.getAmount();
		return h;
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(inputs.size());
		for (List<ItemStack> alts : inputs) {
			buf.writeVarInt(alts.size());
			for (ItemStack s : alts)
				ItemStack.STREAM_CODEC.encode(buf, s);
		}
		buf.writeVarInt(outputs.size());
		for (ItemStack s : outputs)
			ItemStack.STREAM_CODEC.encode(buf, s);
		// No count is written because there is exactly one tag per input slot. read() consumes n
		// tags, where n is the input count. Each tag is at most 256 characters.
		for (String t : tags)
			buf.writeUtf(t, 256);
		writeFluids(buf, fluidInputs);
		writeFluids(buf, fluidOutputs);
	}

	private static void writeFluids(RegistryFriendlyByteBuf buf, List<FluidStack> fluids) {
		buf.writeVarInt(fluids.size());
		for (FluidStack f : fluids)
			FluidStack.STREAM_CODEC.encode(buf, f);
	}

	private static List<FluidStack> readFluids(RegistryFriendlyByteBuf buf) {
		int n = buf.readVarInt();
		// Counts are checked against the caps before allocating, so a malformed buffer throws
		// instead of building an oversized list.
		if (n < 0 || n > MAX_FLUIDS)
			throw new IllegalArgumentException("Bad contract fluid count " + n);
		List<FluidStack> out = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			out.add(FluidStack.STREAM_CODEC.decode(buf));
		return out;
	}

	private static ContractData read(RegistryFriendlyByteBuf buf) {
		int n = buf.readVarInt();
		// The read order must mirror write(): inputs, outputs, tags, fluid inputs, fluid outputs.
		if (n < 0 || n > MAX_INPUTS)
			throw new IllegalArgumentException("Bad contract input count " + n);
		List<List<ItemStack>> inputs = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			int a = buf.readVarInt();
			if (a < 0 || a > MAX_ALTERNATIVES)
				throw new IllegalArgumentException("Bad contract alternative count " + a);
			List<ItemStack> alts = new ArrayList<>(a);
			for (int j = 0; j < a; j++)
				alts.add(ItemStack.STREAM_CODEC.decode(buf));
			inputs.add(alts);
		}
		int m = buf.readVarInt();
		if (m < 0 || m > MAX_OUTPUTS)
			throw new IllegalArgumentException("Bad contract output count " + m);
		List<ItemStack> outputs = new ArrayList<>(m);
		for (int i = 0; i < m; i++)
			outputs.add(ItemStack.STREAM_CODEC.decode(buf));
		List<String> tags = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			tags.add(buf.readUtf(256));
		List<FluidStack> fluidInputs = readFluids(buf);
		List<FluidStack> fluidOutputs = readFluids(buf);
		return new ContractData(inputs, outputs, tags, fluidInputs, fluidOutputs);
	}
}
