package com.gardatec.compat;

import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.net.ContentsPayload;
import com.gardatec.net.FillGridPayload;
import com.gardatec.network.FluidKey;
import com.gardatec.network.ItemKey;
import com.gardatec.network.LooseMatch;
import com.gardatec.network.TarNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Availability checks and grid-fill requests for one-click recipe fills,
 * computed from the menu's client caches and the player's inventory.
 */
public final class RecipeFill {

	private RecipeFill() {}

	/**
	 * Item totals from the menu's pool and the player's inventory, plus the
	 * crafting grid slots when {@code includeGrid} is set.
	 */
	public static Map<ItemKey, Long> available(
			ScryingFontMenu menu, Player player,
			boolean includeGrid) {
		Map<ItemKey, Long> avail = new HashMap<>();
		for (ContentsPayload.Entry e : menu.clientEntries()) {
			avail.merge(ItemKey.of(e.proto()), e.count(), Long::sum);
		}
		for (ItemStack s : player.getInventory().items) {
			if (!s.isEmpty()) avail.merge(ItemKey.of(s), (long) s.getCount(), Long::sum);
		}
		// Grid slots are menu slots 1 through 9. With includeGrid false the loop body never runs.
		for (int i = ScryingFontMenu.GRID_START; includeGrid && i < ScryingFontMenu.GRID_END; i++) {
			ItemStack s = menu.getSlot(i).getItem();
			if (!s.isEmpty()) avail.merge(ItemKey.of(s), (long) s.getCount(), Long::sum);
		}
		return avail;
	}

	/**
	 * {@link #available} extended by {@link TarNetwork#withFills} with what the
	 * fluid pool could fill for the given inputs.
	 */
	public static Map<ItemKey, Long> available(
			ScryingFontMenu menu, Player player,
			boolean includeGrid, List<List<ItemStack>> inputs) {
		return TarNetwork.withFills(available(menu, player, includeGrid),
				fluids(menu), TarNetwork.flatten(inputs));
	}

	/** Per-fluid totals the menu's client buffer already shows. */
	public static Map<FluidKey, Long> fluids(
			ScryingFontMenu menu) {
		Map<FluidKey, Long> m = new HashMap<>();
		for (ContentsPayload.Entry e : menu.clientFluidEntries()) {
			m.merge(FluidKey.of(e.fluid()), e.count(), Long::sum);
		}
		return m;
	}

	/** True when the menu's fluid pool covers every wanted fluid. */
	public static boolean hasFluids(ScryingFontMenu menu,
			List<FluidStack> wanted) {
		if (wanted.isEmpty()) return true;
		Map<FluidKey, Long> left = fluids(menu);
		for (FluidStack f : wanted) {
			FluidKey k = FluidKey.of(f);
			// Repeats of one fluid draw from the same running remainder. For example, 500 and 500
			// against a pool of 800 fails on the second.
			long n = left.getOrDefault(k, 0L) - f.getAmount();
			if (n < 0) return false;
			left.put(k, n);
		}
		return true;
	}

	/**
	 * Indices of the inputs that can't be covered, consuming from a copy of
	 * {@code available} input by input.
	 */
	public static List<Integer> missing(
			List<List<ItemStack>> inputs,
			Map<ItemKey, Long> available) {
		// Widen the inputs against what is available before matching.
		inputs = LooseMatch.widen(inputs, available.keySet());
		// This copy is consumed as inputs match, so an item counted for one input isn't counted
		// again for a later one. The caller's map stays unchanged.
		Map<ItemKey, Long> left = new HashMap<>(available);
		List<Integer> missing = new ArrayList<>();
		for (int i = 0; i < inputs.size(); i++) {
			List<ItemStack> alts = inputs.get(i);
			// An input with no alternatives is never reported missing.
			if (alts.isEmpty()) continue;
			boolean found = false;
			for (ItemStack alt : alts) {
				ItemKey k = ItemKey.of(alt);
				// A count of 0 is treated as needing 1.
				long need = Math.max(1, alt.getCount());
				long n = left.getOrDefault(k, 0L);
				if (n >= need) {
					left.put(k, n - need);
					found = true;
					// Alternatives are tried in list order, and the first one that fits is
					// consumed.
					break;
				}
			}
			if (!found) missing.add(i);
		}
		return missing;
	}


	/**
	 * A frozen reading of available items and fluids for repeated supply
	 * checks, counting containers the fluid pool could fill.
	 */
	public static final class Snapshot {
		public final Map<ItemKey, Long> items;
		public final Map<FluidKey, Long> fluids;
		// Held keys grouped by item, for the loose-match fallback.
		private final Map<Item, List<ItemKey>> variants;

		private Snapshot(Map<ItemKey, Long> items,
				Map<FluidKey, Long> fluids) {
			// These are read-only views over the passed maps. The variant index is built once from
			// the item keys at construction.
			this.items = Collections.unmodifiableMap(items);
			this.fluids = Collections.unmodifiableMap(fluids);
			this.variants = LooseMatch.index(items.keySet());
		}

		private long have(ItemKey k) {
			long n = items.getOrDefault(k, 0L);
			// Containers the fluid pool could fill are added only when there is fluid, and only
			// for keys that filledInfo recognises.
			if (!fluids.isEmpty() && TarNetwork.filledInfo(k.proto()) != null) {
				n += TarNetwork.fillable(k.proto(), items, fluids);
			}
			return n;
		}

		/**
		 * Consume-and-test over pre-extracted {@link Slots}: true when every
		 * non-empty input can be covered. Exact alternatives are tried first,
		 * then any held variant of an alternative without component changes.
		 */
		public boolean canSupply(Slots slots) {
			// Created on the first hit. Until then every fit is checked against the full counts.
			Map<ItemKey, Long> used = null;
			for (int i = 0; i < slots.keys.length; i++) {
				ItemKey[] alts = slots.keys[i];
				if (alts.length == 0) continue;
				ItemKey hit = null;
				long need = slots.counts[i];
				for (ItemKey k : alts) {
					if (fits(k, need, used)) { hit = k; break; }
				}
				// Loose-match fallback: an alternative with no component changes
				// accepts any held component-variant of its item.
				if (hit == null) {
					for (ItemKey k : alts) {
						// Only alternatives with no component changes may fall back to component
						// variants.
						if (!k.proto().getComponentsPatch().isEmpty()) continue;
						for (ItemKey v : variants.getOrDefault(k.proto().getItem(),
								List.of())) {
							if (fits(v, need, used)) { hit = v; break; }
						}
						if (hit != null) break;
					}
				}
				if (hit == null) return false;
				if (used == null) used = new HashMap<>();
				// Recording the hit lowers what later slots can draw from that key.
				used.merge(hit, need, Long::sum);
			}
			return true;
		}

		private boolean fits(ItemKey k, long need, @Nullable Map<ItemKey, Long> used) {
			// What is held, including fillable containers, minus what earlier slots in this check
			// took.
			long left = have(k) - (used == null ? 0L : used.getOrDefault(k, 0L));
			return left >= need;
		}

		/** True when the fluid pool covers every wanted fluid, summing repeats.
		 *  True when nothing is wanted. */
		public boolean hasFluids(List<FluidStack> wanted) {
			Map<FluidKey, Long> used = new HashMap<>();
			for (FluidStack f : wanted) {
				FluidKey k = FluidKey.of(f);
				// merge returns the running total for this fluid, so repeated entries are compared
				// cumulatively against the pool.
				long total = used.merge(k, (long) f.getAmount(), Long::sum);
				if (fluids.getOrDefault(k, 0L) < total) return false;
			}
			return true;
		}
	}

	/**
	 * One recipe's inputs pre-extracted: per input slot the distinct non-empty
	 * alternatives and the count needed (the first alternative's, at least 1).
	 */
	public static final class Slots {
		final ItemKey[][] keys;
		final long[] counts;

		public Slots(List<List<ItemStack>> inputs) {
			keys = new ItemKey[inputs.size()][];
			counts = new long[inputs.size()];
			for (int i = 0; i < inputs.size(); i++) {
				List<ItemStack> alts = inputs.get(i);
				LinkedHashSet<ItemKey> set = new LinkedHashSet<>();
				for (ItemStack a : alts) {
					if (!a.isEmpty()) set.add(ItemKey.of(a));
				}
				// LinkedHashSet drops duplicate alternatives and keeps their original order.
				keys[i] = set.toArray(new ItemKey[0]);
				// Count comes from the first alternative only. An empty list, or an empty first
				// stack (count 0), gives 1.
				counts[i] = alts.isEmpty() ? 1L : Math.max(1, alts.get(0).getCount());
			}
		}
	}

	// Cached snapshots, one without and one with the grid.
	private static final Snapshot[] cached = new Snapshot[2];
	/**
	 * The cache is shared static state, keyed by the menu instance, the player signature and the
	 * pool version.
	 */
	@Nullable private static ScryingFontMenu cachedMenu;
	private static long cachedPlayerSig;
	private static int cachedPoolVersion;
	private static long cachedAt;

	// A pool version change alone rebuilds the cache only once it is at least
	// this old.
	private static final long POOL_REFRESH_MS = 2000;

	/** The cached snapshot, rebuilt when the menu or the inventory/grid/carried
	 *  signature changes, or when the pool version moved and the cache has aged. */
	public static Snapshot snapshot(ScryingFontMenu menu,
			Player player, boolean includeGrid) {
		// Multiply-by-31 hash over every inventory stack, grid slots 1 to 9 and the carried stack.
		// Any change of item, components or count changes it.
		long sig = 17L; // value signature of inventory, grid and carried stack
		for (ItemStack s : player.getInventory().items) sig = sig * 31 + stackSig(s);
		for (int i = ScryingFontMenu.GRID_START; i < ScryingFontMenu.GRID_END; i++) sig = sig * 31 + stackSig(menu.getSlot(i).getItem());
		sig = sig * 31 + stackSig(menu.getCarried());
		long now = System.currentTimeMillis();
		// A pool version change alone is throttled. For example, if the cache was built at t=0 and
		// the version moves at t=500, the old snapshot is served until a call at t≥2000.
		boolean stale = cachedMenu != menu
				|| cachedPlayerSig != sig
				|| (cachedPoolVersion != menu.clientVersion()
						&& now - cachedAt >= POOL_REFRESH_MS);
		if (stale) {
			// Both slots are cleared together, so the variant not requested now is rebuilt lazily
			// on its next request.
			cached[0] = null; cached[1] = null;
			cachedMenu = menu; cachedPlayerSig = sig;
			cachedPoolVersion = menu.clientVersion(); cachedAt = now;
		}
		// Index 1 holds the snapshot with the grid included, index 0 the one without.
		int i = includeGrid ? 1 : 0;
		if (cached[i] == null) {
			cached[i] = new Snapshot(available(menu, player, includeGrid), fluids(menu));
		}
		return cached[i];
	}

	/** Value signature of a stack from its item, components and count. */
	private static long stackSig(ItemStack s) {
		// Empty stacks contribute 0. Multiplying by 131 keeps the count separate from the
		// item-and-components hash.
		return s.isEmpty() ? 0L : (long) ItemStack.hashItemAndComponents(s) * 131L + s.getCount();
	}

	/**
	 * Asks the server to fill the crafting grid with the given per-slot
	 * alternatives.
	 */
	public static void send(ScryingFontMenu menu,
			List<List<ItemStack>> inputs, boolean max) {
		// Always send the full 9-slot grid, padding missing inputs with empty lists.
		List<List<ItemStack>> grid = new ArrayList<>(9);
		// Inputs past the ninth are dropped, and absent ones become empty lists.
		for (int i = 0; i < 9; i++) {
			grid.add(i < inputs.size() ? inputs.get(i) : List.of());
		}
		PacketDistributor.sendToServer(
				new FillGridPayload(menu.containerId, grid, max));
	}
}
