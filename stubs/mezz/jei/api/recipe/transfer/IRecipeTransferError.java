// Stand-in for JEI's IRecipeTransferError: why a recipe transfer can't happen.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
    enum Type {
        /** JEI hides the transfer button. */
        INTERNAL,
        /** The button is shown disabled, with the error as tooltip. */
        USER_FACING,
        /** The button still works. */
        COSMETIC;

        public boolean allowsTransfer() {
            return this == COSMETIC;
        }
    }

    Type getType();
}
