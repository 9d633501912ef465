// Stand-in for EMI's EmiRegistry: where plugins add recipe handlers, drag-drop handlers, workstations and screen hooks.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * EMI's real registry also adds categories and recipes, and this stub offers neither.
 */
public interface EmiRegistry {
    <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, EmiRecipeHandler<T> handler);

    <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler);

    void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation);

    <T extends Screen> void addExclusionArea(Class<T> clazz, EmiExclusionArea<T> area);

    <T extends Screen> void addStackProvider(Class<T> clazz, EmiStackProvider<T> provider);
}
