package com.gardatec.menu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

/**
 * The font grid's result slot: a vanilla result slot that, after each take, has the menu refill
 * the emptied grid slots from the pool.
 */
public class FontResultSlot extends ResultSlot {
    private final ScryingFontMenu menu;
    private final CraftingContainer grid;

    public FontResultSlot(ScryingFontMenu menu, Player player, CraftingContainer grid, ResultContainer result,
                          int slot, int x, int y) {
        super(player, grid, result, slot, x, y);
        this.menu = menu;
        this.grid = grid;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        // The grid is copied before the craft uses up its ingredients, so the refill knows what
        // each slot held.
        ItemStack[] before = new ItemStack[grid.getContainerSize()];
        for (int i = 0; i < before.length; i++) before[i] = grid.getItem(i).copy();
        super.onTake(player, stack);
        menu.refillGrid(before);
    }
}
