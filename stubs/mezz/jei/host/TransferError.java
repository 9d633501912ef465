// Stand-in for JEI's transfer error implementations: the error kind, its message and the slots it highlights.
package mezz.jei.host;

import java.util.List;

import javax.annotation.Nullable;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import net.minecraft.network.chat.Component;

public record TransferError(Type getType, @Nullable Component message, List<IRecipeSlotView> missingSlots)
        implements IRecipeTransferError {
}
