package com.gardatec.contract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A contract draft of ghost slots. Two views over three buffers:
 *
 * <ul>
 *   <li><b>Crafting</b>: the 3x3 grid of ghost items.
 *   <li><b>Processing</b>: {@link #INPUTS} input and {@link #OUTPUTS} output ghosts; each item
 *       slot may carry substitutes, included in the contract only when {@link #substitutes} is set.
 * </ul>
 */
public class ContractDraft {
	public static final int GRID = 9;
	public static final int INPUTS = 9;
	public static final int OUTPUTS = 6;
	/** In processing mode {@link #inputs}/{@link #outputs} replace the 3x3 grid. */
	public boolean processing;

	/**
	 * A ghost ingredient/product slot: either an item with its substitutes or a fluid amount.
	 * {@link #EMPTY} is a blank slot.
	 */
	public record Ghost(ItemStack item, List<ItemStack> alternatives, FluidStack fluid) {
		public static final Ghost EMPTY = new Ghost(ItemStack.EMPTY, List.of(), FluidStack.EMPTY);

		public static Ghost of(ItemStack item) {
			return item.isEmpty() ? EMPTY : new Ghost(item.copy(), List.of(), FluidStack.EMPTY);
		}

		public static Ghost of(ItemStack item, List<ItemStack> alternatives) {
			return item.isEmpty() ? EMPTY : new Ghost(item.copy(), List.copyOf(alternatives), FluidStack.EMPTY);
		}

		public static Ghost of(FluidStack fluid) {
			return fluid.isEmpty() ? EMPTY
					: new Ghost(ItemStack.EMPTY, List.of(), fluid.copy());
		}

		public boolean isEmpty() {
			return item.isEmpty() && fluid.isEmpty();
		}

		/** Re-scale the whole listing (item main+alternatives, or fluid amount). */
		public Ghost withAmount(int amount) {
			if (!item.isEmpty()) {
				// The count is clamped to 1..max stack size, and every alternative is rescaled to
				// that same count.
				int n = Math.max(1, Math.min(amount, item.getMaxStackSize()));
				return new Ghost(item.copyWithCount(n),
						alternatives.stream().map(a -> a.copyWithCount(n)).toList(), fluid);
			}
			if (!fluid.isEmpty())
				return new Ghost(item, alternatives,
						fluid.copyWithAmount(Math.max(1, Math.min(amount, 64_000))));
			return this;
		}

		public int amount() {
			return !item.isEmpty() ? item.getCount() : fluid.getAmount();
		}
	}

	/** Whether input alternatives are included in the processing contract. */
	public boolean substitutes = true;
	public final ItemStack[] grid = new ItemStack[GRID];
	public final Ghost[] inputs = new Ghost[INPUTS];
	public final Ghost[] outputs = new Ghost[OUTPUTS];

	private int version;

	public ContractDraft() {
		// clear() fills all three arrays, so their slots are never null.
		clear();
	}

	/** Bumped on every edit - cheap change detection. */
	public int version() {
		return version;
	}

	public void changed() {
		version++;
	}

	public void clear() {
		Arrays.fill(grid, ItemStack.EMPTY);
		Arrays.fill(inputs, Ghost.EMPTY);
		Arrays.fill(outputs, Ghost.EMPTY);
		changed();
	}

	public boolean isEmpty() {
		return Arrays.stream(grid).allMatch(ItemStack::isEmpty)
				&& Arrays.stream(inputs).allMatch(Ghost::isEmpty)
				&& Arrays.stream(outputs).allMatch(Ghost::isEmpty);
	}

	/** Lays the recipe out on the 3x3 grid (first stack per ingredient). */
	public void fillCrafting(CraftingRecipe recipe) {
		clear();
		processing = false;
		NonNullList<Ingredient> ingredients = recipe.getIngredients();
		// Shapeless recipes use width 3, which fills the grid row-major in ingredient order.
		int width = recipe instanceof ShapedRecipe s ? s.getWidth() : 3;
		for (int i = 0; i < ingredients.size() && i < GRID; i++) {
			ItemStack[] items = ingredients.get(i).getItems();
			// Shaped recipes narrower than 3 are remapped into the 3-wide grid. For example, with
			// width 2, ingredient 3 lands in row 1, column 1, which is slot 4.
			int slot = recipe instanceof ShapedRecipe ? (i / width) * 3 + (i % width) : i;
			if (items.length > 0 && slot < GRID)
				grid[slot] = items[0].copyWithCount(1);
		}
		changed();
	}

	/** Fills the processing ghost slots. */
	public void fillProcessing(List<Ghost> in, List<Ghost> out) {
		clear();
		processing = true;
		// Entries beyond the slot counts are ignored.
		for (int i = 0; i < in.size() && i < INPUTS; i++)
			inputs[i] = in.get(i);
		for (int i = 0; i < out.size() && i < OUTPUTS; i++)
			outputs[i] = out.get(i);
		changed();
	}

	/** The crafting grid exactly as arranged (gaps as empty stacks, order preserved). */
	public List<ItemStack> gridList() {
		return Arrays.stream(grid).map(ItemStack::copy).toList();
	}

	/**
	 * The processing contract: each item slot's main item first, then its differing substitutes
	 * (at the main item's count) when {@link #substitutes} is set. Fluid ghosts become fluid
	 * inputs/outputs.
	 */
	public ContractData processingContract() {
		List<List<ItemStack>> in = new ArrayList<>();
		List<FluidStack> fluidIn = new ArrayList<>();
		for (Ghost g : inputs) {
			if (!g.item().isEmpty()) {
				List<ItemStack> alts = new ArrayList<>();
				alts.add(g.item());
				if (substitutes)
					for (ItemStack a : g.alternatives())
						if (!ItemStack.isSameItemSameComponents(a, g.item()))
							alts.add(a.copyWithCount(g.item().getCount()));
				in.add(alts);
			} else if (!g.fluid().isEmpty()) {
				fluidIn.add(g.fluid());
			}
		}
		List<ItemStack> out = new ArrayList<>();
		List<FluidStack> fluidOut = new ArrayList<>();
		for (Ghost g : outputs) {
			if (!g.item().isEmpty())
				out.add(g.item());
			else if (!g.fluid().isEmpty())
				fluidOut.add(g.fluid());
		}
		// of() drops empty slots and applies the ContractData caps.
		return ContractData.of(in, out, fluidIn, fluidOut);
	}

	/**
	 * A crafting contract from the grid as arranged: identical stacks merge into one input whose
	 * count is the number of slots they fill.
	 */
	public static ContractData exactCrafting(List<ItemStack> grid, ItemStack result) {
		List<ItemStack> seen = new ArrayList<>();
		List<Integer> uses = new ArrayList<>();
		for (ItemStack s : grid) {
			if (s.isEmpty())
				continue;
			// A linear search is enough because the grid holds at most 9 stacks.
			int at = -1;
			for (int i = 0; i < seen.size(); i++)
				if (ItemStack.isSameItemSameComponents(seen.get(i), s)) {
					at = i;
					break;
				}
			if (at < 0) {
				seen.add(s.copyWithCount(1));
				uses.add(1);
			} else
				uses.set(at, uses.get(at) + 1);
		}
		List<List<ItemStack>> inputs = new ArrayList<>();
		for (int i = 0; i < seen.size(); i++)
			inputs.add(List.of(seen.get(i).copyWithCount(uses.get(i))));
		return ContractData.of(inputs, List.of(result.copy()));
	}
}
