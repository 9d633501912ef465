/*
 * Universal JEI handler that fills the scribing lectern's contract draft from any recipe. A
 * crafting recipe that is not special and has ingredients goes straight to draft.fillCrafting.
 * Otherwise ghost() turns each input and output slot into a ContractDraft.Ghost, empty ones are
 * dropped, and the two lists go to draft.fillProcessing. The player's inventory is never
 * consulted, so the only refusal is a recipe that ends up with no inputs or no outputs.
 */
package com.gardatec.compat.jei;

import com.gardatec.contract.ContractDraft;
import com.gardatec.menu.ScribingLecternMenu;
import com.gardatec.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * "+" on the lectern: a recipe opened in JEI fills the draft. A non-special
 * crafting recipe goes into the grid; anything else fills it from the recipe's
 * inputs and outputs.
 */
class LecternTransferHandler implements IUniversalRecipeTransferHandler<ScribingLecternMenu> {
    private final IRecipeTransferHandlerHelper helper;

    LecternTransferHandler(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends ScribingLecternMenu> getContainerClass() {
        return ScribingLecternMenu.class;
    }

    @Override
    public Optional<MenuType<ScribingLecternMenu>> getMenuType() {
        return Optional.of(ModMenus.SCRIBING_LECTERN.get());
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(ScribingLecternMenu menu, Object recipe,
                                                         IRecipeSlotsView slots, Player player,
                                                         boolean maxTransfer, boolean doTransfer) {
        // Special crafting recipes and ones with an empty ingredient list fall through to the
        // slot-based path below.
        if (recipe instanceof RecipeHolder<?> holder
                && holder.value() instanceof CraftingRecipe crafting
                && !crafting.isSpecial() && !crafting.getIngredients().isEmpty()) {
            // As in the other handlers, only doTransfer true changes the draft; a call with false
            // just reports success.
            if (doTransfer) menu.draft.fillCrafting(crafting);
            return null;
        }

        List<ContractDraft.Ghost> inputs = new ArrayList<>();
        for (IRecipeSlotView slot : slots.getSlotViews(RecipeIngredientRole.INPUT)) {
            ContractDraft.Ghost ghost = ghost(slot);
            if (!ghost.isEmpty()) inputs.add(ghost);
        }
        List<ContractDraft.Ghost> outputs = new ArrayList<>();
        for (IRecipeSlotView slot : slots.getSlotViews(RecipeIngredientRole.OUTPUT)) {
            ContractDraft.Ghost ghost = ghost(slot);
            // If Ghost.of on the ghost's item is empty, the ghost from ghost() is kept as is.
            // Otherwise the output is replaced by the one-argument Ghost.of built from its item,
            // while inputs keep the form ghost() built.
            if (!ghost.isEmpty()) outputs.add(ContractDraft.Ghost.of(ghost.item()).isEmpty()
                    ? ghost : ContractDraft.Ghost.of(ghost.item()));
        }
        // Both sides need at least one entry. A recipe with only fluids on one side still passes
        // if ghost() found those fluids.
        if (inputs.isEmpty() || outputs.isEmpty()) return helper.createInternalError();

        if (doTransfer) menu.draft.fillProcessing(inputs, outputs);
        return null;
    }

    /**
     * Items take precedence over fluids. The displayed stack is used when it is non-empty, else
     * the first alternative. The full list is kept only when there is more than one alternative: a
     * slot cycling three plank types keeps all three, while a single-item slot passes List.of(). A
     * slot without items falls back to its first non-empty fluid, else Ghost.EMPTY.
     */
    private static ContractDraft.Ghost ghost(IRecipeSlotView slot) {
        List<ItemStack> items = slot.getItemStacks().filter(s -> !s.isEmpty()).toList();
        if (!items.isEmpty()) {
            ItemStack shown = slot.getDisplayedItemStack().filter(s -> !s.isEmpty()).orElse(items.get(0));
            return ContractDraft.Ghost.of(shown, items.size() > 1 ? items : List.of());
        }
        return slot.getIngredients(NeoForgeTypes.FLUID_STACK)
                .filter(f -> !f.isEmpty())
                .findFirst()
                .map(ContractDraft.Ghost::of)
                .orElse(ContractDraft.Ghost.EMPTY);
    }
}
