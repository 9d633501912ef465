// Stand-in for Minecraft 1.21.1's CraftingInput: a crafting grid trimmed to its non-empty bounds.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;
    private final int ingredientCount;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        int n = 0;
        for (ItemStack s : items) if (!s.isEmpty()) n++;
        this.ingredientCount = n;
    }

    /** A w x h grid (row-major), trimmed to the rectangle holding its non-empty stacks. */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        if (width == 0 || height == 0) return Positioned.EMPTY;
        int minX = width - 1, minY = height - 1, maxX = 0, maxY = 0;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int i = x + y * width;
                // A list shorter than width times height reads as padded with empty stacks here,
                // unlike Minecraft, which indexes the list directly and throws.
                if (i < items.size() && !items.get(i).isEmpty()) {
                    minX = Math.min(minX, x); minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x); maxY = Math.max(maxY, y);
                }
            }
        int w = maxX - minX + 1, h = maxY - minY + 1;
        if (w <= 0 || h <= 0) return Positioned.EMPTY;
        if (w == width && h == height && items.size() == width * height) return new Positioned(new CraftingInput(width, height, List.copyOf(items)), minX, minY);
        List<ItemStack> out = new ArrayList<>(w * h);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int i = x + minX + (y + minY) * width;
                out.add(i < items.size() ? items.get(i) : ItemStack.EMPTY);
            }
        return new Positioned(new CraftingInput(w, h, out), minX, minY);
    }

    @Override public ItemStack getItem(int index) { return items.get(index); }
    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }
    @Override public int size() { return items.size(); }
    @Override public boolean isEmpty() { return ingredientCount == 0; }
    public int width() { return width; }
    public int height() { return height; }
    public List<ItemStack> items() { return items; }
    public int ingredientCount() { return ingredientCount; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof CraftingInput c) || c.width != width || c.height != height || c.items.size() != items.size()) return false;
        return ItemStack.listMatches(items, c.items);
    }

    @Override public int hashCode() { return 31 * (31 * width + height) + ItemStack.hashStackList(items); }

    public record Positioned(CraftingInput input, int left, int top) {
        public static final Positioned EMPTY = new Positioned(CraftingInput.EMPTY, 0, 0);
    }
}
