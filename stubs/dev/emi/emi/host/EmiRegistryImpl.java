// Stand-in for EMI's registry: keeps what plugins register (handlers, drag-drop, workstations, exclusion areas, stack providers).
package dev.emi.emi.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiExclusionArea;
import dev.emi.emi.api.EmiRecipeManager;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.EmiStackProvider;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Keeps each registration in public lists and maps in insertion order and acts on none of them,
 * while EMI's own registry feeds them into its screens and recipe views; an unknown category's
 * workstations come back as an empty list.
 */
public final class EmiRegistryImpl implements EmiRegistry, EmiRecipeManager {
    public record ScreenEntry<V>(Class<? extends Screen> screenClass, V value) {}

    public final Map<MenuType<?>, List<EmiRecipeHandler<?>>> recipeHandlers = new LinkedHashMap<>();
    public final List<ScreenEntry<EmiDragDropHandler<?>>> dragDropHandlers = new ArrayList<>();
    public final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
    public final List<ScreenEntry<EmiExclusionArea<?>>> exclusionAreas = new ArrayList<>();
    public final List<ScreenEntry<EmiStackProvider<?>>> stackProviders = new ArrayList<>();

    @Override
    public <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, EmiRecipeHandler<T> handler) {
        recipeHandlers.computeIfAbsent(type, t -> new ArrayList<>()).add(handler);
    }

    @Override
    public <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler) {
        dragDropHandlers.add(new ScreenEntry<>(clazz, handler));
    }

    @Override
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
    }

    @Override
    public <T extends Screen> void addExclusionArea(Class<T> clazz, EmiExclusionArea<T> area) {
        exclusionAreas.add(new ScreenEntry<>(clazz, area));
    }

    @Override
    public <T extends Screen> void addStackProvider(Class<T> clazz, EmiStackProvider<T> provider) {
        stackProviders.add(new ScreenEntry<>(clazz, provider));
    }

    @Override
    public List<EmiIngredient> getWorkstations(EmiRecipeCategory category) {
        return List.copyOf(workstations.getOrDefault(category, List.of()));
    }
}
