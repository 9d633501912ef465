// Stand-in for JEI's registration phases: keeps the transfer handlers, catalysts and screen handlers plugins add.
package mezz.jei.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class JeiRegistration implements IRecipeTransferRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers {
    public record TypedHandler(IRecipeTransferHandler<?, ?> handler, RecipeType<?> recipeType) {}

    /** The recipe categories JEI shows (its vanilla ones plus any a caller adds). */
    public final Set<RecipeType<?>> recipeTypes = new LinkedHashSet<>(List.of(RecipeTypes.CRAFTING,
            RecipeTypes.SMELTING, RecipeTypes.BLASTING, RecipeTypes.SMOKING, RecipeTypes.CAMPFIRE_COOKING));
    public final List<TypedHandler> transferHandlers = new ArrayList<>();
    public final List<IUniversalRecipeTransferHandler<?>> universalHandlers = new ArrayList<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final Map<Class<?>, IGuiContainerHandler<?>> guiHandlers = new LinkedHashMap<>();
    public final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();
    private final TransferHelper helper = new TransferHelper();

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    /**
     * Streams only the set kept here, which starts with five vanilla types. JEI's own list also
     * holds its other built-in categories, such as stonecutting, smithing, anvil and brewing.
     */
    @Override
    public Stream<RecipeType<?>> getAllRecipeTypes() {
        return recipeTypes.stream();
    }

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return helper;
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler,
                                                                              RecipeType<R> recipeType) {
        transferHandlers.add(new TypedHandler(handler, recipeType));
    }

    @Override
    public <C extends AbstractContainerMenu> void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<C> handler) {
        universalHandlers.add(handler);
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient.copy());
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                                                                              IGuiContainerHandler<T> guiHandler) {
        guiHandlers.put(guiClass, guiHandler);
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(guiClass, handler);
    }
}
