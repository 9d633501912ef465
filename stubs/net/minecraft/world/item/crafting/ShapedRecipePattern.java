// Stand-in for Minecraft 1.21.1's ShapedRecipePattern: a shaped grid (key + pattern rows, trimmed), matched as laid out or mirrored.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Optional<Data> data;
    private final int ingredientCount;
    private final boolean symmetrical;

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
        private static final Codec<Character> SYMBOL_CODEC = Codec.STRING.comapFlatMap(s -> s.length() != 1
                ? DataResult.error(() -> "Invalid key entry: '" + s + "' is an invalid symbol (must be 1 character only).")
                : " ".equals(s) ? DataResult.error(() -> "Invalid key entry: ' ' is a reserved symbol.") : DataResult.success(s.charAt(0)), String::valueOf);

        public static final MapCodec<Data> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.unboundedMap(SYMBOL_CODEC, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
                Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)
        ).apply(i, Data::new));
    }

    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = Data.MAP_CODEC.flatXmap(ShapedRecipePattern::unpack,
            p -> p.data.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Cannot encode unpacked recipe")));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = new StreamCodec<>() {
        @Override public ShapedRecipePattern decode(RegistryFriendlyByteBuf buf) {
            int w = buf.readVarInt(), h = buf.readVarInt();
            NonNullList<Ingredient> ings = NonNullList.withSize(w * h, Ingredient.EMPTY);
            for (int k = 0; k < ings.size(); k++) ings.set(k, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            return new ShapedRecipePattern(w, h, ings, Optional.empty());
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ShapedRecipePattern p) {
            buf.writeVarInt(p.width);
            buf.writeVarInt(p.height);
            for (Ingredient ing : p.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ing);
        }
    };

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Optional<Data> data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        int n = 0;
        for (Ingredient i : ingredients) if (!i.isEmpty()) n++;
        this.ingredientCount = n;
        boolean sym = true;
        for (int y = 0; y < height && sym; y++)
            for (int x = 0; x < width / 2 && sym; x++)
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) sym = false;
        this.symmetrical = sym;
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) { return of(key, List.of(pattern)); }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        return unpack(new Data(key, pattern)).getOrThrow();
    }

    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = shrink(data.pattern());
        if (rows.isEmpty()) return DataResult.error(() -> "Invalid pattern: empty pattern not allowed");
        int w = rows.get(0).length(), h = rows.size();
        NonNullList<Ingredient> ings = NonNullList.withSize(w * h, Ingredient.EMPTY);
        Set<Character> unused = new HashSet<>(data.key().keySet());
        for (int y = 0; y < h; y++) {
            String row = rows.get(y);
            // shrink pads each row to one width, so rows of unequal width pass this check;
            // Minecraft's pattern codec rejects them, and by default it also rejects more than
            // three rows or columns.
            if (row.length() != w) return DataResult.error(() -> "Invalid pattern: each row must be the same width");
            for (int x = 0; x < w; x++) {
                char c = row.charAt(x);
                Ingredient ing = c == ' ' ? Ingredient.EMPTY : data.key().get(c);
                if (ing == null) return DataResult.error(() -> "Pattern references symbol '" + c + "' but it's not defined in the key");
                unused.remove(c);
                ings.set(x + y * w, ing);
            }
        }
        if (!unused.isEmpty()) return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        return DataResult.success(new ShapedRecipePattern(w, h, ings, Optional.of(data)));
    }

    /** Drops empty outer rows and columns. */
    static List<String> shrink(List<String> pattern) {
        int first = Integer.MAX_VALUE, last = 0, top = 0, emptyBottom = 0;
        boolean seen = false;
        for (int y = 0; y < pattern.size(); y++) {
            String row = pattern.get(y);
            int f = firstNonSpace(row), l = lastNonSpace(row);
            first = Math.min(first, f);
            last = Math.max(last, l);
            if (l < 0) {
                if (!seen) top++;
                emptyBottom++;
            } else {
                seen = true;
                emptyBottom = 0;
            }
        }
        if (!seen) return List.of();
        List<String> out = new ArrayList<>();
        for (int y = top; y < pattern.size() - emptyBottom; y++) {
            String row = pattern.get(y);
            StringBuilder b = new StringBuilder();
            for (int x = first; x <= last; x++) b.append(x < row.length() ? row.charAt(x) : ' ');
            out.add(b.toString());
        }
        return out;
    }

    private static int firstNonSpace(String s) {
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) != ' ') return i;
        return Integer.MAX_VALUE;
    }

    private static int lastNonSpace(String s) {
        for (int i = s.length() - 1; i >= 0; i--) if (s.charAt(i) != ' ') return i;
        return -1;
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount) return false;
        if (input.width() == width && input.height() == height) {
            if (!symmetrical && matches(input, true)) return true;
            if (matches(input, false)) return true;
        }
        return false;
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                Ingredient ing = mirrored ? ingredients.get(width - x - 1 + y * width) : ingredients.get(x + y * width);
                ItemStack s = input.getItem(x, y);
                if (!ing.test(s)) return false;
            }
        return true;
    }

    public int width() { return width; }
    public int height() { return height; }
    public NonNullList<Ingredient> ingredients() { return ingredients; }
}
