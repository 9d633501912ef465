/*
 * Transfer handler for the non-crafting recipe types, one instance per type, into the scrying font
 * menu. It looks up JEI's catalysts for its type and asks MachineFill for a matching machine in
 * the menu. It then collects item inputs, as the non-empty alternatives of each slot, and fluid
 * inputs, as the first fluid of each slot. RecipeFill checks the fluids and then the items. On the
 * real transfer, everything goes through MachineFill.send. The catalyst lookup needs
 * GardatecJeiPlugin.runtime, so while that is null the handler reports an internal error.
 */
package com.gardatec.compat.jei;

import com.gardatec.compat.MachineFill;
import com.gardatec.compat.RecipeFill;
import com.gardatec.menu.ScryingFontMenu;
import com.gardatec.net.TrayPayload;
import com.gardatec.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

class MachineTransferHandler<R> implements IRecipeTransferHandler<ScryingFontMenu, R> {
    private final RecipeType<R> recipeType;
    private final IRecipeTransferHandlerHelper helper;

    MachineTransferHandler(RecipeType<R> recipeType, IRecipeTransferHandlerHelper helper) {
        this.recipeType = recipeType;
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
    public RecipeType<R> getRecipeType() {
        return recipeType;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(ScryingFontMenu menu, R recipe, IRecipeSlotsView recipeSlots,
                                                         Player player, boolean maxTransfer, boolean doTransfer) {
        if (GardatecJeiPlugin.runtime == null) return helper.createInternalError();

        // Find a machine in the menu that is a catalyst for this recipe type.
        List<ItemStack> catalysts = GardatecJeiPlugin.runtime.getRecipeManager()
                .createRecipeCatalystLookup(recipeType).getItemStack().toList();
        TrayPayload.Machine machine = MachineFill.findMachine(menu, catalysts);
        // When no machine in the menu matches a catalyst, the result is an internal error, not a
        // user-facing tooltip.
        if (machine == null) return helper.createInternalError();

        // slotViews and inputs grow together, and only for slots that have items, so index i of a
        // missing result maps to slotViews.get(i). For example, with input slots [water, iron
        // ore], both lists hold just the iron ore slot at index 0.
        List<IRecipeSlotView> slotViews = new ArrayList<>();
        List<List<ItemStack>> inputs = new ArrayList<>();
        for (IRecipeSlotView slot : recipeSlots.getSlotViews(RecipeIngredientRole.INPUT)) {
            List<ItemStack> alts = slot.getItemStacks().filter(s -> !s.isEmpty()).toList();
            if (!alts.isEmpty()) {
                slotViews.add(slot);
                inputs.add(alts);
            }
        }
        List<FluidStack> fluids = new ArrayList<>();
        // The second pass over the same input slots takes at most one fluid per slot. A slot
        // showing both an item and a fluid adds to both lists.
        for (IRecipeSlotView slot : recipeSlots.getSlotViews(RecipeIngredientRole.INPUT)) {
            slot.getIngredients(NeoForgeTypes.FLUID_STACK)
                    .filter(f -> !f.isEmpty())
                    .findFirst()
                    .ifPresent(fluids::add);
        }
        // A recipe whose inputs hold neither items nor fluids has nothing to move.
        if (inputs.isEmpty() && fluids.isEmpty()) return helper.createInternalError();

        // Fluids are checked before items, so when both fall short only the fluid tooltip appears
        // and no item slots are highlighted.
        if (!RecipeFill.hasFluids(menu, fluids)) {
            return helper.createUserErrorWithTooltip(
                    Component.translatable("gui.gardatec.missing_fluid"));
        }

        // This passes false to available where FontTransferHandler passes true. As there, missing
        // indices point back into inputs.
        List<Integer> missing = RecipeFill.missing(inputs, RecipeFill.available(menu, player, false, inputs));
        if (!missing.isEmpty()) {
            List<IRecipeSlotView> missingViews = new ArrayList<>(missing.size());
            for (int i : missing) missingViews.add(slotViews.get(i));
            return helper.createUserErrorForMissingSlots(
                    Component.translatable("gui.gardatec.missing"), missingViews);
        }

        // maxTransfer is not passed to MachineFill.send.
        if (doTransfer) MachineFill.send(menu, machine, inputs, fluids);
        return null;
    }
}
