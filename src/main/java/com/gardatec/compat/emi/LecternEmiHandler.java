package com.gardatec.compat.emi;

import com.gardatec.client.ScribingLecternScreen;
import com.gardatec.contract.ContractDraft;
import com.gardatec.menu.ScribingLecternMenu;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * EMI integration for the Scribing Lectern: clicking a recipe writes it into the open
 * lectern's contract draft — crafting recipes via {@code fillCrafting}, other recipes as
 * ingredient and output ghosts via {@code fillProcessing}. No items are needed or spent.
 */
class LecternEmiHandler implements EmiRecipeHandler<ScribingLecternMenu> {

    @Override
    public EmiPlayerInventory getInventory(AbstractContainerScreen<ScribingLecternMenu> screen) {
        return new EmiPlayerInventory(List.of()); // empty: filling only writes ghosts
    }

    @Override
    public boolean supportsRecipe(EmiRecipe recipe) {
        if (recipe.getCategory() == VanillaEmiRecipeCategories.CRAFTING) {
            // A crafting-category recipe without a placeable backing recipe is unsupported, not
            // sent down the processing path.
            return crafting(recipe) != null;
        }
        // Other recipes need at least one input ghost and one output ghost.
        return !ghosts(recipe.getInputs()).isEmpty() && !outputs(recipe).isEmpty();
    }

    @Override
    public boolean canCraft(EmiRecipe recipe, EmiCraftContext<ScribingLecternMenu> context) {
        // Same answer as supportsRecipe, since filling needs no materials.
        return supportsRecipe(recipe); // filling writes the draft — no materials spent
    }

    @Override
    public boolean craft(EmiRecipe recipe, EmiCraftContext<ScribingLecternMenu> context) {
        if (!supportsRecipe(recipe)) return false;
        // Non-crafting categories always take fillProcessing; supportsRecipe above guarantees a
        // crafting recipe resolves here.
        CraftingRecipe crafting = recipe.getCategory() == VanillaEmiRecipeCategories.CRAFTING ? crafting(recipe) : null;
        if (crafting != null) {
            context.getScreenHandler().draft.fillCrafting(crafting);
        } else {
            context.getScreenHandler().draft.fillProcessing(ghosts(recipe.getInputs()), outputs(recipe));
        }
        // Close EMI's panel and return to the screen it was opened from.
        Minecraft.getInstance().setScreen(context.getScreen());
        return true;
    }

    /** The recipe as a placeable crafting shape, or null (specials and empty inputs can't
     *  fill the grid cleanly). */
    @Nullable
    private static CraftingRecipe crafting(EmiRecipe recipe) {
        RecipeHolder<?> holder = recipe.getBackingRecipe();
        // Special recipes and recipes with no ingredients are rejected, as is an EMI recipe with
        // no backing holder.
        return holder != null && holder.value() instanceof CraftingRecipe r
                && !r.isSpecial() && !r.getIngredients().isEmpty() ? r : null;
    }

    /** One ingredient as a ghost — a single item as-is; a multi-item (tag) ingredient as its
     *  first item PLUS the full alternative set. Ingredients without items become a fluid
     *  ghost. */
    static ContractDraft.Ghost ghost(EmiIngredient ingredient) {
        List<EmiStack> stacks = ingredient.getEmiStacks();
        // No stacks gives the empty ghost, which ghosts() and outputs() drop.
        if (stacks.isEmpty()) return ContractDraft.Ghost.EMPTY;
        long amount = Math.max(1, ingredient.getAmount());
        List<ItemStack> items = new ArrayList<>();
        for (EmiStack s : stacks) {
            ItemStack item = s.getItemStack();
            // Item counts follow the ingredient amount, at least 1 and capped at the item's max
            // stack size.
            if (!item.isEmpty()) items.add(item.copyWithCount((int) Math.min(amount, item.getMaxStackSize())));
        }
        // Alternatives are kept only when there are two or more items; a single item gets an empty
        // list.
        if (!items.isEmpty()) return ContractDraft.Ghost.of(items.get(0),
                items.size() > 1 ? items : List.of());
        // Fluid: the ingredient's amount, or 1000 mb when it is 1 or less.
        FluidStack fluid = EmiFluids.of(stacks.get(0), ingredient.getAmount() > 1 ? ingredient.getAmount() : FluidType.BUCKET_VOLUME);
        return ContractDraft.Ghost.of(fluid);
    }

    private static List<ContractDraft.Ghost> ghosts(List<EmiIngredient> ingredients) {
        List<ContractDraft.Ghost> out = new ArrayList<>();
        for (EmiIngredient i : ingredients) {
            ContractDraft.Ghost g = ghost(i);
            if (!g.isEmpty()) out.add(g);
        }
        return out;
    }

    /** All of EMI's outputs as ghosts; item outputs keep only their first item, without
     *  alternatives. */
    private static List<ContractDraft.Ghost> outputs(EmiRecipe recipe) {
        List<ContractDraft.Ghost> out = new ArrayList<>();
        for (EmiStack s : recipe.getOutputs()) {
            ContractDraft.Ghost g = ghost(s);
            // Fluid ghosts pass through unchanged; item ghosts are rebuilt from their item alone.
            if (!g.isEmpty()) out.add(g.item().isEmpty() ? g : ContractDraft.Ghost.of(g.item()));
        }
        return out;
    }

    /**
     * Drag an EMI ingredient onto one of the screen's ghost targets to set that target's
     * ghost. Nothing is consumed.
     */
    static final EmiDragDropHandler<ScribingLecternScreen> DRAG =
            new EmiDragDropHandler.BoundsBased<>((screen, consumer) -> {
                // One drop area per ghost target, read from the screen each time EMI asks.
                for (ScribingLecternScreen.GhostTarget t : screen.ghostTargets()) {
                    Rect2i a = t.area();
                    consumer.accept(new Bounds(a.getX(), a.getY(), a.getWidth(), a.getHeight()),
                            ingredient -> {
                                ContractDraft.Ghost g = ghost(ingredient);
                                // An item ghost wins over a fluid one; a drop with neither leaves
                                // the target unchanged.
                                if (!g.item().isEmpty()) screen.setGhost(t, g.item(), g.alternatives());
                                else if (!g.fluid().isEmpty()) screen.setGhost(t, g.fluid());
                            });
                }
            });
}
