/*
 * JEI plugin entry point that wires the mod's screens and menus into JEI. At registration it adds
 * four kinds of handler: the crafting transfer handler for the scrying font, one machine handler
 * for every other recipe type, a universal lectern handler, and the two GUI handlers. It also
 * makes the font a crafting catalyst. When the runtime comes up, it is stored in the shared static
 * runtime field that the handlers read, and a search bridge and a verdict supplier are published
 * to SearchSync. When the runtime goes away, all of these and the cached ingredient sets are
 * cleared, so every reader must handle null.
 */
package com.gardatec.compat.jei;

import com.gardatec.Gardatec;
import com.gardatec.client.ScribingLecternScreen;
import com.gardatec.client.ScryingFontScreen;
import com.gardatec.compat.SearchSync;
import com.gardatec.network.ItemKey;
import com.gardatec.registry.ModItems;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * JEI integration: recipe transfer into the scrying font and the scribing
 * lectern, GUI handlers for both screens, and the search bridge published to
 * {@link SearchSync}.
 */
@JeiPlugin
public class GardatecJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = Gardatec.id("jei_plugin");

    /** Set while JEI's runtime is available; read by the handlers. */
    static IJeiRuntime runtime;

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        registration.addRecipeTransferHandler(
                new FontTransferHandler(registration.getTransferHelper()),
                RecipeTypes.CRAFTING);

        // JEI's full list includes the four cooking types again. The set keeps each type once, so
        // each type gets exactly one machine handler.
        for (RecipeType<?> type : machineRecipeTypes(registration)) {
            registerMachineHandler(registration, type);
        }

        // Universal, so any recipe can fill the lectern's draft.
        registration.addUniversalRecipeTransferHandler(
                new LecternTransferHandler(registration.getTransferHelper()));
    }

    /**
     * The vanilla cooking types plus every recipe type JEI knows, minus crafting.
     */
    private static Set<RecipeType<?>> machineRecipeTypes(IRecipeTransferRegistration registration) {
        // A LinkedHashSet keeps the cooking types first and ignores duplicates added later.
        Set<RecipeType<?>> types = new LinkedHashSet<>(List.of(
                RecipeTypes.SMELTING, RecipeTypes.BLASTING, RecipeTypes.SMOKING, RecipeTypes.CAMPFIRE_COOKING));
        try {
            registration.getJeiHelpers().getAllRecipeTypes().forEach(types::add);
        } catch (RuntimeException e) {
            // Fall back to the vanilla cooking types alone.
            Gardatec.LOGGER.warn("Couldn't list JEI recipe types; machine fill limited to vanilla cooking", e);
        }
        types.remove(RecipeTypes.CRAFTING); // handled by FontTransferHandler
        return types;
    }

    /**
     * The generic helper captures the wildcard type once, so the handler's R and the registered
     * RecipeType's R are provably the same. Writing this inline with a RecipeType<?> would not
     * compile.
     */
    private static <R> void registerMachineHandler(IRecipeTransferRegistration registration, RecipeType<R> type) {
        registration.addRecipeTransferHandler(new MachineTransferHandler<>(type, registration.getTransferHelper()), type);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Making the font a catalyst lists it alongside crafting recipes in JEI.
        registration.addRecipeCatalyst(ModItems.SCRYING_FONT.get().getDefaultInstance(), RecipeTypes.CRAFTING);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The font screen gets area and hover handling. The lectern screen gets drag-and-drop
        // ghost targets.
        registration.addGuiContainerHandler(ScryingFontScreen.class, new FontGuiHandler());
        registration.addGhostIngredientHandler(ScribingLecternScreen.class, new LecternGhostHandler());
    }

    /** Published to {@link SearchSync} while the runtime is up. */
    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // runtime is set before the SearchSync hooks, so anything those hooks trigger can already
        // read it.
        runtime = jeiRuntime;
        // The bridge reads and writes JEI's search box text through the runtime captured here.
        SearchSync.jei = new SearchSync.Bridge() {
            @Override
            public String get() {
                return jeiRuntime.getIngredientFilter().getFilterText();
            }

            @Override
            public void set(String text) {
                jeiRuntime.getIngredientFilter().setFilterText(text);
            }
        };
        // Each call to the supplier builds a fresh Verdict from what JEI's filter shows at that
        // moment.
        SearchSync.jeiVerdict = () -> verdict(jeiRuntime);
    }

    /**
     * Every item and fluid JEI lists, built on first use and cleared when the
     * runtime goes away.
     */
    private static Set<Item> knownItems;
    private static Set<Fluid> knownFluids;

    /**
     * The full item and fluid sets are built once, on the first call, and reused until
     * onRuntimeUnavailable clears them. The filtered sets are rebuilt on every call, since the
     * search text can change between calls.
     */
    private static SearchSync.Verdict verdict(IJeiRuntime rt) {
        if (knownItems == null) {
            Set<Item> items = new HashSet<>();
            for (ItemStack s : rt.getIngredientManager().getAllItemStacks()) items.add(s.getItem());
            Set<Fluid> fluids = new HashSet<>();
            for (FluidStack f : rt.getIngredientManager().getAllIngredients(NeoForgeTypes.FLUID_STACK)) {
                fluids.add(f.getFluid());
            }
            knownItems = items;
            knownFluids = fluids;
        }

        // What JEI's filter currently shows, keyed exactly and by plain item.
        Set<ItemKey> exact = new HashSet<>();
        Set<Item> plain = new HashSet<>();
        for (ItemStack s : rt.getIngredientFilter().getFilteredItemStacks()) {
            exact.add(ItemKey.of(s));
            plain.add(s.getItem());
        }
        Set<Fluid> shownFluids = new HashSet<>();
        for (FluidStack f : rt.getIngredientFilter().getFilteredIngredients(NeoForgeTypes.FLUID_STACK)) {
            shownFluids.add(f.getFluid());
        }
        // The sets are copied into locals so the returned Verdict keeps its own references even
        // after onRuntimeUnavailable nulls the static fields.
        Set<Item> known = knownItems;
        Set<Fluid> knownF = knownFluids;
        return new SearchSync.Verdict() {
            @Override
            public Boolean item(ItemStack stack) {
                // The answer has three values: null means JEI doesn't list this item at all, so it
                // has no opinion. Otherwise an exact key match counts as shown. A stack with
                // component changes also counts as shown if its plain item appears in the filter
                // in any form; a stack without changes needs its exact key.
                if (!known.contains(stack.getItem())) return null;
                return exact.contains(ItemKey.of(stack))
                        || (!stack.getComponentsPatch().isEmpty() && plain.contains(stack.getItem()));
            }

            @Override
            public Boolean fluid(FluidStack stack) {
                // Only the fluid type is compared, so amount and components play no part. As with
                // items, a fluid JEI doesn't list gives null.
                return knownF.contains(stack.getFluid()) ? shownFluids.contains(stack.getFluid()) : null;
            }
        };
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        SearchSync.jei = null;
        SearchSync.jeiVerdict = null;
        // Dropping the caches makes the next runtime rebuild them from its own ingredient list.
        knownItems = null;
        knownFluids = null;
    }
}
