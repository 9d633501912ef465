package com.gardatec.compat;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Keeps the JEI and EMI search boxes in agreement with the menu's search field.
 */
public final class SearchSync {
	/** A viewer's verdict on whether a stack matches its current query;
	 *  null when it has none. */
	public interface Verdict {
		@Nullable Boolean item(ItemStack stack);
		@Nullable Boolean fluid(FluidStack fluid);
	}

	/** Reads and writes a recipe viewer's search text. */
	public interface Bridge {
		String get();
		void set(String text);
	}

	private SearchSync() {}

	/**
	 * These fields are written from outside this class and are volatile. Readers copy them into
	 * locals before the null checks.
	 */
	@Nullable public static volatile Bridge jei;
	@Nullable public static volatile Supplier<Verdict> jeiVerdict;
	@Nullable public static volatile Bridge emi;

	/**
	 * JEI's verdict, only when {@code text} matches JEI's current search text
	 * (trimmed, ignoring case); null otherwise or when JEI can't be read.
	 */
	@Nullable
	public static Verdict jeiFor(String text) {
		Supplier<Verdict> v = jeiVerdict;
		Bridge b = jei;
		if (v == null || b == null) return null;
		try {
			// A verdict is used only when both texts agree, so a JEI query other than the menu's
			// is never applied.
			return text.trim().equalsIgnoreCase(b.get().trim()) ? v.get() : null;
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	public static @Nullable String get() {
		// JEI is preferred, and EMI is read only when no JEI bridge is set.
		Bridge b = jei != null ? jei : emi;
		if (b == null) return null;
		try {
			return b.get();
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	/** True when a JEI or EMI bridge is registered. */
	public static boolean available() {
		return jei != null || emi != null;
	}

	public static void set(String text) {
		// Every registered bridge is written, so JEI and EMI both end up with the same text.
		for (Bridge b : new Bridge[]{jei, emi}) {
			if (b == null) continue;
			try {
				// A bridge that already holds exactly this text is left untouched.
				if (text.equals(b.get())) continue;
				b.set(text);
			} catch (RuntimeException ignored) {
				// A failing bridge is skipped.
			}
		}
	}
}
