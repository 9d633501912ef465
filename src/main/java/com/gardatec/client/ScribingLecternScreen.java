/*
 * Edits a contract draft held by the menu through painted ghost cells rather than real slots.
 * Mouse clicks and scrolls are resolved by targetAt against ghostTargets into a GhostTarget, and
 * setGhost or putGhost then writes into the draft's grid, inputs or outputs array and calls
 * changed(). In crafting mode result() asks the client recipe manager for a preview, cached
 * against the draft's version. Write and generalize send payloads carrying the menu's containerId
 * to the server. Each tick, refreshTags and updateButtons rebuild the picker and button state from
 * the menu, and the render methods paint the ghosts, arrow, preview, labels and tooltips.
 */
package com.gardatec.client;

import com.gardatec.contract.ContractData;
import com.gardatec.contract.ContractDraft;
import com.gardatec.contract.StandingOrder;
import com.gardatec.menu.ScribingLecternMenu;
import com.gardatec.net.GeneralizeContractPayload;
import com.gardatec.net.WriteContractPayload;
import com.gardatec.net.WriteCraftingGridPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The contract bench. The ghost cells are painted, not real slots: left-click a
 * cell while carrying an item to set it as a ghost, right-click to erase it,
 * shift-click with a fluid container to ghost its fluid. Mode buttons,
 * substitutes, and the standing-order picker sit below the cells.
 */
public class ScribingLecternScreen extends TarContainerScreen<ScribingLecternMenu> {

	/** One clickable ghost target: its rect, which grid it writes to, and its index. */
	public record GhostTarget(Rect2i area, Part part, int index) {
		/** Fluid cells are the panel's machine side — the crafting grid is items-only. */
		public boolean takesFluids() { return part != Part.GRID; }
	}
	/**
	 * Picks which draft array a target reads and writes: GRID is the 3x3 crafting grid, while
	 * INPUT and OUTPUT are the machine-mode ghosts.
	 */
	public enum Part { GRID, INPUT, OUTPUT }

	// Layout rows (y from topPos). Cell grid: x 30.., y 20.. (3 rows of 18).
	private static final int BUTTON_Y = 78;   // mode / substitutes / clear / write
	private static final int PICK_Y = 96;     // tag picker ( < tag > )
	private static final int GEN_Y = 109;     // generalize button

	/**
	 * These are created in init; updateButtons and refreshTags dereference them, so neither may
	 * run before init.
	 */
	private Button mode, subs, clear, write, prev, next, generalize;
	/**
	 * Candidate standing-order tags derived from tagsFor; tagIndex points into this list and is
	 * reset to 0 whenever the list is replaced.
	 */
	private List<TagKey<Item>> tags = List.of();
	/**
	 * The contract the current tags were derived from, kept so that each tick's refreshTags can
	 * skip re-deriving when nothing changed.
	 */
	private ContractData tagsFor;
	private int tagIndex;

	/**
	 * Cache key for result: the draft version the cached stack was computed for.
	 */
	private int resultVersion = -1;
	private ItemStack result = ItemStack.EMPTY;

	public ScribingLecternScreen(ScribingLecternMenu menu, Inventory inv, Component title) {
		super(menu, inv, title, ScribingLecternMenu.IMAGE_WIDTH, ScribingLecternMenu.IMAGE_HEIGHT);
	}

	/**
	 * Every edit goes straight into the menu's draft object; the screen keeps no copy of its own.
	 */
	private ContractDraft draft() {
		return this.menu.draft;
	}

	@Override
	protected void init() {
		super.init();
		// Mode toggle — flipping it swaps what the grid writes into.
		this.mode = addRenderableWidget(Button.builder(Component.empty(), b -> {
			// Flipping processing also changes the Part that ghostTargets assigns to cells 0–8
			// (INPUT instead of GRID), so the same painted cells then read a different array.
			draft().processing = !draft().processing;
			draft().changed();
			updateButtons();
		}).bounds(leftPos + 8, topPos + BUTTON_Y, 48, 12).build());
		this.subs = addRenderableWidget(Button.builder(Component.empty(), b -> {
			// Only flips the flag; it affects the labels, the alternatives notch and the flag sent
			// in the crafting-grid payload.
			draft().substitutes = !draft().substitutes;
			updateButtons();
		}).bounds(leftPos + 58, topPos + BUTTON_Y, 56, 12).build());
		// The buttons are not refreshed here; the next containerTick calls updateButtons.
		this.clear = addRenderableWidget(Button.builder(Component.literal("\u2715"), b -> draft().clear())
				.bounds(leftPos + 116, topPos + BUTTON_Y, 14, 12)
				.tooltip(Tooltip.create(Component.translatable("gui.gardatec.lectern.clear"))).build());
		this.write = addRenderableWidget(Button.builder(Component.translatable("gui.gardatec.lectern.write"), b -> sendWrite())
				.bounds(leftPos + 132, topPos + BUTTON_Y, 36, 12).build());

		// Standing-order picker — shown only when there are candidate tags.
		this.prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> step(-1))
				.bounds(leftPos + 8, topPos + PICK_Y, 12, 12).build());
		// Mirrors prev against the right edge: x = imageWidth − 20 leaves an 8-pixel margin for
		// the 12-wide button.
		this.next = addRenderableWidget(Button.builder(Component.literal(">"), b -> step(1))
				.bounds(leftPos + imageWidth - 20, topPos + PICK_Y, 12, 12).build());
		// Centered: a 90-wide button at x = (imageWidth − 90) / 2.
		this.generalize = addRenderableWidget(Button.builder(Component.translatable("gui.gardatec.lectern.generalize"),
				b -> sendGeneralize()).bounds(leftPos + (imageWidth - 90) / 2, topPos + GEN_Y, 90, 12)
				.tooltip(Tooltip.create(Component.translatable("gui.gardatec.lectern.generalize_tip"))).build());

		updateButtons();
		// Runs after every widget exists, because it sets the visibility of prev, next and
		// generalize.
		refreshTags();
	}

	private void updateButtons() {
		this.mode.setMessage(Component.translatable(draft().processing
				? "gui.gardatec.lectern.mode_machine" : "gui.gardatec.lectern.mode_crafting"));
		this.mode.setTooltip(Tooltip.create(Component.translatable("gui.gardatec.lectern.mode_tip")));
		this.subs.setMessage(Component.translatable(draft().substitutes
				? "gui.gardatec.lectern.subs_on" : "gui.gardatec.lectern.subs_off"));
		this.subs.setTooltip(Tooltip.create(Component.translatable(draft().substitutes
				? "gui.gardatec.lectern.subs_on_tip" : "gui.gardatec.lectern.subs_off_tip")));
		// Write is disabled while there is a blocker; its tooltip names it.
		var why = writeProblem();
		// Write's active state comes only from writeProblem, so the same checks both disable the
		// button and guard sendWrite.
		this.write.active = why == null;
		this.write.setTooltip(Tooltip.create(why != null ? why
				: Component.translatable("gui.gardatec.lectern.write_tip")));
	}

	/** The reason Write can't fire right now, or null when it can. */
	private Component writeProblem() {
		// Checks run in a fixed order and the first blocker wins: the blank comes first, then the
		// written slot, then the contents.
		if (!this.menu.hasBlank()) return Component.translatable("gui.gardatec.lectern.need_blank");
		if (!this.menu.writtenSlotFree()) return Component.translatable("gui.gardatec.lectern.take_written");
		// In processing mode the contract must report itself valid; in crafting mode the grid must
		// produce a non-empty preview.
		if (draft().processing ? !draft().processingContract().isValid() : result().isEmpty())
			return Component.translatable(draft().processing
					? "gui.gardatec.lectern.nothing" : "gui.gardatec.lectern.no_recipe");
		return null;
	}

	private void sendWrite() {
		// Re-checked because the button state is only refreshed on a tick or a toggle and may be
		// stale when the click lands.
		if (writeProblem() != null) return;
		if (draft().processing) {
			// Machine mode sends the assembled contract itself.
			PacketDistributor.sendToServer(new WriteContractPayload(this.menu.containerId,
					draft().processingContract()));
		} else {
			// Crafting mode sends the raw grid and the substitutes flag rather than a contract.
			PacketDistributor.sendToServer(new WriteCraftingGridPayload(this.menu.containerId,
					draft().gridList(), draft().substitutes));
		}
	}

	// ---- result preview ----

	/** The recipe the current grid produces (live preview), or empty. */
	public ItemStack result() {
		// Recomputes only when the draft version differs from the cached one; otherwise it returns
		// the cached stack. In processing mode, or with no level, the result stays EMPTY.
		if (this.resultVersion != draft().version()) {
			this.resultVersion = draft().version();
			this.result = ItemStack.EMPTY;
			ClientLevel level = Minecraft.getInstance().level;
			if (level != null && !draft().processing) {
				// Builds a 3x3 input from the nine grid cells so the recipe lookup matches what
				// the player sees.
				CraftingInput crafting = CraftingInput.of(3, 3, draft().gridList());
				this.result = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, crafting, level)
						.map(h -> h.value().assemble(crafting, level.registryAccess()))
						.orElse(ItemStack.EMPTY);
			}
		}
		return this.result;
	}

	/** All ghost targets on the page, grid first. */
	public List<GhostTarget> ghostTargets() {
		List<GhostTarget> out = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			// Row-major layout, e.g. i = 5 gives column 2, row 1, so x = leftPos + 66 and y =
			// topPos + 38.
			var r = new Rect2i(leftPos + 30 + (i % 3) * 18, topPos + 20 + (i / 3) * 18, 16, 16);
			out.add(new GhostTarget(r, draft().processing ? Part.INPUT : Part.GRID, i));
		}
		if (draft().processing) {
			// Outputs form two columns from x 108, e.g. i = 3 gives column 1, row 1, so the cell
			// sits at (126, 38) relative to the panel.
			for (int i = 0; i < ContractDraft.OUTPUTS; i++) {
				out.add(new GhostTarget(new Rect2i(leftPos + 108 + (i % 2) * 18,
						topPos + 20 + (i / 2) * 18, 16, 16), Part.OUTPUT, i));
			}
		}
		return out;
	}

	/** The result cell (crafting mode), for the live preview. */
	private Rect2i resultArea() {
		// Sits at x 117, y 38, centered under the two output columns in the middle row; it is only
		// painted in crafting mode.
		return new Rect2i(leftPos + 108 + 9, topPos + 20 + 18, 16, 16);
	}

	public void setGhost(GhostTarget t, ItemStack item, List<ItemStack> alternatives) {
		// Empty stacks are ignored here; erasing goes through putGhost with Ghost.EMPTY instead.
		if (item.isEmpty()) return;
		switch (t.part()) {
			// The grid stores a one-item copy, inputs keep the alternatives list, and outputs are
			// built without alternatives.
			case GRID -> draft().grid[t.index()] = item.copyWithCount(1);
			case INPUT -> draft().inputs[t.index()] = ContractDraft.Ghost.of(item, alternatives);
			case OUTPUT -> draft().outputs[t.index()] = ContractDraft.Ghost.of(item);
		}
		draft().changed();
	}

	/** Shift-ghost from fluid contents (grid cells are items-only, so ignored). */
	public void setGhost(GhostTarget t, FluidStack fluid) {
		// Grid targets refuse fluids, so a shift-click there falls back to the item path in
		// mouseClicked.
		if (fluid.isEmpty() || !t.takesFluids()) return;
		var g = ContractDraft.Ghost.of(fluid.getAmount() > 0 ? fluid : fluid.copyWithAmount(FluidType.BUCKET_VOLUME));
		if (t.part() == Part.INPUT) draft().inputs[t.index()] = g;
		else draft().outputs[t.index()] = g;
		draft().changed();
	}

	private ContractDraft.Ghost ghostAt(GhostTarget t) {
		return switch (t.part()) {
			// Grid cells hold plain stacks, so they are wrapped into a ghost with no alternatives
			// on the way out.
			case GRID -> ContractDraft.Ghost.of(draft().grid[t.index()]); // alternatives never live in the grid
			case INPUT -> draft().inputs[t.index()];
			case OUTPUT -> draft().outputs[t.index()];
		};
	}

	private void putGhost(GhostTarget t, ContractDraft.Ghost g) {
		switch (t.part()) {
			// Only the item survives in the grid, capped at a count of 1; an empty ghost clears
			// the cell.
			case GRID -> draft().grid[t.index()] = g.item().isEmpty() ? ItemStack.EMPTY : g.item().copyWithCount(1);
			case INPUT -> draft().inputs[t.index()] = g;
			case OUTPUT -> draft().outputs[t.index()] = g;
		}
		draft().changed();
	}

	private GhostTarget targetAt(double mx, double my) {
		for (GhostTarget t : ghostTargets()) {
			var r = t.area();
			// Hit box is 18x18, starting one pixel before the 16x16 rect, so it covers the inset
			// frame. The first match in list order wins.
			if (mx >= r.getX() - 1 && mx < r.getX() + 17 && my >= r.getY() - 1 && my < r.getY() + 17) {
				return t;
			}
		}
		return null;
	}

	// ---- interaction ----

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		// A hit on a ghost cell consumes the click (it returns true even when nothing changed), so
		// the click never reaches super.
		GhostTarget t = targetAt(mx, my);
		if (t != null) {
			if (button == 1) {
				putGhost(t, ContractDraft.Ghost.EMPTY); // spot erase
			} else if (button == 0) {
				ItemStack carried = this.menu.getCarried();
				if (!carried.isEmpty()) {
					// Shift plus a fluid-bearing carried item ghosts the fluid; in every other
					// case the carried item is ghosted.
					FluidStack fluid = t.takesFluids() && Screen.hasShiftDown()
							? FluidUtil.getFluidContained(carried).orElse(FluidStack.EMPTY)
							: FluidStack.EMPTY;
					if (!fluid.isEmpty()) setGhost(t, fluid);
					else setGhost(t, t.part() == Part.GRID ? carried.copyWithCount(1) : carried.copy(), List.of());
				}
			}
			return true;
		}
		return super.mouseClicked(mx, my, button);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double dx, double dy) {
		GhostTarget t = targetAt(mx, my);
		// Amounts only live on the machine side; the grid is items, one at a time.
		if (t == null || t.part() == Part.GRID || dy == 0) return super.mouseScrolled(mx, my, dx, dy);
		var g = ghostAt(t);
		// An empty ghost has nothing to adjust, but the scroll is still consumed.
		if (!g.isEmpty()) {
			// Items step by 1 (16 with shift), fluids by 100 mB (1000 mB with shift).
			int step = !g.fluid().isEmpty() ? (Screen.hasShiftDown() ? 1000 : 100)
					: (Screen.hasShiftDown() ? 16 : 1);
			int amount = g.amount() + (dy > 0 ? step : -step);
			// Example: a 100 mB ghost scrolled down without shift computes 0, which is clamped to
			// 1. From 1 mB the same step yields −99, and withAmount receives that value unchanged.
			if (!g.fluid().isEmpty() && dy < 0 && g.amount() > 1 && amount < 1) amount = 1; // fluids stop at 1 mB first
			putGhost(t, g.withAmount(amount));
		}
		return true;
	}

	// ---- standing orders ----

	private void step(int d) {
		if (this.tags.isEmpty()) return;
		// floorMod wraps in both directions, e.g. index 0 stepped by −1 with 3 tags gives 2.
		this.tagIndex = Math.floorMod(this.tagIndex + d, this.tags.size());
	}

	private void sendGeneralize() {
		if (this.tags.isEmpty()) return;
		PacketDistributor.sendToServer(new GeneralizeContractPayload(this.menu.containerId,
				this.tags.get(this.tagIndex).location()));
	}

	/** Re-derive candidate standing orders when the page holds a new contract. */
	private void refreshTags() {
		ContractData data = this.menu.generalizable();
		// Re-derives only when the menu's contract differs from tagsFor; data may be null here.
		if (data == null ? this.tagsFor != null : !data.sameAs(this.tagsFor)) {
			this.tagsFor = data;
			this.tags = ScribingLecternMenu.candidateTags(data);
			this.tagIndex = 0;
		}
		// Visibility is reapplied on every call, so the picker hides as soon as the candidate list
		// empties.
		boolean show = !this.tags.isEmpty();
		this.prev.visible = show;
		this.next.visible = show;
		this.generalize.visible = show;
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Both refreshes run each tick so that changes to the menu's slots show up without any
		// other event.
		refreshTags();
		updateButtons();
	}

	// ---- painting ----

	@Override
	protected void renderExtras(GuiGraphics g, int mouseX, int mouseY) {
		for (GhostTarget t : ghostTargets()) {
			var r = t.area();
			// Draws an 18x18 frame around each 16x16 cell.
			inset(g, r.getX() - 1, r.getY() - 1, 18, 18);
			ContractDraft.Ghost ghost = ghostAt(t);
			if (!ghost.item().isEmpty()) {
				g.renderItem(ghost.item(), r.getX(), r.getY());
				// Grid counts are always 1, so no count is drawn there.
				if (t.part() != Part.GRID) { // amounts only matter on the machine side
					g.renderItemDecorations(font, ghost.item(), r.getX(), r.getY());
				}
				if (t.part() == Part.INPUT && draft().substitutes && !ghost.alternatives().isEmpty()) {
					// Tiny teal "alternatives armed" notch in the corner.
					g.fill(r.getX(), r.getY(), r.getX() + 3, r.getY() + 3, C_SPIRIT);
				}
			} else if (!ghost.fluid().isEmpty()) {
				ScryingFontScreen.renderFluid(g, ghost.fluid(), r.getX(), r.getY(), 16, 16);
				// Whole buckets print with a B, e.g. 2000 gives "2B", while 1500 stays "1500".
				String amount = ghost.fluid().getAmount() >= 1000 && ghost.fluid().getAmount() % 1000 == 0
						? ghost.fluid().getAmount() / 1000 + "B" : ghost.fluid().getAmount() + "";
				// Tiny cell — bottom-right corner.
				g.pose().pushPose();
				// The translation moves the pen to the cell's bottom-right corner and raises the
				// text in z above the fluid; the string is then right-aligned by drawing at
				// −width.
				g.pose().translate(r.getX() + 16, r.getY() + 11, 300.0F);
				g.pose().scale(0.5F, 0.5F, 1.0F);
				g.drawString(font, amount, -font.width(amount), 0, 0xFFFFFFFF, true);
				g.pose().popPose();
			}
		}
		// Arrow between the grid and the result.
		int ax = leftPos + 30 + 54 + 3;
		int ay = topPos + 20 + 25;
		g.fill(ax, ay, ax + 14, ay + 2, C_TEXT_DIM);
		for (int i = 0; i < 4; i++) g.fill(ax + 14 + i, ay - 3 + i, ax + 15 + i, ay + 5 - i, C_TEXT_DIM);
		// Live result preview (crafting mode only; processing's output is the contract's own ghosts).
		if (!draft().processing) {
			var r = resultArea();
			// The result cell gets a larger 22x22 frame than the ghost cells.
			inset(g, r.getX() - 3, r.getY() - 3, 22, 22);
			ItemStack out = result();
			if (!out.isEmpty()) {
				g.renderItem(out, r.getX(), r.getY());
				g.renderItemDecorations(font, out, r.getX(), r.getY());
			}
		}
		GhostTarget hovered = targetAt(mouseX, mouseY);
		if (hovered != null) {
			var r = hovered.area();
			// A translucent white wash marks the hovered ghost.
			g.fill(r.getX(), r.getY(), r.getX() + 16, r.getY() + 16, 0x30FFFFFF);
		}
	}

	@Override
	protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
		g.drawString(font, this.title, this.titleLabelX, this.titleLabelY, C_TEXT, false);
		g.drawString(font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, C_TEXT_DIM, false);

		// Standing-order name between the arrows; otherwise, state hints.
		if (!this.tags.isEmpty()) {
			// Appends the position when there are several candidates, e.g. "(2/5)", then truncates
			// to imageWidth − 48 so the text fits between the arrows.
			String name = StandingOrder.tagName(this.tags.get(this.tagIndex)).getString()
					+ (this.tags.size() > 1 ? "  (" + (this.tagIndex + 1) + "/" + this.tags.size() + ")" : "");
			name = font.plainSubstrByWidth(name, imageWidth - 48);
			// Label coordinates here are panel-relative, so PICK_Y is used without topPos.
			g.drawString(font, name, (imageWidth - font.width(name)) / 2, PICK_Y + 2, C_SPIRIT, false);
			return;
		}
		// The hints follow the same priority as the first two checks in writeProblem.
		Component hint = !this.menu.hasBlank()
				? Component.translatable("gui.gardatec.lectern.hint_blank")
				: !this.menu.writtenSlotFree()
				? Component.translatable("gui.gardatec.lectern.hint_take")
				: Component.translatable("gui.gardatec.lectern.hint_write");
		int y = PICK_Y;
		// The hint wraps to the panel width minus 16, with lines spaced 10 pixels apart.
		for (var line : font.split(hint, imageWidth - 16)) {
			g.drawString(font, line, (imageWidth - font.width(line)) / 2, y, C_TEXT_DIM, false);
			y += 10;
		}
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		// No ghost or preview tooltip is shown while an item is carried.
		if (!this.menu.getCarried().isEmpty()) return; // don't obstruct placing
		GhostTarget t = targetAt(mouseX, mouseY);
		if (t != null) {
			ContractDraft.Ghost ghost = ghostAt(t);
			List<Component> lines = new ArrayList<>();
			if (!ghost.item().isEmpty()) {
				lines.addAll(getTooltipFromContainerItem(ghost.item()));
				if (t.part() == Part.INPUT && !ghost.alternatives().isEmpty()) {
					lines.add(Component.translatable(draft().substitutes
									? "gui.gardatec.lectern.alternatives" : "gui.gardatec.lectern.alternatives_off",
							ghost.alternatives().size()).withStyle(ChatFormatting.DARK_AQUA));
				}
			} else if (!ghost.fluid().isEmpty()) {
				lines.add(ghost.fluid().getHoverName());
				lines.add(Component.literal(ghost.fluid().getAmount() + " mB").withStyle(ChatFormatting.GRAY));
			}
			// Every ghost tooltip ends with a usage hint, and machine-side cells get the variant
			// that covers amounts.
			lines.add(Component.translatable(t.part() == Part.GRID
					? "gui.gardatec.lectern.ghost_tip" : "gui.gardatec.lectern.ghost_tip_amount")
					.withStyle(ChatFormatting.DARK_GRAY));
			g.renderComponentTooltip(font, lines, mouseX, mouseY);
		} else if (!draft().processing && resultArea().contains(mouseX, mouseY) && !result().isEmpty()) {
			g.renderTooltip(font, result(), mouseX, mouseY);
		}
	}
}
