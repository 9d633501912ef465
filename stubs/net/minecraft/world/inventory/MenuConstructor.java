// Stand-in for Minecraft 1.21.1's MenuConstructor: builds a server-side menu.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player);
}
