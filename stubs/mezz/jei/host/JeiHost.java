// Stand-in for JEI itself: loads plugins through JEI's phases and plays JEI's part on screen (transfer, drag, lookups).
package mezz.jei.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class JeiHost {
    public static final List<IModPlugin> plugins = new ArrayList<>();
    public static final List<ResourceLocation> pluginUids = new ArrayList<>();
    public static JeiRegistration registration = new JeiRegistration();
    public static JeiRuntime runtime = new JeiRuntime(registration);
    private static boolean vanillaDone;

    private JeiHost() {}

    /** Runs a plugin through JEI's phases: uid, transfer handlers, catalysts, gui handlers, then the runtime. */
    public static void load(IModPlugin plugin) {
        if (!vanillaDone) {
            vanillaDone = true;
            registerVanillaCatalysts();
        }
        plugins.add(plugin);
        pluginUids.add(plugin.getPluginUid());
        plugin.registerRecipeTransferHandlers(registration);
        plugin.registerRecipeCatalysts(registration);
        plugin.registerGuiHandlers(registration);
        plugin.onRuntimeAvailable(runtime);
    }

    /** Discovery: a class annotated @JeiPlugin, instantiated with its no-argument constructor, then load(). */
    public static IModPlugin load(Class<?> pluginClass) {
        if (!pluginClass.isAnnotationPresent(mezz.jei.api.JeiPlugin.class)) {
            throw new IllegalArgumentException(pluginClass.getName() + " is not annotated @JeiPlugin");
        }
        try {
            IModPlugin plugin = (IModPlugin) pluginClass.getDeclaredConstructor().newInstance();
            load(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create JEI plugin " + pluginClass.getName(), e);
        }
    }

    /** JEI shutting down (world left): every plugin's onRuntimeUnavailable. */
    public static void unload() {
        for (IModPlugin plugin : plugins) plugin.onRuntimeUnavailable();
    }

    /** Forgets everything (for a fresh load). */
    public static void reset() {
        plugins.clear();
        pluginUids.clear();
        registration = new JeiRegistration();
        runtime = new JeiRuntime(registration);
        vanillaDone = false;
    }

    /** JEI's vanilla plugin: the blocks that craft the vanilla recipe types. */
    private static void registerVanillaCatalysts() {
        catalyst("crafting_table", RecipeTypes.CRAFTING);
        catalyst("furnace", RecipeTypes.SMELTING);
        catalyst("blast_furnace", RecipeTypes.BLASTING);
        catalyst("smoker", RecipeTypes.SMOKING);
        catalyst("campfire", RecipeTypes.CAMPFIRE_COOKING);
        catalyst("soul_campfire", RecipeTypes.CAMPFIRE_COOKING);
    }

    private static void catalyst(String item, RecipeType<?> type) {
        Item found = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(item));
        if (found != null && !new ItemStack(found).isEmpty()) registration.addRecipeCatalyst(new ItemStack(found), type);
    }

    public static List<ItemStack> catalysts(RecipeType<?> type) {
        return runtime.createRecipeCatalystLookup(type).getItemStack().toList();
    }

    // ---- recipe transfer (the "+" button) ----

    private static boolean menuMatches(Class<?> containerClass, Optional<? extends MenuType<?>> menuType,
                                       AbstractContainerMenu menu) {
        if (!containerClass.isInstance(menu)) return false;
        if (menuType.isEmpty()) return true;
        try {
            return menu.getType() == menuType.get();
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /** The handler JEI uses for a recipe of this type in this menu: a typed one first, else a universal one. */
    @Nullable
    public static Object transferHandler(AbstractContainerMenu menu, RecipeType<?> type) {
        for (JeiRegistration.TypedHandler h : registration.transferHandlers) {
            if (h.recipeType().equals(type) && menuMatches(h.handler().getContainerClass(), h.handler().getMenuType(), menu)) {
                return h.handler();
            }
        }
        for (IUniversalRecipeTransferHandler<?> h : registration.universalHandlers) {
            if (menuMatches(h.getContainerClass(), h.getMenuType(), menu)) return h;
        }
        return null;
    }

    public static boolean hasTransferHandler(AbstractContainerMenu menu, RecipeType<?> type) {
        return transferHandler(menu, type) != null;
    }

    /**
     * What JEI does with a shown recipe: doTransfer=false asks for the "+" button state, doTransfer=true is
     * the click (maxTransfer = shift held). Returns null for success, else the handler's error.
     * Throws IllegalStateException when no handler fits (JEI shows no button then).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public static <R> IRecipeTransferError transfer(AbstractContainerMenu menu, RecipeType<R> type, R recipe,
                                                    IRecipeSlotsView slots, Player player,
                                                    boolean maxTransfer, boolean doTransfer) {
        Object handler = transferHandler(menu, type);
        if (handler instanceof IRecipeTransferHandler typed) {
            return typed.transferRecipe(menu, recipe, slots, player, maxTransfer, doTransfer);
        }
        if (handler instanceof IUniversalRecipeTransferHandler universal) {
            return universal.transferRecipe(menu, recipe, slots, player, maxTransfer, doTransfer);
        }
        throw new IllegalStateException("No JEI transfer handler for " + type + " in " + menu.getClass().getName());
    }

    /** transfer() for a vanilla recipe, with its slot views built the way JEI's category lays them out. */
    public static <R extends RecipeHolder<?>> IRecipeTransferError transfer(AbstractContainerMenu menu, RecipeType<R> type,
                                                                           R recipe, Player player,
                                                                           boolean maxTransfer, boolean doTransfer) {
        return transfer(menu, type, recipe, SlotsView.of(recipe), player, maxTransfer, doTransfer);
    }

    // ---- screen handlers ----

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Rect2i> guiExtraAreas(AbstractContainerScreen<?> screen) {
        List<Rect2i> out = new ArrayList<>();
        registration.guiHandlers.forEach((cls, h) -> {
            if (cls.isInstance(screen)) out.addAll(((IGuiContainerHandler) h).getGuiExtraAreas(screen));
        });
        return out;
    }

    /** What JEI's R/U keys look up under the mouse. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional<IClickableIngredient<?>> clickableUnderMouse(AbstractContainerScreen<?> screen,
                                                                       double mouseX, double mouseY) {
        for (var e : registration.guiHandlers.entrySet()) {
            if (!e.getKey().isInstance(screen)) continue;
            Optional<IClickableIngredient<?>> found =
                    ((IGuiContainerHandler) e.getValue()).getClickableIngredientUnderMouse(screen, mouseX, mouseY);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    /** The drop targets a drag of this ingredient from JEI's list offers on the screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <I> List<IGhostIngredientHandler.Target<I>> ghostTargets(Screen screen, ITypedIngredient<I> ingredient) {
        List<IGhostIngredientHandler.Target<I>> out = new ArrayList<>();
        registration.ghostHandlers.forEach((cls, h) -> {
            if (cls.isInstance(screen)) out.addAll(((IGhostIngredientHandler) h).getTargetsTyped(screen, ingredient, true));
        });
        return out;
    }

    /** Drops a dragged ingredient at (x, y): the first target containing the point accepts it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <I> boolean dropGhost(Screen screen, ITypedIngredient<I> ingredient, double x, double y) {
        boolean accepted = false;
        for (IGhostIngredientHandler.Target<I> target : ghostTargets(screen, ingredient)) {
            Rect2i a = target.getArea();
            if (x >= a.getX() && y >= a.getY() && x < a.getX() + a.getWidth() && y < a.getY() + a.getHeight()) {
                target.accept(ingredient.getIngredient());
                accepted = true;
                break;
            }
        }
        registration.ghostHandlers.forEach((cls, h) -> {
            if (cls.isInstance(screen)) ((IGhostIngredientHandler) h).onComplete();
        });
        return accepted;
    }

    /** Drops an ItemStack or FluidStack. */
    public static boolean dropGhost(Screen screen, Object stack, double x, double y) {
        return dropGhost(screen, TypedIngredient.of(stack), x, y);
    }
}
