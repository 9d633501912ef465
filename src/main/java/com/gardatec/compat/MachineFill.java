package com.gardatec.compat;

import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.net.MachineFillPayload;
import com.gardatec.net.TrayPayload;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Picks the tray machine a recipe's catalysts point at and sends the
 * {@link MachineFillPayload} that asks the server to fill it.
 */
public final class MachineFill {
	private MachineFill() {}

	/**
	 * The tray machine whose block item appears among {@code catalystOutputs},
	 * preferring the one at the menu's current selection, otherwise the first
	 * match. {@code null} when there is no tray, no catalysts, or no match.
	 */
	@Nullable
	public static TrayPayload.Machine findMachine(ScryingFontMenu menu,
			Collection<ItemStack> catalystOutputs) {
		TrayPayload tray = menu.clientTray();
		if (tray == null || catalystOutputs.isEmpty()) return null;
		// Empty stacks are skipped, so a list holding only empty stacks matches no machine.
		Set<Item> resources = new HashSet<>();
		for (ItemStack output : catalystOutputs) {
			if (!output.isEmpty()) resources.add(output.getItem());
		}
		TrayPayload.Machine match = null;
		for (TrayPayload.Machine m : tray.machines()) {
			// Compare the machine's block in its item form.
			if (!resources.contains(m.state().getBlock().asItem())) continue;
			// A machine at the menu's selection wins at once, even after an earlier match was
			// found.
			if (m.pos().equals(menu.clientSelection())) return m;
			// Otherwise the first matching machine in tray order is kept as the fallback.
			if (match == null) match = m;
		}
		return match;
	}

	/**
	 * Sends one alternative list per recipe input, plus the recipe's fluid
	 * inputs, for the given machine to the server.
	 */
	public static void send(ScryingFontMenu menu, TrayPayload.Machine machine,
			List<List<ItemStack>> itemInputs) {
		// Item-only fills send an empty fluid list.
		send(menu, machine, itemInputs, List.of());
	}

	public static void send(ScryingFontMenu menu, TrayPayload.Machine machine,
			List<List<ItemStack>> itemInputs,
			List<FluidStack> fluidInputs) {
		// The menu's container id travels with the request, alongside the machine position.
		PacketDistributor.sendToServer(
				new MachineFillPayload(menu.containerId, machine.pos(), itemInputs, fluidInputs));
	}
}
