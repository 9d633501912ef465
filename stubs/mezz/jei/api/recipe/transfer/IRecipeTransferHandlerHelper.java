// Stand-in for JEI's IRecipeTransferHandlerHelper: makes the transfer errors handlers return.
package mezz.jei.api.recipe.transfer;

import java.util.Collection;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import net.minecraft.network.chat.Component;

public interface IRecipeTransferHandlerHelper {
    IRecipeTransferError createInternalError();

    IRecipeTransferError createUserErrorWithTooltip(Component message);

    IRecipeTransferError createUserErrorForMissingSlots(Component message, Collection<IRecipeSlotView> missingItemSlots);
}
