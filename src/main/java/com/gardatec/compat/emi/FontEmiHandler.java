package com.gardatec.compat.emi;

import com.gardatec.client.ScryingFontScreen;
import com.gardatec.compat.MachineFill;
import com.gardatec.compat.RecipeFill;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.net.TrayPayload;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.neoforge.NeoForgeEmiStack;
import dev.emi.emi.api.recipe.EmiCraftingRecipe;
import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * EMI integration for the Scrying Font — vanilla crafting filled from your store +
 * inventory, and machine recipes sent to the tray machine that is listed as a workstation
 * of the recipe's category.
 */
class FontEmiHandler implements EmiRecipeHandler<ScryingFontMenu> {

    // ---- inventory facade ----
    // The store's items and fluids as EMI's player inventory, rebuilt only when the
    // snapshot changes.

    @Nullable private EmiPlayerInventory inventory;
    @Nullable private RecipeFill.Snapshot inventoryFor;

    @Override
    public EmiPlayerInventory getInventory(AbstractContainerScreen<ScryingFontMenu> screen) {
        RecipeFill.Snapshot snap = RecipeFill.snapshot(screen.getMenu(), Minecraft.getInstance().player, true);
        // Compared by identity, so a new Snapshot object rebuilds the list even when its contents
        // are equal.
        if (snap != inventoryFor || inventory == null) {
            List<EmiStack> stacks = new ArrayList<>(snap.items.size() + snap.fluids.size());
            snap.items.forEach((k, c) -> stacks.add(EmiStack.of(k.proto(), c)));
            // Store fluid totals are long, but FluidStack amounts are int, so they are capped at
            // Integer.MAX_VALUE.
            snap.fluids.forEach((k, c) -> stacks.add(NeoForgeEmiStack.of(k.proto()
                    .copyWithAmount((int) Math.min(Integer.MAX_VALUE, c)))));
            inventory = new EmiPlayerInventory(stacks);
            inventoryFor = snap;
        }
        return inventory;
    }

    // ---- per-recipe cache ----
    // Converted ingredients per recipe; weak keys so entries go with the recipe.

    private final Map<EmiRecipe, List<List<ItemStack>>> inputCache = new WeakHashMap<>();
    private final Map<EmiRecipe, RecipeFill.Slots> slotCache = new WeakHashMap<>();
    private final Map<EmiRecipe, List<FluidStack>> fluidCache = new WeakHashMap<>();

    /**
     * Slots are built from the cached input lists, so both caches hold the same converted
     * ingredients for a recipe.
     */
    private RecipeFill.Slots cachedSlots(EmiRecipe recipe) {
        return slotCache.computeIfAbsent(recipe, r -> new RecipeFill.Slots(cachedInputs(r)));
    }

    private List<List<ItemStack>> cachedInputs(EmiRecipe recipe) {
        return inputCache.computeIfAbsent(recipe, FontEmiHandler::inputs);
    }

    private List<FluidStack> cachedFluids(EmiRecipe recipe) {
        return fluidCache.computeIfAbsent(recipe, FontEmiHandler::fluids);
    }

    // ---- machine resolution (cached) ----

    /** Memoized workstation lookup, keyed by recipe category. */
    private final Map<Object, Optional<TrayPayload.Machine>> machineCache = new HashMap<>();
    /** What {@link #machineCache} was built against (menu, tray version and selection);
     *  when it changes, the memo is dropped wholesale. */
    @Nullable private Object machineCacheKey;

    // ---- knowledge checks (client-side no-spend help) ----

    /** Whether the recipe is a vanilla crafting recipe (otherwise it is treated as a
     *  machine recipe). */
    private static boolean isCrafting(EmiRecipe recipe) {
        return recipe.getCategory() == VanillaEmiRecipeCategories.CRAFTING;
    }

    @Override
    public boolean supportsRecipe(EmiRecipe recipe) {
        if (isCrafting(recipe)) {
            // At most nine inputs, and the shape must fit a 3×3 grid.
            return recipe.getInputs().size() <= 9
                    && (!(recipe instanceof EmiCraftingRecipe crafting) || crafting.canFit(3, 3));
        }
        // Machine recipes are only offered while a Scrying Font screen is EMI's handled screen,
        // because the machine is resolved against its menu.
        if (!(EmiApi.getHandledScreen() instanceof ScryingFontScreen screen)) return false;
        // The assigned machine must be a listed workstation, and the recipe must have
        // at least one item or fluid input.
        return machineFor(screen.getMenu(), recipe) != null
                && (!cachedInputs(recipe).stream().allMatch(List::isEmpty)
                        || !cachedFluids(recipe).isEmpty());
    }

    @Override
    public boolean canCraft(EmiRecipe recipe, EmiCraftContext<ScryingFontMenu> context) {
        ScryingFontMenu menu = context.getScreenHandler();
        // Machine recipes need a matching tray machine; crafting needs clientCanCraft.
        boolean crafting = isCrafting(recipe);
        // Crafting needs clientCanCraft and machine recipes need a resolved tray machine; either
        // failing rejects before any snapshot is taken.
        if (crafting ? !menu.clientCanCraft() : machineFor(menu, recipe) == null) return false;
        RecipeFill.Snapshot snap = RecipeFill.snapshot(menu, Minecraft.getInstance().player, crafting);
        // Fluids are only checked for machine recipes; vanilla crafting has no fluid inputs.
        return snap.canSupply(cachedSlots(recipe))
                && (crafting || snap.hasFluids(cachedFluids(recipe)));
    }

    @Override
    public boolean craft(EmiRecipe recipe, EmiCraftContext<ScryingFontMenu> context) {
        // The checks run again here, so nothing is sent when materials or the machine changed
        // since EMI last asked.
        if (!canCraft(recipe, context)) return false;
        ScryingFontMenu menu = context.getScreenHandler();
        if (isCrafting(recipe)) {
            // Vanilla path: an amount above one requests a batch fill.
            RecipeFill.send(menu, inputs(recipe), context.getAmount() > 1);
        } else {
            // Machine path: non-empty item inputs plus the fluid inputs.
            TrayPayload.Machine machine = machineFor(menu, recipe);
            // Ingredients with no item alternatives are dropped here, so positions no longer line
            // up with the recipe's input order.
            List<List<ItemStack>> inputs = inputs(recipe).stream()
                    .filter(a -> !a.isEmpty()).toList();
            MachineFill.send(menu, machine, inputs, fluids(recipe));
        }
        // Close EMI's panel and return to the screen it was opened from.
        Minecraft.getInstance().setScreen(context.getScreen());
        return true;
    }

    /** The tray machine this recipe runs on, or {@code null}: the first match among the
     *  workstations EMI lists for the recipe's category. */
    @Nullable
    private TrayPayload.Machine machineFor(ScryingFontMenu menu, EmiRecipe recipe) {
        // One lookup per category; invalidated when the menu, tray or selection changes.
        Object key = List.of(menu, menu.clientTrayVersion(), String.valueOf(menu.clientSelection()));
        if (!key.equals(machineCacheKey)) {
            machineCache.clear();
            machineCacheKey = key;
        }
        // Keyed by category, so every recipe of a category shares one result, and a miss is stored
        // as an empty Optional because computeIfAbsent records no mapping for null.
        return machineCache.computeIfAbsent(recipe.getCategory(),
                c -> Optional.ofNullable(findMachineFor(menu, recipe))).orElse(null);
    }

    @Nullable
    private static TrayPayload.Machine findMachineFor(ScryingFontMenu menu, EmiRecipe recipe) {
        List<ItemStack> workstations = new ArrayList<>();
        // Only item workstations count; fluid or empty stacks are skipped.
        for (EmiIngredient w : EmiApi.getRecipeManager().getWorkstations(recipe.getCategory())) {
            for (EmiStack s : w.getEmiStacks()) {
                ItemStack item = s.getItemStack();
                if (!item.isEmpty()) workstations.add(item);
            }
        }
        return MachineFill.findMachine(menu, workstations);
    }

    // ---- ingredient conversion ----

    private static List<FluidStack> fluids(EmiRecipe recipe) {
        List<FluidStack> out = new ArrayList<>();
        for (EmiIngredient ingredient : recipe.getInputs()) {
            for (EmiStack stack : ingredient.getEmiStacks()) {
                // Each ingredient adds at most its first fluid alternative, and an amount of 0 or
                // less is asked for as 1 mb.
                FluidStack f = EmiFluids.of(stack, Math.max(1, ingredient.getAmount()));
                if (!f.isEmpty()) { out.add(f); break; } // first fluid of each ingredient only
            }
        }
        return out;
    }

    private static List<List<ItemStack>> inputs(EmiRecipe recipe) {
        List<List<ItemStack>> out = new ArrayList<>();
        for (EmiIngredient ingredient : recipe.getInputs()) {
            List<ItemStack> alts = new ArrayList<>();
            // Amounts of 0 or less count as 1; e.g. 100 of an item that stacks to 16 becomes a
            // count of 16.
            long amount = Math.max(1, ingredient.getAmount());
            for (EmiStack stack : ingredient.getEmiStacks()) {
                ItemStack item = stack.getItemStack();
                // The requested amount, capped at the item's max stack size.
                if (!item.isEmpty()) alts.add(item.copyWithCount((int) Math.min(amount, item.getMaxStackSize())));
            }
            // Added even when empty, so the list keeps one entry per recipe input in recipe order.
            out.add(alts);
        }
        return out;
    }
}
