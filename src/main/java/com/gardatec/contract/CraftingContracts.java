package com.gardatec.contract;

import com.gardatec.network.ItemKey;
import com.gardatec.network.LooseMatch;
import com.gardatec.network.TarNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Converts vanilla crafting recipes into {@link ContractData} and executes them
 * against the network. Recipes are read from the recipe manager at runtime,
 * never hardcoded.
 */
public final class CraftingContracts {
    /** {@link #craftOnce} return value: the network can't take the result. Zero means nothing was crafted. */
    public static final int NO_ROOM = -1;


    private CraftingContracts() {}

    /** The recipe at {@code id} as a non-special crafting recipe with ingredients, or null. Shaped or shapeless. */
    @Nullable
    public static RecipeHolder<CraftingRecipe> recipe(Level level, @Nullable ResourceLocation id) {
        if (id == null) return null;
        // Special recipes and ones without ingredients are skipped. The cast below holds because
        // only CraftingRecipe values pass the filter.
        return level.getRecipeManager().byKey(id)
            .filter(h -> h.value() instanceof CraftingRecipe r && !r.isSpecial() && !r.getIngredients().isEmpty())
            .map(h -> (RecipeHolder<CraftingRecipe>) h)
            .orElse(null);
    }

    /**
     * What {@code recipe} consumes and makes, as a {@link ContractData}. A shaped recipe is
     * flattened the same way: the grid pattern is dropped and only the totals remain.
     */
    public static ContractData describe(CraftingRecipe recipe, HolderLookup.Provider registries) {
        Map<String, List<ItemStack>> alternatives = new LinkedHashMap<>();
        Map<String, Integer> uses = new LinkedHashMap<>();
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) continue;
            // One input line per distinct ingredient, counted once for every cell that uses it.
            ItemStack[] items = ingredient.getItems();
            // The key is the sorted item names, so ingredients listing the same items in any order
            // merge. Components are not part of the key.
            String key = Arrays.stream(items).map(s -> s.getItem().toString()).sorted().toList().toString();
            // The first ingredient's item list is kept for the key.
            alternatives.putIfAbsent(key, List.of(items));
            uses.merge(key, 1, Integer::sum);
        }
        List<List<ItemStack>> inputs = new ArrayList<>();
        alternatives.forEach((key, items) ->
            inputs.add(items.stream().map(s -> s.copyWithCount(uses.get(key))).toList()));
        // Remaining items (getRemainingItems) are not listed as outputs.
        return ContractData.of(inputs, List.of(recipe.getResultItem(registries).copy()));
    }


    /**
     * Execute one recipe craft: check the grid yields this recipe
     * (so consumption can't drift from vanilla's output), pull one of each ingredient
     * from the network, then insert the result and leftovers.
     * Returns the count produced, {@link #NO_ROOM} if the outputs don't fit, or 0 if the recipe
     * didn't match the grid or the network couldn't supply all inputs (anything already taken is given back).
     */
    public static int craftOnce(Level level, TarNetwork net,
                                RecipeHolder<CraftingRecipe> holder, BlockPos dropAt) {
        return craftOnce(level, net, holder, dropAt, Set.of());
    }

    /** {@link #craftOnce} preferring the keys in {@code prefer} when picking ingredients. */
    public static int craftOnce(Level level, TarNetwork net,
                                RecipeHolder<CraftingRecipe> holder, BlockPos dropAt,
                                Set<ItemKey> prefer) {
        return craftOnce(level, net, holder, dropAt, prefer, null);
    }

    /**
     * {@link #craftOnce} that, when {@code only} is non-null, takes only items listed in it.
     */
    public static int craftOnce(Level level, TarNetwork net,
                                RecipeHolder<CraftingRecipe> holder, BlockPos dropAt,
                                Set<ItemKey> prefer, @Nullable Set<Item> only) {
        CraftingRecipe recipe = holder.value();
        NonNullList<Ingredient> ingredients = recipe.getIngredients();

        // Validate against a fresh CraftingInput built from one of each ingredient,
        // the same input handed to assemble()/getRemainingItems(), so the consumption
        // we then perform is exactly what vanilla consumes. A mismatch means nothing is taken.
        int width, height;
        if (recipe instanceof ShapedRecipe shaped) {
            width = shaped.getWidth();
            height = shaped.getHeight();
        } else {
            // Shapeless ingredient i goes in cell i; the remaining cells stay empty.
            width = 3;
            height = 3; // shapeless: lay it out on a full 3x3 grid
        }
        int size = width * height;
        // More ingredients than cells: nothing has been taken yet.
        if (ingredients.size() > size) return 0; // can't fit this recipe; we never take anything

        // Plan the whole pull before taking anything. Each cell takes a stocked option:
        // preferred keys first, then non-precious ones, then whichever the network holds the most of.
        List<ItemStack> wanted = new ArrayList<>();
        for (Ingredient ingredient : ingredients) for (ItemStack alt : ingredient.getItems()) wanted.add(alt);
        Map<ItemKey, Long> stock = net.countWithFills(wanted);
        List<ItemStack> grid = new ArrayList<>(size);
        List<ItemStack> chosen = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Ingredient ingredient = i < ingredients.size() ? ingredients.get(i) : Ingredient.EMPTY;
            if (ingredient.isEmpty()) {
                grid.add(ItemStack.EMPTY);
                continue;
            }
            ItemKey best = null;
            long bestCount = 0;
            boolean bestPrecious = true;
            boolean bestPreferred = false;
            for (var entry : stock.entrySet()) {
                // Entries with zero or less stock never count.
                if (entry.getValue() <= 0 || !ingredient.test(entry.getKey().proto())) continue;
                if (only != null && !only.contains(entry.getKey().proto().getItem())) continue;
                boolean preferred = prefer.contains(entry.getKey());
                boolean precious = LooseMatch.isPrecious(entry.getKey().proto());
                boolean better;
                // Priority: preferred, then not precious, then the larger count.
                if (best == null) better = true;
                else if (preferred != bestPreferred) better = preferred;
                else if (precious != bestPrecious) better = !precious;
                else better = entry.getValue() > bestCount;
                if (better) {
                    best = entry.getKey();
                    bestCount = entry.getValue();
                    bestPrecious = precious;
                    bestPreferred = preferred;
                }
            }
            if (best == null) return 0; // short a material
            // Only the local count changes. Two cells needing one item therefore need two in
            // stock; with one, the second cell returns 0.
            stock.merge(best, -1L, Long::sum); // the next ingredient can't spend it again
            ItemStack one = best.proto().copyWithCount(1);
            grid.add(one);
            chosen.add(one);
        }
        CraftingInput input = CraftingInput.of(width, height, grid);
        // Checked against the exact grid to be extracted, before anything is taken.
        if (!recipe.matches(input, level)) return 0; // validated against the input we consume from

        ItemStack result = recipe.assemble(input, level.registryAccess());
        if (result.isEmpty()) return 0;
        int made = result.getCount();
        NonNullList<ItemStack> leftovers = recipe.getRemainingItems(input);

        // Make sure the result and leftovers fit before taking anything.
        List<ItemStack> outputs = new ArrayList<>();
        outputs.add(result);
        for (ItemStack left : leftovers) if (!left.isEmpty()) outputs.add(left);
        // Returns NO_ROOM with nothing extracted.
        if (!net.canFitAll(outputs)) return NO_ROOM;

        // Pull every ingredient first. If one runs dry, give back what was already taken
        // and craft nothing.
        List<ItemStack> taken = new ArrayList<>();
        for (ItemStack need : chosen) {
            // The network can differ from the counts used to plan, so extraction can still come up
            // empty.
            ItemStack got = net.extract(need, 1);
            if (got.isEmpty()) {
                // Items given back go through give(), so any that no longer fit are dropped at
                // dropAt.
                for (ItemStack back : taken) give(level, net, back, dropAt);
                return 0;
            }
            taken.add(got);
        }
        give(level, net, result, dropAt);
        for (ItemStack left : leftovers) if (!left.isEmpty()) give(level, net, left.copy(), dropAt);
        // The result's count only; leftovers are not included.
        return made;
    }

    /** Route a crafted item: network first, dropping at {@code dropAt} whatever doesn't fit. */
    private static void give(Level level, TarNetwork net, ItemStack stack, BlockPos dropAt) {
        ItemStack rest = net.insert(stack);
        // Whatever the network refuses is dropped in the world rather than lost.
        if (!rest.isEmpty()) Block.popResource(level, dropAt, rest);
    }

}
