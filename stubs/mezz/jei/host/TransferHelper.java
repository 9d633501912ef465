// Stand-in for JEI's IRecipeTransferHandlerHelper implementation: builds readable TransferErrors.
package mezz.jei.host;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import net.minecraft.network.chat.Component;

public final class TransferHelper implements IRecipeTransferHandlerHelper {
    @Override
    public IRecipeTransferError createInternalError() {
        return new TransferError(IRecipeTransferError.Type.INTERNAL, null, List.of());
    }

    @Override
    public IRecipeTransferError createUserErrorWithTooltip(Component message) {
        return new TransferError(IRecipeTransferError.Type.USER_FACING, message, List.of());
    }

    @Override
    public IRecipeTransferError createUserErrorForMissingSlots(Component message, Collection<IRecipeSlotView> missingItemSlots) {
        return new TransferError(IRecipeTransferError.Type.USER_FACING, message, List.copyOf(missingItemSlots));
    }
}
