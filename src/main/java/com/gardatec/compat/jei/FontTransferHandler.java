/*
 * Moves a JEI crafting recipe into the scrying font menu. It first checks that the menu can craft,
 * then turns each input slot's non-empty alternatives into one grid entry. RecipeFill then reports
 * which entries the menu and player can't supply. Those slots are marked in JEI, or, when JEI asks
 * for the real transfer, the grid goes to RecipeFill.send.
 */
package com.gardatec.compat.jei;

import com.gardatec.compat.RecipeFill;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

class FontTransferHandler implements IRecipeTransferHandler<ScryingFontMenu, RecipeHolder<CraftingRecipe>> {
    private final IRecipeTransferHandlerHelper helper;

    FontTransferHandler(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends ScryingFontMenu> getContainerClass() {
        return ScryingFontMenu.class;
    }

    @Override
    public Optional<MenuType<ScryingFontMenu>> getMenuType() {
        return Optional.of(ModMenus.SCRYING_FONT.get());
    }

    @Override
    public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(ScryingFontMenu menu, RecipeHolder<CraftingRecipe> recipe,
                                                         IRecipeSlotsView recipeSlots, Player player,
                                                         boolean maxTransfer, boolean doTransfer) {
        // Without a crafting table there's nothing to transfer to.
        if (!menu.clientCanCraft()) {
            return helper.createUserErrorWithTooltip(
                    Component.translatable("gui.gardatec.no_crafting_table"));
        }
        List<IRecipeSlotView> inputs = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT);
        // Nine is the size of a crafting grid. A recipe with more inputs can't fit, and this is
        // reported as an internal error, not a user tooltip.
        if (inputs.size() > 9) return helper.createInternalError();

        // Entry i of grid always matches entry i of inputs, and slots with no items stay in as
        // empty lists. This alignment is what lets the indices returned by missing pick out JEI
        // slot views below.
        List<List<ItemStack>> grid = new ArrayList<>(inputs.size());
        for (IRecipeSlotView slot : inputs) {
            grid.add(slot.getItemStacks().filter(s -> !s.isEmpty()).toList());
        }

        // missing returns grid indices that the available stock can't cover. For example, [0, 4]
        // highlights the first and fifth input slots.
        List<Integer> missing = RecipeFill.missing(grid, RecipeFill.available(menu, player, true, grid));
        if (!missing.isEmpty()) {
            List<IRecipeSlotView> missingViews = new ArrayList<>(missing.size());
            for (int i : missing) missingViews.add(inputs.get(i));
            return helper.createUserErrorForMissingSlots(
                    Component.translatable("gui.gardatec.missing"), missingViews);
        }

        // Only a call with doTransfer true changes anything; a call with false just validates.
        // Returning null tells JEI the transfer is possible. maxTransfer is passed through to
        // RecipeFill unchanged.
        if (doTransfer) RecipeFill.send(menu, grid, maxTransfer);
        return null;
    }
}
