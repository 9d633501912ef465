// Stand-in for EMI itself: loads plugins into its registry and plays EMI's part on screen (fill button, drops, hovers).
package dev.emi.emi.host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiExclusionArea;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiStackProvider;
import dev.emi.emi.api.recipe.EmiCraftingRecipe;
import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.api.widget.Bounds;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class EmiHost {
    public static final List<EmiPlugin> plugins = new ArrayList<>();
    public static EmiRegistryImpl registry = new EmiRegistryImpl();
    private static boolean vanillaDone;
    public static String searchText = "";
    /** The handled screen EMI works with when set; otherwise the open container screen. */
    @Nullable public static AbstractContainerScreen<?> handledScreen;

    private EmiHost() {}

    /** Discovered plugin: register(EmiRegistry) now and on every reload. */
    public static void load(EmiPlugin plugin) {
        if (!vanillaDone) {
            vanillaDone = true;
            registerVanilla(registry);
        }
        plugins.add(plugin);
        plugin.register(registry);
    }

    /** Discovery: a class annotated @EmiEntrypoint, instantiated with its no-argument constructor, then load(). */
    public static EmiPlugin load(Class<?> pluginClass) {
        if (!pluginClass.isAnnotationPresent(dev.emi.emi.api.EmiEntrypoint.class)) {
            throw new IllegalArgumentException(pluginClass.getName() + " is not annotated @EmiEntrypoint");
        }
        try {
            EmiPlugin plugin = (EmiPlugin) pluginClass.getDeclaredConstructor().newInstance();
            load(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create EMI plugin " + pluginClass.getName(), e);
        }
    }

    /** EMI's reload: a fresh registry, every plugin registers again. */
    public static void reload() {
        registry = new EmiRegistryImpl();
        registerVanilla(registry);
        for (EmiPlugin plugin : plugins) plugin.register(registry);
    }

    public static void reset() {
        plugins.clear();
        registry = new EmiRegistryImpl();
        vanillaDone = false;
        searchText = "";
        handledScreen = null;
    }

    /** EMI's vanilla plugin: the blocks that craft the vanilla categories. */
    private static void registerVanilla(EmiRegistryImpl r) {
        // EMI's own vanilla plugin also adds workstations for other categories, such as the
        // stonecutter and the smithing table, while this stub adds only these six.
        workstation(r, VanillaEmiRecipeCategories.CRAFTING, "crafting_table");
        workstation(r, VanillaEmiRecipeCategories.SMELTING, "furnace");
        workstation(r, VanillaEmiRecipeCategories.BLASTING, "blast_furnace");
        workstation(r, VanillaEmiRecipeCategories.SMOKING, "smoker");
        workstation(r, VanillaEmiRecipeCategories.CAMPFIRE_COOKING, "campfire");
        workstation(r, VanillaEmiRecipeCategories.CAMPFIRE_COOKING, "soul_campfire");
    }

    private static void workstation(EmiRegistryImpl r, EmiRecipeCategory category, String item) {
        Item found = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(item));
        if (found != null && !new ItemStack(found).isEmpty()) r.addWorkstation(category, EmiStack.of(found));
    }

    public static AbstractContainerScreen<?> handledScreen() {
        if (handledScreen != null) return handledScreen;
        return Minecraft.getInstance().screen instanceof AbstractContainerScreen<?> s ? s : null;
    }

    // ---- recipes as EMI shows them ----

    /** A vanilla recipe as EMI shows it, results resolved with the server level's registries. */
    public static EmiRecipe recipe(RecipeHolder<?> holder) {
        return recipe(holder, standin.Sides.serverLevel != null ? standin.Sides.serverLevel.registryAccess() : null);
    }

    /**
     * Crafting recipes become EmiCraftingRecipes: shaped ones with the 3x3 layout (9 inputs, EMPTY in the gaps),
     * shapeless ones with their ingredients in order. Other recipes are filed under the cooking category their
     * type names (smelting when unknown), one input per ingredient.
     */
    public static EmiRecipe recipe(RecipeHolder<?> holder, @Nullable HolderLookup.Provider registries) {
        // EMI itself turns vanilla recipes into its own shaped, shapeless and cooking recipe
        // classes with widgets, while here each becomes a plain data recipe.
        Recipe<?> recipe = holder.value();
        List<Ingredient> ingredients = recipe.getIngredients();
        EmiStack output = EmiStack.of(recipe.getResultItem(registries));
        if (recipe instanceof CraftingRecipe) {
            List<EmiIngredient> inputs = new ArrayList<>();
            boolean shaped = recipe instanceof ShapedRecipe;
            if (shaped) {
                int width = ((ShapedRecipe) recipe).getWidth();
                for (int i = 0; i < 9; i++) inputs.add(EmiStack.EMPTY);
                for (int i = 0; i < ingredients.size(); i++) {
                    int cell = (i / width) * 3 + i % width;
                    if (cell < 9) inputs.set(cell, EmiIngredient.of(ingredients.get(i)));
                }
            } else {
                for (Ingredient ingredient : ingredients) inputs.add(EmiIngredient.of(ingredient));
            }
            return new EmiCraftingRecipe(inputs, output, holder.id(), !shaped) {
                @Override
                public RecipeHolder<?> getBackingRecipe() {
                    return holder;
                }
            };
        }
        List<EmiIngredient> inputs = new ArrayList<>();
        for (Ingredient ingredient : ingredients) inputs.add(EmiIngredient.of(ingredient));
        return new HostEmiRecipe(cookingCategory(recipe), holder.id(), inputs, List.of(output), holder);
    }

    private static EmiRecipeCategory cookingCategory(Recipe<?> recipe) {
        ResourceLocation type = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
        String path = type == null ? "" : type.getPath();
        return switch (path) {
            case "blasting" -> VanillaEmiRecipeCategories.BLASTING;
            case "smoking" -> VanillaEmiRecipeCategories.SMOKING;
            case "campfire_cooking" -> VanillaEmiRecipeCategories.CAMPFIRE_COOKING;
            default -> VanillaEmiRecipeCategories.SMELTING;
        };
    }

    // ---- the fill button ----

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public static EmiRecipeHandler<AbstractContainerMenu> handlerFor(AbstractContainerScreen<?> screen, EmiRecipe recipe) {
        AbstractContainerMenu menu = screen.getMenu();
        List<EmiRecipeHandler<?>> handlers;
        try {
            handlers = registry.recipeHandlers.getOrDefault(menu.getType(), List.of());
        } catch (UnsupportedOperationException e) {
            return null;
        }
        for (EmiRecipeHandler h : handlers) if (h.supportsRecipe(recipe)) return h;
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static EmiCraftContext<AbstractContainerMenu> context(AbstractContainerScreen<?> screen,
                                                                  EmiRecipeHandler<AbstractContainerMenu> handler,
                                                                  int amount) {
        EmiPlayerInventory inventory = handler.getInventory((AbstractContainerScreen) screen);
        return new EmiCraftContext<>((AbstractContainerScreen) screen, inventory,
                EmiCraftContext.Type.FILL_BUTTON, EmiCraftContext.Destination.NONE, amount);
    }

    /** Whether the "+" button is shown enabled for this recipe on the handled screen. */
    public static boolean canFill(EmiRecipe recipe, int amount) {
        AbstractContainerScreen<?> screen = handledScreen();
        EmiRecipeHandler<AbstractContainerMenu> handler = screen == null ? null : handlerFor(screen, recipe);
        return handler != null && handler.canCraft(recipe, context(screen, handler, amount));
    }

    /** The "+" click (amount > 1 with shift): supportsRecipe, getInventory, canCraft, then craft. */
    public static boolean fill(EmiRecipe recipe, int amount) {
        AbstractContainerScreen<?> screen = handledScreen();
        EmiRecipeHandler<AbstractContainerMenu> handler = screen == null ? null : handlerFor(screen, recipe);
        if (handler == null) return false;
        EmiCraftContext<AbstractContainerMenu> context = context(screen, handler, amount);
        return handler.canCraft(recipe, context) && handler.craft(recipe, context);
    }

    // ---- screen hooks ----

    /** A stack from EMI's panels dropped at (x, y): the first handler for the screen that takes it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean drop(Screen screen, EmiIngredient stack, int x, int y) {
        for (var e : registry.dragDropHandlers) {
            if (e.screenClass().isInstance(screen) && ((EmiDragDropHandler) e.value()).dropStack(screen, stack, x, y)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Bounds> exclusionAreas(Screen screen) {
        List<Bounds> out = new ArrayList<>();
        for (var e : registry.exclusionAreas) {
            if (e.screenClass().isInstance(screen)) ((EmiExclusionArea) e.value()).addExclusionArea(screen, (Consumer<Bounds>) out::add);
        }
        return out;
    }

    /** The stack EMI sees under the mouse: the first non-empty answer of the screen's providers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static EmiStackInteraction stackAt(Screen screen, int x, int y) {
        for (var e : registry.stackProviders) {
            if (!e.screenClass().isInstance(screen)) continue;
            EmiStackInteraction found = ((EmiStackProvider) e.value()).getStackAt(screen, x, y);
            if (found != null && !found.isEmpty()) return found;
        }
        return EmiStackInteraction.EMPTY;
    }
}
