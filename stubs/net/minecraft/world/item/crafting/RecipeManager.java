// Stand-in for Minecraft 1.21.1's RecipeManager: the loaded recipes by id and type, lookups by input; the host fills it from recipe JSON.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);

    static {
        // the vanilla serializers register when their interface initialises; recipe files need them
        java.util.Objects.requireNonNull(RecipeSerializer.SHAPED_RECIPE);
        java.util.Objects.requireNonNull(RecipeType.CRAFTING);
    }

    private Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();
    private Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();

    public RecipeManager() {}

    /**
     * The lookup is ignored in this stub, while Minecraft's RecipeManager keeps it and decodes
     * recipe files through it.
     */
    public RecipeManager(HolderLookup.Provider registries) {}

    // ---- host loading ----
    /** Host: makes {@code recipes} the full recipe set (in the given order). */
    public void replace(Collection<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> names = new LinkedHashMap<>();
        Map<RecipeType<?>, List<RecipeHolder<?>>> types = new LinkedHashMap<>();
        for (RecipeHolder<?> h : recipes) {
            if (names.put(h.id(), h) != null) throw new IllegalStateException("Duplicate recipe ignored with ID " + h.id());
            types.computeIfAbsent(h.value().getType(), t -> new ArrayList<>()).add(h);
        }
        byName = names;
        byType = types;
    }

    /** Host: adds or replaces one recipe. */
    public void add(RecipeHolder<?> holder) {
        List<RecipeHolder<?>> all = new ArrayList<>(byName.values());
        all.removeIf(h -> h.id().equals(holder.id()));
        all.add(holder);
        replace(all);
    }

    /**
     * Host: decodes recipe files (id -> JSON) through the serializer their "type" names and loads them
     * (replacing the current set). Files whose "neoforge:conditions" fail are skipped; broken ones are logged.
     * Returns the number loaded.
     */
    public int loadJson(Map<ResourceLocation, JsonElement> files) {
        List<RecipeHolder<?>> out = new ArrayList<>();
        for (var e : files.entrySet()) {
            try {
                JsonObject json = e.getValue().getAsJsonObject();
                if (!conditionsMet(json)) continue;
                out.add(fromJson(e.getKey(), json, null));
            } catch (RuntimeException ex) {
                LOGGER.error("Parsing error loading recipe {}: {}", e.getKey(), ex.getMessage());
            }
        }
        replace(out);
        return out.size();
    }

    public static RecipeHolder<?> fromJson(ResourceLocation id, JsonObject json, @Nullable HolderLookup.Provider registries) {
        JsonObject copy = json.deepCopy();
        copy.remove("neoforge:conditions");
        // Parses with plain JsonOps and ignores the registries argument, unlike Minecraft, which
        // parses through the lookup's serialization context.
        Recipe<?> recipe = Recipe.CODEC.parse(JsonOps.INSTANCE, copy).getOrThrow(msg -> new IllegalArgumentException(msg));
        return new RecipeHolder<>(id, recipe);
    }

    /** NeoForge load conditions used by data files: true/false, not/and/or, mod_loaded, item_exists, tag_empty. */
    static boolean conditionsMet(JsonObject json) {
        if (!json.has("neoforge:conditions")) return true;
        for (JsonElement c : json.getAsJsonArray("neoforge:conditions")) if (!condition(c.getAsJsonObject())) return false;
        return true;
    }

    private static boolean condition(JsonObject c) {
        String type = c.get("type").getAsString();
        switch (type) {
            case "neoforge:true": return true;
            case "neoforge:false": return false;
            case "neoforge:not": return !condition(c.getAsJsonObject("value"));
            case "neoforge:and": for (JsonElement v : c.getAsJsonArray("values")) if (!condition(v.getAsJsonObject())) return false; return true;
            case "neoforge:or": for (JsonElement v : c.getAsJsonArray("values")) if (condition(v.getAsJsonObject())) return true; return false;
            case "neoforge:mod_loaded": return ModList.get().isLoaded(c.get("modid").getAsString());
            case "neoforge:item_exists": return BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(c.get("item").getAsString()));
            case "neoforge:tag_empty": return !BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, ResourceLocation.parse(c.get("tag").getAsString()))).iterator().hasNext();
            // Unknown types count as met in this stub, while NeoForge fails to decode an unknown
            // condition type and does not load that recipe file.
            default:
                LOGGER.warn("Unknown load condition {}, treated as met", type);
                return true;
        }
    }

    // ---- lookups ----
    @SuppressWarnings("unchecked")
    private <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (List<RecipeHolder<T>>) (List<?>) byType.getOrDefault(type, List.of());
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (RecipeHolder<T>) null);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, @Nullable ResourceLocation last) {
        RecipeHolder<T> lastHolder = null;
        if (last != null) for (RecipeHolder<T> h : this.<I, T>byType(type)) if (h.id().equals(last)) lastHolder = h;
        return getRecipeFor(type, input, level, lastHolder);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, @Nullable RecipeHolder<T> last) {
        if (input.isEmpty()) return Optional.empty();
        if (last != null && last.value().matches(input, level)) return Optional.of(last);
        for (RecipeHolder<T> h : this.<I, T>byType(type)) if (h.value().matches(input, level)) return Optional.of(h);
        return Optional.empty();
    }

    /** Every matching recipe, ordered by the result's description id (as vanilla). */
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<T> h : this.<I, T>byType(type)) if (h.value().matches(input, level)) out.add(h);
        out.sort(Comparator.comparing(h -> h.value().getResultItem(level.registryAccess()).getDescriptionId()));
        return out;
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return List.copyOf(this.<I, T>byType(type));
    }

    public <I extends RecipeInput, T extends Recipe<I>> NonNullList<ItemStack> getRemainingItemsFor(RecipeType<T> type, I input, Level level) {
        Optional<RecipeHolder<T>> found = getRecipeFor(type, input, level);
        if (found.isPresent()) return found.get().value().getRemainingItems(input);
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) out.set(i, input.getItem(i));
        return out;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    public Collection<RecipeHolder<?>> getOrderedRecipes() { return List.copyOf(byName.values()); }

    public Collection<RecipeHolder<?>> getRecipes() { return List.copyOf(byName.values()); }

    public Stream<ResourceLocation> getRecipeIds() { return List.copyOf(byName.keySet()).stream(); }
}
