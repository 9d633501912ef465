// Stand-in for JEI's runtime: the ingredient list with its search filter, and catalyst lookups.
package mezz.jei.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IRecipeCatalystLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

public final class JeiRuntime implements IJeiRuntime, IIngredientFilter, IIngredientManager, IRecipeManager {
    private final JeiRegistration registration;
    private String filterText = "";
    private List<ItemStack> items;
    private List<FluidStack> fluids;

    public JeiRuntime(JeiRegistration registration) {
        this.registration = registration;
    }

    /** Replaces the ingredient list (by default every registered item and source fluid). */
    public void setIngredients(Collection<ItemStack> items, Collection<FluidStack> fluids) {
        this.items = List.copyOf(items);
        this.fluids = List.copyOf(fluids);
    }

    @Override
    public IIngredientFilter getIngredientFilter() {
        return this;
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    // ---- ingredient manager ----

    @Override
    public Collection<ItemStack> getAllItemStacks() {
        // Builds the list lazily, with one default stack per registered item. JEI builds its list
        // from the creative tabs, so it also holds variants such as each potion or enchanted book.
        if (items == null) {
            List<ItemStack> all = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                ItemStack stack = item.getDefaultInstance();
                if (!stack.isEmpty()) all.add(stack);
            }
            items = all;
        }
        return items;
    }

    private List<FluidStack> allFluids() {
        if (fluids == null) {
            List<FluidStack> all = new ArrayList<>();
            for (Fluid fluid : BuiltInRegistries.FLUID) {
                if (fluid != Fluids.EMPTY && fluid.isSource(fluid.defaultFluidState())) all.add(new FluidStack(fluid, 1000));
            }
            fluids = all;
        }
        return fluids;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> Collection<V> getAllIngredients(IIngredientType<V> type) {
        if (type == VanillaTypes.ITEM_STACK) return (Collection<V>) getAllItemStacks();
        if (type == NeoForgeTypes.FLUID_STACK) return (Collection<V>) allFluids();
        // Any type other than item or fluid stacks gives an empty list here, whereas JEI returns
        // the ingredients registered for that type.
        return List.of();
    }

    @Override
    public <V> Optional<IClickableIngredient<V>> createClickableIngredient(IIngredientType<V> type, V ingredient,
                                                                           Rect2i area, boolean normalize) {
        if (ingredient == null || TypedIngredient.isEmpty(ingredient)) return Optional.empty();
        V value = ingredient;
        if (normalize && ingredient instanceof ItemStack s) value = type.castIngredient(s.copyWithCount(1));
        if (normalize && ingredient instanceof FluidStack f) value = type.castIngredient(f.copyWithAmount(1000));
        var typed = TypedIngredient.of(type, value);
        return Optional.of(new IClickableIngredient<V>() {
            @Override
            public mezz.jei.api.ingredients.ITypedIngredient<V> getTypedIngredient() {
                return typed;
            }

            @Override
            public Rect2i getArea() {
                return area;
            }
        });
    }

    // ---- ingredient filter ----

    @Override
    public String getFilterText() {
        return filterText;
    }

    @Override
    public void setFilterText(String filterText) {
        this.filterText = filterText == null ? "" : filterText;
    }

    @Override
    public List<ItemStack> getFilteredItemStacks() {
        return getAllItemStacks().stream()
                .filter(s -> matches(BuiltInRegistries.ITEM.getKey(s.getItem()), s.getHoverName().getString()))
                .toList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> getFilteredIngredients(IIngredientType<T> type) {
        if (type == VanillaTypes.ITEM_STACK) return (List<T>) getFilteredItemStacks();
        if (type == NeoForgeTypes.FLUID_STACK) {
            return (List<T>) allFluids().stream()
                    .filter(f -> matches(BuiltInRegistries.FLUID.getKey(f.getFluid()), f.getHoverName().getString()))
                    .toList();
        }
        return List.of();
    }

    /** Every word of the filter must occur in the name or id; "@word" must occur in the namespace. */
    private boolean matches(ResourceLocation id, String name) {
        String idText = id == null ? "" : id.toString();
        String namespace = id == null ? "" : id.getNamespace();
        String lowerName = name.toLowerCase(Locale.ROOT);
        // Only plain words and the @ prefix are understood here. JEI's search also takes prefixes
        // such as # for tooltips and $ for tags, - to exclude a word, and | for alternatives.
        for (String word : filterText.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            boolean ok = word.startsWith("@") ? namespace.contains(word.substring(1))
                    : lowerName.contains(word) || idText.contains(word);
            if (!ok) return false;
        }
        return true;
    }

    // ---- recipe manager ----

    @Override
    public IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> recipeType) {
        List<ItemStack> stacks = registration.catalysts.getOrDefault(recipeType, List.of());
        return new IRecipeCatalystLookup() {
            @Override
            public <V> Stream<V> get(IIngredientType<V> type) {
                return stacks.stream().map(ItemStack::copy).map(type::castIngredient).filter(v -> v != null);
            }

            @Override
            public Stream<ItemStack> getItemStack() {
                return get(VanillaTypes.ITEM_STACK);
            }
        };
    }
}
